package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.util.AppUtils;

import r1.a.a.o0;

public class AdColonyManager {

    public static AdColonyManager instance;
    public ProgressDialog progressDialog;

    /**
     * Every exception is swallowed, so a failed request shows nothing to the user.
     */
    public void showRewardedAd(Activity activity, String userId) {
        try {
            r1.a.a.e ad = new r1.a.a.e();
            // user_id is added only when o0.d returns true for it.
            if (o0.d(userId))
                ad.a("user_id", userId);
            r1.a.a.b.a(activity, ad, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        } catch (Exception e) {
        }
    }

    /**
     * A new dialog is created and shown for each call; the listener dismisses it on either
     * callback.
     */
    public void showOffers(Activity activity) {

        try {
            progressDialog = AppUtils.createProgressDialog((Context) activity, "Fetching offers...");
            // show() has its own catch, so a failure to display the dialog does not stop the
            // request.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
            r1.a.a.b.a("YOUR_ADCOLONY_ZONE_ID", new AdColonyListener(activity));
        } catch (Exception error) {
            progressDialog.dismiss();
            AppUtils.showShortToast(activity, "Error");
        }

    }

    /**
     * Inner class, so both callbacks dismiss the manager's current progressDialog. A filled ad is
     * then shown.
     */
    public class AdColonyListener extends r1.a.a.j {

        public final Activity activity;

        public AdColonyListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void a(r1.a.a.m adColonyZone) {
            progressDialog.dismiss();
            AppUtils.showShortToast(activity, "[AdColony] No offer available for now!");
        }

        @Override
        public void a(r1.a.a.i ad) {
            progressDialog.dismiss();
            ad.show();
        }

    }

}
