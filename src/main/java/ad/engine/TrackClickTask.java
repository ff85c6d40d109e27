/*
 * Queued job that sends a click for an impression, along with request parameters from the
 * callback, and always tells the callback it has finished.
 */
package ad.engine;

import android.text.TextUtils;

import app.task.TaskQueue.Job;

public class TrackClickTask extends Job {


    public final AdCallback callback;
    public final String packageId;
    public final String trackingUrl;

    public TrackClickTask(final AdCallback callback, final String tag, final int delayMs, final String key, final String trackingUrl, final String packageId) {
        super(tag, delayMs, key);
        this.callback = callback;
        this.trackingUrl = trackingUrl;
        this.packageId = packageId;
    }

    @Override
    public void doWork() {
        try {
            if (ApiClient.isNetworkAvailable(AdSdk.appContext) && !TextUtils.isEmpty(trackingUrl)) {
                final ParamsMap paramsMap = callback.buildRequestParams();
                // An empty package id is sent as null rather than as an empty string.
                if (TextUtils.isEmpty(packageId)) {
                    SdkContext.getInstance().apiClient.impressionClick(null, trackingUrl, paramsMap);
                } else {
                    SdkContext.getInstance().apiClient.impressionClick(packageId, trackingUrl, paramsMap);
                }
            }

        } catch (Throwable e) {
            // Errors are reported with code 2 and do not stop the finishing call below.
            callback.logError(new ErrorResult(2, e));
        }
        // Outside the try, so onFinished runs even when the job was offline, had no URL or failed.
        callback.onFinished();
    }

}
