/*
 * Drives the AdGate offer wall. init stores the user id, SDK instance, placement and a progress
 * dialog in fields. showOfferwall reads all of them to show the dialog, load the wall, and then
 * show it from the load callbacks. showOfferwall depends on the values init has set.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;

import app.util.AppUtils;

import net.jalvitro.steampowers.R;

import com.adgatemedia.sdk.classes.AdGateMedia;

public class OfferwallManager {

    public static OfferwallManager instance;

    public AdGateMedia sdk;
    public String userId;
    public ProgressDialog progressDialog;
    public String placement;


    public void init(Activity activity, String userId) {
        try {
            this.userId = userId;
            sdk = AdGateMedia.getInstance();
            placement = "YOUR_PLACEMENT_ID";
            // The dialog is built once here and reused by every showOfferwall call.
            progressDialog = AppUtils.createProgressDialog(activity, "Fetching offers...");
        } catch (Exception e) {
        }
    }


    public void showOfferwall(Activity activity) {
        try {
            try {
                // A failure to display the dialog is ignored so the wall is still requested.
                progressDialog.show();
            } catch (Exception e) {
            }
            // On a load the dialog is dismissed and the wall is shown with the no-op
            // EmptyCallback. On a failure, the toast reads the no_offer text, ":", then s.
            sdk.loadOfferWall(activity, placement, userId, null, () -> {

                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

                // Passing EmptyCallback means closing the wall runs no further code here.
                sdk.showOfferWall(activity, EmptyCallback.INSTANCE);
            }, s -> {
                AppUtils.showShortToast(activity, activity.getString(R.string.no_offer) + ":" + s);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            });

        } catch (Exception e) {
            // Reached if loadOfferWall throws before its callbacks run, including when init never
            // set sdk. The null check covers a dialog that init did not create.
            e.printStackTrace();
            if (progressDialog != null) progressDialog.dismiss();
            AppUtils.showShortToast(activity, "Error");
        }
    }

}
