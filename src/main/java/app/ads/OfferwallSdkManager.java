package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import app.util.AppUtils;

import r1.i.a.a;

public class OfferwallSdkManager {

    public static OfferwallSdkManager instance;
    public ProgressDialog progressDialog;

    /**
     * Failures are swallowed, so an exception partway through leaves the later steps undone.
     */
    public void init(Activity activity, String userId) {
        try {

            progressDialog = AppUtils.createProgressDialog((Context) activity, "Fetching offers...");

            // The config fields are filled in before the calls below run.
            a config = a.a();
            config.a = "YOUR_APP_ID";
            config.b = "YOUR_SECRET_KEY";
            config.c = userId;

            r1.i.a.l.a.c().a(activity);
            // Both callback methods are empty, so neither outcome is acted on.
            r1.i.a.l.a.c().a_4 = new r1.i.a.j.a() {
                @Override
                public void a() {
                }

                @Override
                public void a(String s) {
                }
            };

        } catch (Exception e) {
        }
    }

    /**
     * Ignores any dismiss failure, including when init never created the dialog.
     */
    public final void dismissDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

}
