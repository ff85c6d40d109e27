/*
 * Gathers device, app and environment facts into a JSON string for the SDK's initialization call,
 * and parses the server's reply into a token, a test flag, a settings object and a list of
 * placements. buildDeviceInfo reads shared state from AdSdk.appContext and AdSdk.deviceInfo, so
 * both must be set before it runs. Most optional probes sit in their own try block, so a failing
 * probe leaves a default in its field and the rest still run. parse sets the status code and the
 * fields declared here, then hands the same JSON to the inherited parseJson.
 */
package ad.engine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;

public class Initialization extends RestResponse {

    public String token;
    public boolean test;
    /**
     * Stays null when the reply has no "placements" key; otherwise parse fills it from that array.
     */
    public List<Placement> placements;
    /**
     * Null when the reply has no "settings" object, because optJSONObject returns null in that
     * case.
     */
    public JSONObject settings;

    /**
     * Returns the text of a single JSON object. A failure outside the inner try blocks jumps to
     * the outer catch, and the keys put before it are still serialized. Passing null to
     * JSONObject.put removes the key, so any probe below that ends with null is simply absent from
     * the output.
     */
    public static String buildDeviceInfo() {
        String carrier = "";
        JSONObject deviceInfo = new JSONObject();

        try {
            Context context = AdSdk.appContext;
            DeviceInfo deviceInfoObj = AdSdk.deviceInfo;
            deviceInfo.put("appId", deviceInfoObj.appId);
            deviceInfo.put("userId", deviceInfoObj.getUserId());
            deviceInfo.put("googleAdId", deviceInfoObj.advertisingId);
            deviceInfo.put("package", deviceInfoObj.packageName);
            deviceInfo.put("osVersion", Build.VERSION.RELEASE);
            // The SDK level is sent as a string, not a number.
            deviceInfo.put("osSdk", "" + Build.VERSION.SDK_INT);
            deviceInfo.put("model", Build.MODEL);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("locale", Locale.getDefault().toString());
            deviceInfo.put("sWidth", deviceInfoObj.screenWidth);
            deviceInfo.put("sHeight", deviceInfoObj.screenHeight);

            // The carrier stays an empty string if the telephony service or its operator name
            // can't be read.
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                carrier = telephonyManager.getNetworkOperatorName();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            deviceInfo.put("carrier", carrier);
            deviceInfo.put("appVersion", deviceInfoObj.versionName);
            deviceInfo.put("sdkVersion", "1.0.678");
            String gender = deviceInfoObj.gender;
            if (!TextUtils.isEmpty(gender)) {
                deviceInfo.put("gender", gender);
            }

            String dateOfBirth = deviceInfoObj.dateOfBirth;
            if (!TextUtils.isEmpty(dateOfBirth)) {
                deviceInfo.put("dateOfBirth", dateOfBirth);
            }

            Integer age = deviceInfoObj.age;
            if (age != null) {
                deviceInfo.put("age", age);
            }

            // Free space is available blocks times block size, in bytes, sent as a float; for
            // example 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
            String storagePath = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(storagePath);
            long blockSize = statFs.getBlockSizeLong();
            long availableBlocks = statFs.getAvailableBlocksLong();
            deviceInfo.put("diskFreeSize", (float) (availableBlocks * blockSize));

            deviceInfo.put("rooted", AppUtils.isDeviceRooted());
            deviceInfo.put("timezone", TimeZone.getDefault().getID());

            // The music stream's current volume is divided by its maximum; for example 5 of 15
            // gives about 0.333. If only the inner read fails, streamVolume stays 0 and the level
            // is 0.0. If the outer block fails, the value is null and the key is dropped.
            Float volumeLevel;
            try {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int streamVolume = 0;

                try {
                    AudioManager volumeManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    streamVolume = volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                volumeLevel = (float) streamVolume / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            } catch (Throwable e) {
                e.printStackTrace();
                volumeLevel = null;
            }

            deviceInfo.put("volumeLevel", volumeLevel);
            // This is 1 only in normal ringer mode; silent, vibrate or a failed read give 0.
            int soundEnabled = 0;

            try {
                AudioManager ringerManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (ringerManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    soundEnabled = 1;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            deviceInfo.put("soundEnabled", soundEnabled);
            Float batteryLevel = null;

            try {
                // Registering a null receiver just returns the last sticky battery broadcast,
                // without keeping a registration.
                Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (batteryIntent != null) {
                    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // The level is a fraction of the scale; for example level 45 and scale 100
                    // give 0.45. A level of 0, or a missing extra read as -1, leaves null, so the
                    // key is dropped.
                    if (level > 0 && scale > 0) {
                        batteryLevel = Float.valueOf((float) level / (float) scale);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            deviceInfo.put("batteryLevel", batteryLevel);
            // Any status other than the four cases, including a missing extra, leaves "UNKNOWN".
            String batteryState = "UNKNOWN";

            try {
                Intent statusIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (statusIntent != null) {
                    switch (statusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            batteryState = "CHARGING";
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                            batteryState = "DISCHARGING";
                            break;
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            batteryState = "NOT_CHARGING";
                            break;
                        case BatteryManager.BATTERY_STATUS_FULL:
                            batteryState = "FULL";
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            deviceInfo.put("batteryState", batteryState);
            Long firstInstallTime = null;

            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
                // Milliseconds since the epoch, as reported by the package manager; stays null on
                // failure.
                firstInstallTime = Long.valueOf(packageInfo.firstInstallTime);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            deviceInfo.put("firstInstallTime", firstInstallTime);
            Long lastUpdateTime = null;

            // The last update time is taken as the modification time of the app's installed file
            // at sourceDir. File.lastModified gives 0 if that file can't be found.
            try {
                String sourceDir = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
                lastUpdateTime = Long.valueOf((new File(sourceDir)).lastModified());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            deviceInfo.put("lastUpdateTime", lastUpdateTime);
            // This stays null when encryption fails, so "installedPackages" is then left out.
            String encryptedPackages = null;
            // The first 8 characters of the app id serve as the DES key for the package list
            String key = deviceInfoObj.appId.substring(0, 8);
            List installedPackages = new ArrayList();

            try {
                Iterator appIterator = context.getPackageManager().getInstalledApplications(0).iterator();

                while (appIterator.hasNext()) {
                    ApplicationInfo applicationInfo = (ApplicationInfo) appIterator.next();
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                        installedPackages.add(applicationInfo.packageName);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The package names become a JSON array string that serves as the cleartext; an empty
            // list gives "[]".
            JSONArray packagesJson = new JSONArray(installedPackages);
            String packagesString = packagesJson.toString();
            if (key != null && packagesString != null) {
                try {
                    byte[] keyBytes = key.getBytes("UTF8");
                    // DESKeySpec uses the first 8 bytes of the UTF-8 key. The "DES" transformation
                    // uses the provider's default mode and padding.
                    DESKeySpec keySpec = new DESKeySpec(keyBytes);
                    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                    SecretKey secretKey = keyFactory.generateSecret(keySpec);
                    byte[] cleartext = packagesString.getBytes("UTF8");
                    Cipher cipher = Cipher.getInstance("DES");
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    // Base64.DEFAULT inserts line breaks into the encoded text and ends it with a
                    // newline.
                    encryptedPackages = Base64.encodeToString(cipher.doFinal(cleartext), Base64.DEFAULT);
                } catch (Exception e) {
                    // The failure is only logged, leaving encryptedPackages null.
                    Log.e("Encryption", e.toString());
                }
            }

            deviceInfo.put("installedPackages", encryptedPackages);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return deviceInfo.toString();
    }

    /**
     * Returns null for a null response or an empty body. Otherwise it returns a non-null
     * Initialization even if parsing fails partway, keeping whatever fields were set before the
     * failure. The status code is set only after the body parses as JSON.
     */
    public static Initialization parse(RestClient.Response response) {
        if (response != null && !TextUtils.isEmpty(response.body)) {
            Initialization result = null;
            try {
                result = new Initialization();
                JSONObject json = new JSONObject(response.body);
                result.code = response.statusCode;
                result.test = json.optBoolean("isTest");
                result.token = json.optString("token");
                result.settings = json.optJSONObject("settings");
                Initialization.Placement placement;
                if (json.has("placements")) {
                    JSONArray placements = json.getJSONArray("placements");
                    result.placements = new ArrayList();

                    // Each element's id and type default to empty strings through optString when
                    // absent.
                    for (int i = 0; i < placements.length(); ++i) {
                        JSONObject placementJson = (JSONObject) placements.get(i);
                        placement = null;
                        if (placementJson != null) {
                            try {
                                placement = new Initialization.Placement();
                                placement.id = placementJson.optString("id");
                                placement.type = placementJson.optString("type");
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                        if (placement != null) {
                            result.placements.add(placement);
                        }
                    }
                }

                // The inherited parser runs last, on the same JSON object, after the fields above
                // are set.
                result.parseJson(json);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return result;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Shows only the inherited status and the token.
        return "Initialization{" +
                "status='" + status + '\'' +
                "token='" + token + '\'' + '}';
    }

    public static class Placement {
        public String id;
        public String type;
    }
}
