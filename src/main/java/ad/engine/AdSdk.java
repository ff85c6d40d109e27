/*
 * Holds process-wide sdk state: the application context, shared device info, and the single
 * instance whose presence marks the sdk as initialized. initialize creates that instance and hands
 * an InitTask to the task queue, or only posts a no-op to the main thread when an instance already
 * exists. preCacheAds reads the campaign placements from SdkContext, reloads those of the two
 * video types, and reports any throwable to the api client.
 */
package ad.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import app.task.TaskQueue;
import app.util.AppUtils;

public final class AdSdk {

    public static final DeviceInfo deviceInfo = new DeviceInfo();

    public static Context appContext;
    public static volatile AdSdk instance;

    /**
     * Keeps the application context rather than the one passed in, and writes the token into the
     * shared device info as its app id.
     */
    public AdSdk(Context context, String token) {
        appContext = context.getApplicationContext();
        deviceInfo.appId = token;
    }

    /**
     * Initializes the sdk with the given app id.
     *
     * @param token app id
     */
    public static void initialize(final Context context, final String token) {
        // A repeated call keeps the existing instance and token; the new token is ignored.
        if (isInitialized()) {
            new Handler(Looper.getMainLooper()).post(new NoOpTask());
        } else {
            Log.i("AdSdkLog", "enableLogging: " + false);
            // Logcat and file logging are both switched off before the instance exists.
            SdkLog.enabled = false;
            SdkLog.writeToFile = false;
            // The instance is set before the init task runs, so isInitialized already reports true
            // while initialization is in progress; InitTask clears it again on failure.
            instance = new AdSdk(context, token);
            SdkLog.info("AdSdk", String.format("Initialize sdk with appId = %s", token));
            TaskQueue.execute(new InitTask());
        }
    }

    /**
     * Returns false and logs a hint for as long as instance is null.
     */
    public static boolean isInitialized() {
        if (instance == null) {
            SdkLog.info("You should initialize sdk first.");
            return false;
        }
        return true;
    }

    // Pre-caches rewarded video and video interstitial placements
    public static void preCacheAds() {
        try {
            final List<Initialization.Placement> placements = SdkContext.getInstance().getCampaigns();

            if (AppUtils.isCollectionNotEmpty(placements)) {
                for (final Initialization.Placement placement : placements) {
                    // App wall and native ad placements, and any type not listed here, are skipped
                    // without a reload.
                    switch (placement.type) {
                        case "rewarded_video":
                            Ad.getPlacement(placement.id).reload();
                            break;
                        case "video_interstitial":
                            Ad.getPlacement(placement.id).reload();
                            break;
                        case "app_wall":
                            break;
                        case "native_ad":
                            break;
                    }
                }
            }
        } catch (Throwable e) {
            // The catch covers the SdkContext lookup as well as each reload, so one throwing
            // placement stops the loop but is only reported.
            SdkContext.getInstance().apiClient.postError(e, "Can't preCache " +
                    "ads after initialization");
        }
    }

    public static void logError(Throwable t) { }

    /**
     * Initialization callback feature
     */
    public interface InitCallback {
        void onSuccess();
        void onFailure(Throwable throwable);
    }

}
