/*
 * Turns ad events into queued tracking jobs. onAdClick, onAdFinished and onAdShowing return at
 * once unless canShow is true, then enqueue a TaskQueue job that carries this callback and the id
 * or URLs given. The other hooks are empty; ImpressionTask calls onImpressionTracked after it
 * reports a start.
 */
package ad.engine;

import android.os.Handler;
import android.os.Looper;

import app.task.TaskQueue;

/**
 * Base callback for the ads implementations.
 *
 */
public abstract class AdCallback<T, L> extends BaseAd<T, L> {

    public void onAdLoaded() {
    }

    public void onAdClick(final String link, final String trackingUrl) {
        if (!canShow()) {
            return;
        }

        logDebug("User has clicked on the link");

        // The post only queues onMainThread on the main looper and returns, so the click job is
        // enqueued without waiting for it.
        callBackOnMainThread();
        TaskQueue.enqueue(new TrackClickTask(this, "IMPRESSIONS_CLICK", 0,
                "", trackingUrl, link));
    }

    public void onAdFinished(String trackUrl) {
        if (!canShow()) {
            return;
        }

        logDebug("Advertise is finished");
        TaskQueue.enqueue(new SendTrackingTask(this, "CAN_REWARD", 0,
                "", trackUrl));
    }

    public void onAdShowing(String impressionId) {
        if (!canShow()) {
            return;
        }

        logDebug("Advertise is showing");

        TaskQueue.enqueue(new ImpressionTask(this, "IMPRESSIONS_STARTED", 0,
                "", impressionId));
    }

    public void onImpressionTracked() {
    }

    public void onTrackingDone() {
    }

    public void onFinished() {
    }

    public void onAdDismissed() {
    }

    /**
     * Makes a new Handler per call. Any Throwable from onMainThread is caught and printed, because
     * one escaping a posted Runnable would bring down the main thread.
     */
    public final void callBackOnMainThread() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    onMainThread();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
