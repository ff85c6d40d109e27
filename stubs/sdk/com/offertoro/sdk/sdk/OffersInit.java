// Stand-in for OfferToro's offers entry: no offers.
package com.offertoro.sdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.offertoro.sdk.OTOfferWallSettings;
import com.offertoro.sdk.interfaces.OfferWallListener;

public class OffersInit {
    private static final OffersInit INSTANCE = new OffersInit();
    public OfferWallListener offerWallListener;
    private boolean created;

    public static OffersInit getInstance() {
        return INSTANCE;
    }

    public void create(Activity activity) {
        // Ignores the activity.
        created = true;
    }

    public void showOfferWall(Activity activity) {
        OTOfferWallSettings s = OTOfferWallSettings.getInstance();
        if (!created || s.appId == null || s.secretKey == null || s.userId == null) throw new IllegalStateException("not initialized");
        OfferWallListener listener = offerWallListener;
        // Never opens a wall as OfferToro's does; only reports onOWInitFail.
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onOWInitFail("No offers available"));
    }
}
