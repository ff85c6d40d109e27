/*
 * A queued job that reports an impression as started through the SdkContext's ApiClient, then
 * calls the ad's onImpressionTracked; with no network or an empty id it does nothing.
 */
package ad.engine;

import android.content.Context;
import android.text.TextUtils;

import app.task.TaskQueue;

/**
 * Async task which logs the impression as started.
 *
 */
public class ImpressionTask extends TaskQueue.Job {
    public final AdCallback ad;
    public final String impressionId;

    public ImpressionTask(AdCallback ad, String tag, int delayMs, String key, String impressionId) {
        super(tag, delayMs, key);
        this.ad = ad;
        this.impressionId = impressionId;
    }

    @Override
    public void doWork() {
        try {
            Context appContext = AdSdk.appContext;
            // The result of impressionStarted isn't checked, so the ad is told it was tracked even
            // when that call returned null.
            if (ApiClient.isNetworkAvailable(appContext) &&
                    !TextUtils.isEmpty(impressionId)) {
                SdkContext.getInstance().apiClient.impressionStarted(impressionId);
                ad.onImpressionTracked();
            }
        } catch (Throwable throwable) {
            ad.logError(new ErrorResult(2, throwable));
        }
    }
}
