package com.ixtarel.sdk;

import android.content.Context;

import offerwall.core.config.OfferwallConfig;

/**
 * ixtarel SDK entry: keeps the context and hands the app and user ids to the
 * offer-wall config.
 */
public class Ixtarel {

    private static final Ixtarel INSTANCE = new Ixtarel();

    public Context context;

    public static Ixtarel getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String userId) {
        OfferwallConfig config = OfferwallConfig.getInstance();
        config.apiKey = appId;
        config.userId = userId;
        this.context = context;
    }

    /** True once init has run. */
    public boolean isInitialized() {
        return context != null;
    }
}
