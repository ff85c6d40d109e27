// Stand-in for OfferToro's offers entry (shrunk name r1.i.a.l.a): no offers.
package r1.i.a.l;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class a {
    private static final a INSTANCE = new a();
    public r1.i.a.j.a a_4;
    private boolean created;

    public static a c() {
        return INSTANCE;
    }

    public void a(Activity activity) {
        created = true;
    }

    public void b(Activity activity) {
        r1.i.a.a s = r1.i.a.a.a();
        if (!created || s.a == null || s.b == null || s.c == null) throw new IllegalStateException("not initialized");
        r1.i.a.j.a listener = a_4;
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.a("No offers available"));
    }
}
