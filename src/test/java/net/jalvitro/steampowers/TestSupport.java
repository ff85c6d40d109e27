package net.jalvitro.steampowers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.prefs.AppGcmPrefs;
import app.prefs2.AppPrefs;
import net.jalvitro.steampowers.vollyrestapi.AppController;
import org.json.JSONObject;
import stubs.server.LocalServers;

/** Shared by the tests: fresh local servers, a signed-in session, and waiting for network answers. */
public final class TestSupport {

    private TestSupport() {}

    /** Local servers with fresh seed state, and a signed-out app (the prefs caches hold the old Application's prefs). */
    public static void freshServers() throws Exception {
        LocalServers.stop();
        LocalServers.start();
        AppPrefs.instance = null;
        AppGcmPrefs.instance = null;
    }

    /** As freshServers, but running servers keep running and the backend gets its seed back (a restart takes ~4 s). */
    public static void freshBackend() throws Exception {
        if (LocalServers.backend == null) LocalServers.start();
        else LocalServers.backend.reset();
        AppPrefs.instance = null;
        AppGcmPrefs.instance = null;
    }

    /** The urls the app queues on its Volley queue from now on. */
    public static List<String> requests() {
        List<String> urls = Collections.synchronizedList(new ArrayList<>());
        AppController.getInstance().getRequestQueue().addRequestEventListener((r, e) -> {
            if (e == RequestQueue.RequestEvent.REQUEST_QUEUED) urls.add(r.getUrl());
        });
        return urls;
    }

    /** Leaves the session as a good sign-in does: the backend's token, e-mail, image and points stored. */
    public static void signIn(String user, String password) throws Exception {
        JSONObject r = LocalServers.backend.route("login", Map.of("username", user, "password", password));
        AppPrefs.getInstance().saveLogin(user, r.getString("email"), r.getString("image"), r.getString("authToken"));
        AppPrefs.getInstance().setPoints((float) r.getDouble("points"));
    }

    /** Runs the main looper until cond holds; Volley and socket.io deliver their answers by posting to it. */
    public static void idleUntil(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
