// Stand-in for the AdGate Media offer-wall SDK (shrunk name r1.b.b.a.a): loads no offers.
package r1.b.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class a {
    private static final a INSTANCE = new a();

    public static a a() {
        return INSTANCE;
    }

    public void a(Context context, String wall, String userId, HashMap<String, String> subIds, b onLoaded, d onFailed) {
        new Handler(Looper.getMainLooper()).post(() -> onFailed.a("No offers available"));
    }

    public void a(Context context, c onClosed) {
        new Handler(Looper.getMainLooper()).post(onClosed::k);
    }

    public interface b {
        void a();
    }

    public interface c {
        void k();
    }

    public interface d {
        void a(String message);
    }
}
