package app.ads;

import android.app.Activity;
import android.content.Intent;

import app.util.AppUtils;

import r1.g.l.c;

/**
 * Both outcomes dismiss the shared dialog first, then either toast the error or start the returned
 * intent.
 */
public class OfferCallback implements c {

    public final DialogHolder manager;
    public final Activity activity;

    public OfferCallback(DialogHolder dialogHolder, Activity activity) {
        this.manager = dialogHolder;
        this.activity = activity;
    }

    @Override
    public void a(r1.g.l.d offerwallError) {
        DialogHolder.dismiss(manager);
        AppUtils.showShortToast(activity, offerwallError.a);
    }

    @Override
    public void a(Intent intent) {
        DialogHolder.dismiss(manager);
        activity.startActivity(intent);
    }

}
