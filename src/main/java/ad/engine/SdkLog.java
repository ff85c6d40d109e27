/*
 * Static logging front for the SDK. It writes to Android's log, mostly under the "AdEngine" tag,
 * and can append timestamped lines to a text file in the app's external cache directory. The
 * enabled flag gates logcat output and writeToFile gates the file; info and the two-argument error
 * check them separately. debug and the Throwable shortcut act only when enabled is set.
 */
package ad.engine;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SdkLog {

    public static boolean enabled;
    public static boolean writeToFile;

    public SdkLog() {
    }

    // Logs the message line by line, splitting lines longer than 4000 characters into chunks
    public static void logLines(String tag, String message) {
        int len = message.length();

        int lastCut;
        int padding;
        for(padding = 0; padding < len; padding = lastCut + 1) {
            int lineEnd = message.indexOf('\n', padding);
            if(lineEnd == -1) {
                lineEnd = len;
            }

            while(true) {
                lastCut = Math.min(lineEnd, padding + 4000);
                String subLog = (new StringBuilder(tag)).append(" - ").append(message.substring(padding, lastCut)).toString();
                Log.d("AdEngine", subLog);
                if(writeToFile) {
                    writeFile("AdEngine", subLog, false);
                }

                if(lastCut >= lineEnd) {
                    break;
                }

                padding = lastCut;
            }
        }

    }

    public static void info(String tag, String message) {
        if(enabled) {
            Log.i("AdEngine", tag + " - " + message);
        }

        if(writeToFile) {
            writeFile("AdEngine", tag + " - " + message, false);
        }

    }

    public static void info(String message) {
        if(enabled) {
            Log.i("AdEngine", message);
        }

        if(writeToFile) {
            writeFile("AdEngine", message, false);
        }

    }

    public static void debug(String tag, String message) {
        if(enabled) {
            logLines("AdEngine", tag + " - " + message);
        }

    }

    public static void debug(String message) {
        if(enabled) {
            logLines("AdEngine", message);
        }

    }

    public static void error(String tag, String message) {
        if(enabled) {
            Log.e("AdEngine", tag + " - " + message);
        }

        if(writeToFile) {
            writeFile("AdEngine", tag + " - " + message, false);
        }

    }

    /**
     * Logcat gets the caller's tag and the stack trace, but the file gets only the tag and
     * message.
     */
    public static void error(String tag, String message, Throwable throwable) {
        if(enabled) {
            Log.e(tag, message, throwable);
        }

        if(writeToFile) {
            writeFile("AdEngine", tag + " - " + message, false);
        }

    }

    /**
     * Routes to the three-argument form under "AdEngine". Because it is gated by enabled, the file
     * is written only when both flags are set.
     */
    public static void error(String message, Throwable throwable) {
        if(enabled) {
            error("AdEngine", message, throwable);
        }

    }

    /**
     * Each call opens the file, appends to it and closes it; overwrite set to true deletes the
     * file first so the log starts over. An entry reads "[HH:mm:ss.SSS] tag: message" with a
     * newline, and newLine adds another after it. Any error, including a missing cache directory,
     * is printed and swallowed.
     */
    public static void writeFile(String tag, String message, boolean overwrite) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
            Date now = new Date();
            String time = "[" + dateFormat.format(now) + "]";
            message = time + " " + tag + ": " + message + "\n";
            File directory = new File(AdSdk.appContext.getExternalCacheDir().toString());
            File logFile = new File(directory + File.separator + "AdEngineLog" + ".txt");
            if(!directory.exists()) {
                directory.mkdirs();
            }

            if(logFile.exists() && overwrite) {
                logFile.delete();
            }

            if(!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(message);
            buf.newLine();
            buf.close();
        } catch (Throwable th) {
            th.printStackTrace();
        }

    }

}
