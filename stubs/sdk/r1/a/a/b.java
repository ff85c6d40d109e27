// Stand-in for the AdColony facade (shrunk name r1.a.a.b): keeps what configure is given, fills only when a test sets fill.
package r1.a.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class b {
    public static String appId;
    public static String[] zoneIds;
    public static e options;
    /** Test-only: false (the default) answers every request with "not filled". */
    public static boolean fill;

    public static boolean a(Activity activity, e options, String appId, String... zoneIds) {
        b.appId = appId;
        b.zoneIds = zoneIds;
        b.options = options;
        return true;
    }

    /** Interstitial request: unless fill is set, no ad to give, so the listener hears "not filled". */
    public static boolean a(String zoneId, j listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) listener.a(new i());
            else listener.a(new m(zoneId));
        });
        return true;
    }
}
