// Stand-in for the AdColony facade: keeps what configure is given, fills only when a test sets fill.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    public static String appId;
    public static String[] zoneIds;
    public static AdColonyAppOptions options;
    /** Test-only: false (the default) answers every request with "not filled". */
    public static boolean fill;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        AdColony.appId = appId;
        AdColony.zoneIds = zoneIds;
        AdColony.options = options;
        return true;
    }

    /** Unless fill is set, no ad to give, so the listener hears "not filled". */
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) listener.onRequestFilled(new AdColonyInterstitial());
            else listener.onRequestNotFilled(new AdColonyZone(zoneId));
        });
        return true;
    }
}
