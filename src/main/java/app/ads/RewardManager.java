package app.ads;

import android.app.Activity;
import android.content.Context;

import app.util.AppUtils;

import com.ixtarel.sdk.Ixtarel;
import com.ixtarel.sdk.OffersLauncher;

public class RewardManager {

    public static RewardManager instance;

    /**
     * Uses the application context; init failures are swallowed.
     */
    public void init(Activity activity, String userId) {

        try {
            Ixtarel.getInstance().init(activity.getApplicationContext(), "YOUR_APP_ID", userId);
        } catch (Exception e) {
        }
    }

    public void showAds(Activity activity) {

        try {
            Ixtarel instance = Ixtarel.getInstance();
            // Runs only when isInitialized() is true and the context is set and not restricted;
            // otherwise the call does nothing. Each call starts a new thread.
            if (instance.isInitialized()) {
                Context context = instance.context;
                if (context != null && !context.isRestricted()) {
                    new Thread(new OffersLauncher(instance, null, null)).start();
                }
            }
        } catch (Exception e) {
            AppUtils.showShortToast(activity, "Error");
        }
    }


}
