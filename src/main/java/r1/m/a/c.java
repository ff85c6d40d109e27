package r1.m.a;

import android.content.Context;

import offerwall.core.config.OfferwallConfig;

/**
 * ixtarel SDK entry (shrunk name): keeps the context and hands the app and user ids to the
 * offer-wall config.
 */
public class c {

    private static final c INSTANCE = new c();

    public Context a;

    public static c g() {
        return INSTANCE;
    }

    public void a(Context context, String appId, String userId) {
        OfferwallConfig config = OfferwallConfig.getInstance();
        config.apiKey = appId;
        config.userId = userId;
        a = context;
    }

    /** True once a(..) has run. */
    public boolean f() {
        return a != null;
    }
}
