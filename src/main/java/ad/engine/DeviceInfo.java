/*
 * Gathers device and app facts (screen size, package name, advertising id, version name) into
 * public fields of one shared object, and keeps a persistent user id. collect runs each step in
 * its own try, so one failure leaves the other fields filled, and it always ends by running
 * onComplete. The user id is read from shared preferences on first use, or generated as a random
 * UUID and saved there, then cached in the field. The preference store is created lazily on
 * SdkContext from AdSdk.appContext, so the sdk context must be set before the user id is first
 * read.
 */
package ad.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import app.task.PrefsStore;

import java.util.UUID;

public final class DeviceInfo {

    public Integer density;
    public String versionName = "";
    public String packageName;
    public String appId;
    public int screenWidth;
    public int screenHeight;
    public String userId;
    public String deviceToken;
    public String deviceId;
    /**
     * Keeps this empty default if retrieving the advertising id throws.
     */
    public String advertisingId = "";
    public String gender;
    public String dateOfBirth;
    public Integer age;


    public DeviceInfo() {
    }

    public String getUserId() {
        // Only a call that finds the field null reads preferences; an id set through setUserId is
        // returned as is. If reading throws, the error is printed, null is returned, and the next
        // call tries again.
        if (userId == null) {
            try {
                userId = getPrefsStore().prefs.getString("userId", null);
                // An empty stored value counts as absent, so a fresh UUID replaces it.
                if (TextUtils.isEmpty(userId)) {
                    userId = UUID.randomUUID().toString();
                    final SharedPreferences.Editor editor = getPrefsStore().prefs.edit();
                    editor.putString("userId", userId);
                    // apply writes in the background; the field already holds the new id, so this
                    // call returns without waiting for the write.
                    editor.apply();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return userId;
    }

    // Lazily creates the shared preferences store
    private static PrefsStore getPrefsStore() {
        final SdkContext sdkContext = SdkContext.getInstance();
        // The store is built once and reused from SdkContext by later calls.
        if (sdkContext.prefsStore == null) {
            sdkContext.prefsStore = new PrefsStore(AdSdk.appContext, "personaly_store");
        }
        return sdkContext.prefsStore;
    }

    /**
     * @param context    application context
     * @param onComplete runs after data collection is done
     */
    public void collect(final Context context, final Runnable onComplete) {
        try {
            try {
                // Screen dimensions
                int[] screenDimensions = obtainScreenDimensions(context);
                // obtainScreenDimensions returns null for a null context; indexing it then throws,
                // the catch logs it, and both dimensions keep their previous values.
                screenWidth = screenDimensions[0];
                screenHeight = screenDimensions[1];
            } catch (Throwable e) {
                print(e.getMessage(), e);
            }

            try {
                // Package name
                packageName = obtainRealPackageName(context);
            } catch (Throwable e) {
                print(e.getMessage(), e);
            }

            // Advertising id
            retrieveAdvertisingId(context);

            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Throwable e) {
                SdkLog.error("No package info: ", e);
            }

            try {
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Throwable e) {
                SdkLog.error("No package info: ", e);
            }
        } catch (Throwable e) {
            SdkLog.error("builder setup: ", e);
        } finally {
            // The finally makes onComplete run even if something escapes the inner catches, so the
            // caller's next step always starts.
            onComplete.run();
        }
    }

    private static int[] obtainScreenDimensions(Context context) {
        if (null != context) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
        }
        return null;
    }

    public final DeviceInfo retrieveAdvertisingId(final Context context) {
        try {
            // This call must not run on the main thread, so collect has to be called from a
            // background thread.
            final AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
            advertisingId = info.getId();
            // Logged at warning level so the id can be found in the log and entered for test mode.
            Log.w("TEST_MODE_ID", "Add TEST_MODE_ID: " + advertisingId + " to admin panel in order to use TEST_MODE");
        } catch (Throwable e) {
            SdkLog.error("retrieveAdvertising", e);
        }
        return this;
    }

    private String obtainRealPackageName(final Context context) {
        return context.getPackageName();
    }

    private static void print(String message, Throwable e) {
        Log.e("AdSdk", message, e);
    }

    public DeviceInfo setUserId(String userId) {
        // Null or empty ids are ignored, keeping the current or lazily generated id.
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
        }
        return this;
    }
}
