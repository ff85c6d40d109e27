package app.ads;

import android.app.Activity;

import app.util.AppUtils;

import ad.engine.z;

public class SurveyManager {

    public static SurveyManager instance;

    /**
     * z.c is set only if both earlier calls finish without throwing; errors here are silent.
     */
    public void init(Activity activity, String userId) {
        try {
            h2.a.a.i.c.a(userId);
            h2.a.a.i.a(activity.getApplicationContext(), "YOUR_SURVEY_APP_ID");
            z.c = true;
        } catch (Exception e) {
        }
    }

    /**
     * Errors when showing surveys produce an "Error" toast, unlike errors in init.
     */
    public void showSurveys(Activity activity) {
        try {
            h2.a.a.f.b("YOUR_OFFERWALL_ID").e();
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }
    }

}
