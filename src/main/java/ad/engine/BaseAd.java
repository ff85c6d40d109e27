/*
 * Base state shared by ads: volatile flags and an id readable across threads, optional extra
 * params, and helpers for request params and logging. canShow is the single abstract method, and
 * AdCallback's event handlers check it before queueing work.
 */
package ad.engine;

import android.text.TextUtils;
import android.util.Log;

import app.util.AppUtils;

import java.util.Map;

public abstract class BaseAd<T, L> {
    public volatile boolean active;
    public volatile boolean ready;
    public volatile boolean loading;

    public volatile String adId;
    public Map<String, String> extraParams;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void onMainThread() {
    }

    public abstract boolean canShow();

    /**
     * Copies extraParams into a new ParamsMap, skipping entries whose key or value is null or
     * empty, so {a=1, b=""} yields only a=1. It returns whatever was built even if the loop
     * throws.
     */
    public final ParamsMap<String, Object> buildRequestParams() {
        ParamsMap<String, Object> params = new ParamsMap<>();

        try {
            Map<String, String> extraParams = this.extraParams;
            if (AppUtils.isMapNotEmpty(extraParams)) {
                for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();

                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }

                    params.put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return params;
    }

    public void logError(Throwable e) {
        Log.e("AdNetwork", e.getMessage(), e);
    }

    public void logDebug(String message) {
        SdkContext sdkContext = SdkContext.getInstance();
        if (sdkContext.initialized) {
            SdkLog.logLines("TEST MODE", message);
        }
    }

    public String getAdContent() {
        return null;
    }
}
