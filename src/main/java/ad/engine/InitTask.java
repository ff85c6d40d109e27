/*
 * Runs sdk initialization once device info has been collected: clears several cache directories,
 * calls the init endpoint when the network is available, stores the returned token and settings on
 * SdkContext, and reports the result to an optional listener on the main thread. When there is no
 * network or anything throws, the listener gets a failure and AdSdk.instance is cleared, so a
 * later initialize starts over. After a network call, ads are pre-cached on this thread when the
 * campaign cache is enabled.
 */
package ad.engine;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;

import app.util.AppUtils;

/**
 * Initialization task
 */
public final class InitTask implements Runnable {

    /**
     * May stay null; every callback checks it before use.
     */
    public AdSdk.InitCallback listener;

    @Override
    public void run() {
        // Everything below runs in the completion callback, which collect runs even when its own
        // steps fail, so initialization goes ahead with whatever device info was gathered.
        AdSdk.deviceInfo.collect(AdSdk.appContext, new Runnable() {
            @Override
            public void run() {
                try {
                    // Clear popup offer dir
                    final File popupOffersDir = new File(AdSdk.appContext.getExternalCacheDir(), "/persona/popup_offers/");
                    if (!popupOffersDir.exists()) {
                        popupOffersDir.mkdir();
                    }
                    AppUtils.deleteRecursive(popupOffersDir);

                    // Clear web cache dir
                    AppUtils.deleteRecursive(AppUtils.getWebCacheDir());

                    // Clear video cache dir
                    AppUtils.deleteRecursive(AppUtils.getVideoCacheDir());

                    // Clear native ads cache
                    final File nativeAdsDir = new File(AdSdk.appContext.getExternalCacheDir(), "/persona/native/");
                    if (!nativeAdsDir.exists()) {
                        nativeAdsDir.mkdir();
                    }
                    AppUtils.deleteRecursive(nativeAdsDir);

                    if (ApiClient.isNetworkAvailable(AdSdk.appContext)) {
                        // Call init
                        final SdkContext sdkContext = SdkContext.getInstance();
                        // config is stored even when null, but appId and settings are only
                        // overwritten when a response arrived, so a null response keeps any
                        // earlier values.
                        sdkContext.config = sdkContext.apiClient.initialize();
                        final Initialization response = sdkContext.config;
                        if (response != null) {
                            sdkContext.appId = response.token;
                            sdkContext.settings = response.settings;
                        }
                        // Runs callback in the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    if (!TextUtils.isEmpty(SdkContext.getInstance().appId)) {
                                        listener.onSuccess();
                                    } else {
                                        // An empty token is reported as code 1, and the instance
                                        // is cleared on the main thread so initialize can be
                                        // called again.
                                        listener.onFailure(new ErrorResult(1, "Token is empty"));
                                        AdSdk.instance = null;
                                    }
                                }
                            }
                        });
                        // Prepare ad types
                        if (CampaignCache.enabled) AdSdk.preCacheAds();
                    } else {
                        // Without network the listener is told so. Clearing instance lets a later
                        // initialize retry.
                        SdkLog.info("No network");
                        notifyFailure(new ErrorResult(3, "No network"));
                        AdSdk.instance = null;
                    }
                } catch (Throwable e) {
                    // Any throwable in this block is logged, reported with code 3 and the
                    // exception, and clears the instance.
                    SdkLog.error("init", e);
                    AdSdk.logError(new ErrorResult(3, e));
                    notifyFailure(new ErrorResult(3, e));
                    AdSdk.instance = null;
                }
            }
        });
    }

    // Runs the failure callback in the main thread, as the init result is.
    private void notifyFailure(final ErrorResult error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(error);
                }
            }
        });
    }
}
