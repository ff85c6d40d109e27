// Stand-in for Fyber's OfferWall requester (shrunk name r1.g.l.b): no offers.
package r1.g.l;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class b {
    private final c callback;

    public b(c callback) {
        this.callback = callback;
    }

    public void a(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(new d("No offers available")));
    }
}
