package app.ads;

import android.app.Activity;
import android.content.Context;

import app.util.AppUtils;

import r1.m.a.c;

public class RewardManager {

    public static RewardManager instance;

    /**
     * Uses the application context; init failures are swallowed.
     */
    public void init(Activity activity, String userId) {

        try {
            c.g().a(activity.getApplicationContext(), "YOUR_APP_ID", userId);
        } catch (Exception e) {
        }
    }

    public void showAds(Activity activity) {

        try {
            c instance = c.g();
            // Runs only when f() is true and the context is set and not restricted; otherwise the
            // call does nothing. Each call starts a new thread.
            if (instance.f()) {
                Context context = instance.a;
                if (context != null && !context.isRestricted()) {
                    (new Thread(new r1.m.a.b(instance, null, null))).start();
                }
            }
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }
    }


}
