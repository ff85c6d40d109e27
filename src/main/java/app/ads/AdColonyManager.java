/*
 * Wraps the AdColony SDK: init configures it with an optional user id, and showOffers shows a
 * progress dialog, requests an interstitial and hands the result to the inner AdColonyListener.
 * showOffers and both listener callbacks share the progressDialog field, so each callback closes
 * whichever dialog showOffers created most recently. Failures in init are silent. Failures in
 * showOffers close the dialog and show an "Error" toast.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;

import app.util.AppUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.adcolony.sdk.StringCheck;

public class AdColonyManager {

    public static AdColonyManager instance;
    public ProgressDialog progressDialog;

    /**
     * Every exception is swallowed, so a failed configure shows nothing to the user.
     */
    public void init(Activity activity, String userId) {
        try {
            AdColonyAppOptions options = new AdColonyAppOptions();
            // user_id is added only when StringCheck.isValid returns true for it.
            if (StringCheck.isValid(userId))
                options.setOption("user_id", userId);
            AdColony.configure(activity, options, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        } catch (Exception e) {
        }
    }

    public void showOffers(Activity activity) {

        try {
            // A new dialog replaces the field on every call, and the listener created below
            // dismisses it through that same field.
            progressDialog = AppUtils.createProgressDialog(activity, "Fetching offers...");
            try {
                // A failure to display the dialog is ignored, so the interstitial request below is
                // still sent.
                progressDialog.show();
            } catch (Exception e) {
            }
            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", new AdColonyListener(activity));
        } catch (Exception error) {
            // Reached if building the dialog or requesting the interstitial throws.
            progressDialog.dismiss();
            AppUtils.showShortToast(activity, "Error");
        }

    }

    /**
     * Inner class, so both callbacks dismiss the manager's current progressDialog. A filled ad is
     * then shown.
     */
    public class AdColonyListener extends AdColonyInterstitialListener {

        /**
         * Kept so the not-filled callback can show its toast on the activity that asked for
         * offers.
         */
        public final Activity activity;

        public AdColonyListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            progressDialog.dismiss();
            AppUtils.showShortToast(activity, "[AdColony] No offer available for now!");
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            progressDialog.dismiss();
            // The dialog is closed before show so it does not stay over the ad.
            ad.show();
        }

    }

}
