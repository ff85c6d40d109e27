/*
 * Receives the result of an offer-wall request. Both outcomes first close the progress dialog held
 * in the given DialogHolder. An error then shows its description as a toast, while an available
 * ad's intent is started on the stored activity.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;

import app.util.AppUtils;

import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

public class OfferCallback implements RequestCallback {

    public final DialogHolder dialogHolder;
    public final Activity activity;

    public OfferCallback(DialogHolder dialogHolder, Activity activity) {
        this.dialogHolder = dialogHolder;
        this.activity = activity;
    }

    @Override
    public void onRequestError(RequestError offerwallError) {
        DialogHolder.dismiss(dialogHolder);
        AppUtils.showShortToast(activity, offerwallError.description);
    }

    @Override
    public void onAdAvailable(Intent intent) {
        DialogHolder.dismiss(dialogHolder);
        activity.startActivity(intent);
    }

}
