package ad.engine;

import android.text.TextUtils;

import ad.engine.model.ErrorResult;
import ad.engine.model.ParamsMap;
import app.task.TaskQueue.Job;

public class TrackClickTask extends Job {


    public final AdCallback callback;
    public final String packageId;
    public final String trackingUrl;

    public TrackClickTask(final AdCallback callback, final String tag, final int priority, final String internalId, final String trackingUrl, final String packageId) {
        super(tag, priority, internalId);
        this.callback = callback;
        this.trackingUrl = trackingUrl;
        this.packageId = packageId;
    }

    @Override
    public void doWork() {
        try {
            if (RestClient2.isNetworkAvailable(AdSdk.appContext) && !TextUtils.isEmpty(trackingUrl)) {
                final ParamsMap paramsMap = callback.getParams();
                if (TextUtils.isEmpty(packageId)) {
                    AdManager.getInstance().tracker.trackClick(null, trackingUrl, paramsMap);
                } else {
                    AdManager.getInstance().tracker.trackClick(packageId, trackingUrl, paramsMap);
                }
            }

        } catch (Throwable e) {
            callback.onError(new ErrorResult(2, e));
        }
        callback.onFinished();
    }

}
