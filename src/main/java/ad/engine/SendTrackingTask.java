/*
 * Queued job that reports a finished impression to its tracking URL and, when the API client says
 * that URL can be rewarded, tells the callback tracking is done.
 */
package ad.engine;

import android.text.TextUtils;

import app.task.TaskQueue.Job;

public class SendTrackingTask extends Job {


    public final AdCallback callback;
    public final String trackingUrl;

    public SendTrackingTask(final AdCallback callback, final String tag, final int delayMs, final String key, final String trackingUrl) {
        super(tag, delayMs, key);
        this.callback = callback;
        this.trackingUrl = trackingUrl;
    }

    @Override
    public void doWork() {
        try {
            // When offline or without a URL the job returns quietly, and the callback gets no call
            // at all.
            if (!ApiClient.isNetworkAvailable(AdSdk.appContext) || TextUtils.isEmpty(trackingUrl)) return;

            SdkContext.getInstance().apiClient.impressionFinished(trackingUrl);
            if (SdkContext.getInstance().apiClient.canReward(trackingUrl)) callback.onTrackingDone();

        } catch (Throwable e) {
            // Failures are reported to the callback with code 2 and are not rethrown.
            callback.logError(new ErrorResult(2, e));
        }
    }

}
