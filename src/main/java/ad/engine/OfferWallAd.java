/*
 * Keeps one offer wall object per app id and builds the url its page loads: the endpoint path plus
 * query parameters for app id, user id, advertising id, locale country and an optional publisher
 * click id. show checks network, id, active state and canShow in that order, logs the first check
 * that fails, and otherwise starts AppWallActivity with the app id as an extra.
 */
package ad.engine;

import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.AppUtils;
import ly.persona.sdk.AppWallActivity;

public final class OfferWallAd extends AdCallback<OfferWallAd, Object> {

    public static final Map<String, OfferWallAd> instances = new HashMap<>();

    /**
     * A null id is stored under the empty-string key, and canShow and show both treat that entry
     * as unable to show.
     */
    public static synchronized OfferWallAd getOfferWallAd(String appId) {
        if (appId == null) {
            appId = "";
        }
        OfferWallAd ad = instances.get(appId);
        if (ad == null) {
            synchronized (OfferWallAd.class) {
                ad = instances.get(appId);
                if (ad == null) {
                    ad = new OfferWallAd();
                    ad.adId = appId;
                    instances.put(appId, ad);
                }
            }
        }
        return ad;
    }

    @Override
    public final String getAdContent() {
        final CampaignTask task = new CampaignTask(ServerEnvironment.PERSONA, "/androidwidget/");

        final ParamsMap params = new ParamsMap<>();
        try {
            final DeviceInfo deviceInfo = AdSdk.deviceInfo;
            params.entries.add(params.new Entry("appid", adId));
            // getUserId may generate and persist a new id on first use, so this step can write to
            // shared preferences.
            params.entries.add(params.new Entry("userid", deviceInfo.getUserId()));
            params.entries.add(params.new Entry("google_aid", deviceInfo.advertisingId));
            String country;
            // A failed locale lookup sends an empty country rather than leaving the parameter out.
            try {
                country = AdSdk.appContext.getResources().getConfiguration().locale.getCountry();
            } catch (Exception e) {
                e.printStackTrace();
                country = "";
            }
            params.entries.add(params.new Entry("locale", country));

            // Custom parameters
            if (AppUtils.isMapNotEmpty(extraParams)) {
                // Publisher custom click id
                if (extraParams.containsKey("pub_click_id")) {
                    final String pubClickId = extraParams.get("pub_click_id");
                    // The click id is sent only if non-empty and at most 32 characters long; a
                    // 33-character value is dropped without any log.
                    if (!TextUtils.isEmpty(pubClickId) && pubClickId.length() <= 32) {
                        params.entries.add(params.new Entry("pub_click_id", pubClickId));
                    }
                }
            }
        } catch (Throwable e) {
            // A throwable here stops adding later parameters, but the url is still built from
            // those already added.
            e.printStackTrace();
        }

        // Query params
        task.urlParams = params;

        // The url is the environment's base url, then the endpoint path, then the query string
        // built from params.
        String fullUrl = task.environment.url + task.getUrl() + task.buildQueryString();
        SdkLog.debug("OfferWallAd", fullUrl);
        return fullUrl;
    }

    @Override
    public boolean canShow() {
        // True only when the sdk is initialized and the id is non-empty.
        return AdSdk.isInitialized() && !TextUtils.isEmpty(adId);
    }

    public void show() {
        if (!ApiClient.isNetworkAvailable(AdSdk.appContext)) {
            logError(new ErrorResult(3, "No network"));
        } else if (TextUtils.isEmpty(adId)) {
            logError(new ErrorResult(1, "appId should not be empty."));
        } else if (active) {
            logError(new ErrorResult(5, "Advertise already has been showed"));
        } else if (!canShow()) {
            logError(new ErrorResult(4, "No ads available now"));
        } else {
            final Intent intent = new Intent(AdSdk.appContext, AppWallActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("OfferWallAd", adId);
            logDebug("Starting offers activity");
            AdSdk.appContext.startActivity(intent);
        }
    }
}
