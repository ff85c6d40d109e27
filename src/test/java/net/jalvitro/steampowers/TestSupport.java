package net.jalvitro.steampowers;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import ad.engine.Ad;
import ad.engine.AdSdk;
import ad.engine.CampaignCache;
import ad.engine.OfferWallAd;
import ad.engine.SdkContext;
import app.ads.SurveyManager;
import app.prefs.AppGcmPrefs;
import app.prefs.AppPrefs;
import app.task.TaskQueue;
import com.seldara.android.internal.EventTracker;
import ly.persona.sdk.CampaignAlarmReceiver;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;
import offerwall.core.config.OfferwallConfig;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.server.AdNetworkServer;
import stubs.server.LocalServers;

/** Shared by the tests: fresh local servers and SDK state, a signed-in session, home at a tab, and waiting for network answers. */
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
            UiProbe.idle();
            Thread.sleep(10);
        }
    }

    /** The home screen that homeTab opened last. */
    public static ActivityController<NavdrawerHomeActivity> home;

    /** Opens home at tab seq (its "FragmentSeq": 0 Earn, 1 Redeem, 2 Invite, 3 Orders) and returns that tab's fragment. */
    public static <F extends Fragment> F homeTab(int seq, Class<F> type) {
        home = Robolectric.buildActivity(NavdrawerHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NavdrawerHomeActivity.class).putExtra("FragmentSeq", seq)).setup();
        UiProbe.idle();
        return type.cast(home.get().getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    public static AdNetworkServer adNetwork() {
        return LocalServers.adNetwork;
    }

    /** Waits until the ad engine's queues are idle, then clears its statics as a new process has them: the tests share one sandbox. */
    public static void resetEngine() throws Exception {
        quiesce();
        AdSdk.instance = null;
        AdSdk.appContext = null;
        SdkContext.instance = null;
        AdSdk.deviceInfo.userId = null;
        AdSdk.deviceInfo.advertisingId = "";
        Ad.placements.clear();
        OfferWallAd.instances.clear();
        CampaignCache.campaignsById.clear();
        CampaignCache.enabled = true;
        CampaignAlarmReceiver.timerStarted = false;
        CampaignAlarmReceiver.countOfRequests = 0;
    }

    /** SurveyManager.init as the home screen calls it; returns once rv-demo and pl-demo are pre-cached. */
    public static void initEngine() throws Exception {
        new SurveyManager().init(Robolectric.setupActivity(Activity.class), "player1");
        idleUntil(() -> Ad.getPlacement("rv-demo").ready && Ad.getPlacement("pl-demo").ready);
    }

    /** The ad engine works on TaskQueue's pools: wait until both have run everything given to them. */
    public static void quiesce() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) TaskQueue.scheduledPool;
        for (int i = 0; i < 2; i++) {
            CountDownLatch single = new CountDownLatch(1);
            TaskQueue.execute(single::countDown);
            idleUntil(() -> single.getCount() == 0 && pool.getTaskCount() == pool.getCompletedTaskCount());
            Thread.sleep(50);
        }
    }

    /** The SDK singletons outlive a test: drop seldara's client and player data, ixtarel's context and config. */
    public static void resetSdks() throws Exception {
        for (String name : new String[] {"client", "params"}) {
            Field f = com.seldara.android.Seldara.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(com.seldara.android.Seldara.get(), null);
        }
        EventTracker.get().client = null;
        com.ixtarel.sdk.Ixtarel.getInstance().context = null;
        OfferwallConfig config = OfferwallConfig.getInstance();
        config.apiKey = config.userId = config.subId2 = config.advertisingId = config.locale = null;
        config.age = null;
        config.gender = null;
    }
}
