package app.ads;

import android.app.Activity;
import android.content.Intent;

import app.util.AppUtils;

import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

/**
 * Both outcomes dismiss the shared dialog first, then either toast the error or start the returned
 * intent.
 */
public class OfferCallback implements RequestCallback {

    public final DialogHolder manager;
    public final Activity activity;

    public OfferCallback(DialogHolder dialogHolder, Activity activity) {
        this.manager = dialogHolder;
        this.activity = activity;
    }

    @Override
    public void onRequestError(RequestError offerwallError) {
        DialogHolder.dismiss(manager);
        AppUtils.showShortToast(activity, offerwallError.description);
    }

    @Override
    public void onAdAvailable(Intent intent) {
        DialogHolder.dismiss(manager);
        activity.startActivity(intent);
    }

}
