/*
 * Configures the OfferToro SDK. init writes the app id, secret key and user id into the shared
 * settings object, creates the offers instance for the activity, and attaches a listener whose
 * init callbacks do nothing. init also builds the progress dialog that dismissDialog closes, and
 * it swallows any failure.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;

import app.util.AppUtils;

import com.offertoro.sdk.OTOfferWallSettings;
import com.offertoro.sdk.interfaces.OfferWallListener;
import com.offertoro.sdk.sdk.OffersInit;

public class OfferwallSdkManager {

    public static OfferwallSdkManager instance;
    public ProgressDialog progressDialog;

    public void init(Activity activity, String userId) {
        try {

            progressDialog = AppUtils.createProgressDialog(activity, "Fetching offers...");

            OTOfferWallSettings config = OTOfferWallSettings.getInstance();
            config.appId = "YOUR_APP_ID";
            config.secretKey = "YOUR_SECRET_KEY";
            config.userId = userId;

            OffersInit.getInstance().create(activity);
            OffersInit.getInstance().offerWallListener = new OfferWallListener() {
                @Override
                public void onOWInitSuccess() {
                }

                @Override
                public void onOWInitFail(String error) {
                }
            };

        } catch (Exception e) {
        }
    }

    public final void dismissDialog() {
        // Any error during dismissal is ignored, including the case where init never created the
        // dialog.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

}
