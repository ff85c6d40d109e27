package app.ads;

import android.app.Activity;

import app.util.AppUtils;

import ad.engine.AdSdk;
import ad.engine.OfferWallAd;
import ad.engine.SdkLog;

public class SurveyManager {

    public static SurveyManager instance;

    /**
     * Logging is switched on only if both earlier calls finish without throwing; errors here are silent.
     */
    public void init(Activity activity, String userId) {
        try {
            AdSdk.deviceInfo.setUserId(userId);
            AdSdk.initialize(activity.getApplicationContext(), "YOUR_SURVEY_APP_ID");
            SdkLog.enabled = true;
        } catch (Exception e) {
        }
    }

    /**
     * Errors when showing surveys produce an "Error" toast, unlike errors in init.
     */
    public void showSurveys(Activity activity) {
        try {
            OfferWallAd.getOfferWallAd("YOUR_OFFERWALL_ID").show();
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }
    }

}
