package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.net2.ApiEndpoints;
import app.prefs.AppGcmPrefs;
import app.prefs2.AppPrefs;

import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.RedeemItemActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.LocalServers;

/**
 * Issue 8, job 7: the ping (AppUtils.sendActiveCheck), sent as a store screen (RedeemItemActivity) resumes: the
 * fields it stores, the PING_RESPONSE broadcast, the update prompt, and a banned user sent to login.
 */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    static final String PING = ApiEndpoints.urls[16];
    static final String PING_PATH = "/app/RestService/SourceFiles/v2/secure/ping";

    RequestLog log;
    final AtomicInteger broadcasts = new AtomicInteger();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.incrementAndGet();
        }
    };
    HttpServer overridden;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        log = RequestLog.attach();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, new IntentFilter("PING_RESPONSE"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        if (overridden != null) overridden.removeContext(PING_PATH);
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static SharedPreferences prefs() {
        return AppPrefs.getInstance().prefs;
    }

    /** A store screen, as the Redeem tab's Dota 2 tile opens it; its onResume sends the ping. */
    static RedeemItemActivity openStore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RedeemItemActivity.class).putExtra("type_key", 0);
        return Robolectric.buildActivity(RedeemItemActivity.class, i).setup().get();
    }

    /** Waits until the ping's answer has been handled: Volley drops a request from its queue once its listener ran. */
    void awaitPingHandled() throws Exception {
        assertEquals(1, log.to(PING).size());
        TestSupport.idleUntil(() -> pendingPings() == 0);
    }

    int pendingPings() {
        int[] n = {0};
        net.jalvitro.steampowers.vollyrestapi.AppController.getInstance().getRequestQueue()
                .cancelAll((com.android.volley.RequestQueue.RequestFilter) r -> {
                    if (r.getUrl().equals(PING)) n[0]++;
                    return false;
                });
        return n[0];
    }

    @Test
    public void aPingStoresTheServersFieldsAndBroadcasts() throws Exception {
        TestSupport.signIn("demo", "demo123");
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);

        List<RequestLog.Sent> sent = log.to(PING);
        assertEquals(1, sent.size());
        assertEquals(Request.Method.POST, sent.get(0).method);
        assertEquals("demo", sent.get(0).params.get("username"));
        assertEquals(AppPrefs.getInstance().getToken(), sent.get(0).params.get("token"));
        assertEquals("", sent.get(0).params.get("gcmtoken"));
        assertEquals("no last-active day stored yet", "true", sent.get(0).params.get("updatelastactive"));

        assertEquals(today(), prefs().getString("active", null));
        assertTrue(prefs().getBoolean("steam", false));
        assertEquals("76561190000000001", prefs().getString("steamid", null));
        assertEquals("connected: no connect url", "", prefs().getString("steamurl", null));
        assertEquals(500, prefs().getInt("must_earn_key", -1));
        assertEquals(10, prefs().getInt("percent_key", -1));
        assertEquals(100, AppPrefs.getInstance().getFixedKey());
        assertEquals("https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=AbCd1234",
                AppPrefs.getInstance().getTradeUrl());
        assertTrue(prefs().getBoolean("active_flag", false));
        assertFalse("no push token, no registration",
                AppGcmPrefs.getInstance().preferences.contains("registrationComplete"));
        assertTrue("the backend noted the day", LocalServers.backend.user("demo").has("lastactive"));
    }

    @Test
    public void anUnconnectedSteamAccountStoresTheConnectUrl() throws Exception {
        TestSupport.signIn("nosteam", "nosteam1");
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);
        assertFalse(prefs().getBoolean("steam", true));
        assertEquals("https://rewards.example/steam/connect?user=nosteam", AppPrefs.getInstance().getSteamUrl());
        assertNull(prefs().getString("steamid", null));
        assertEquals("", AppPrefs.getInstance().getTradeUrl());
    }

    @Test
    public void aDayAlreadyMarkedTodayIsNotSentAgain() throws Exception {
        TestSupport.signIn("demo", "demo123");
        AppPrefs.getInstance().editor.putString("active", today()).commit();
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);
        assertNull(log.to(PING).get(0).params.get("updatelastactive"));
        assertEquals(today(), prefs().getString("active", null));
        assertFalse(LocalServers.backend.user("demo").has("lastactive"));
    }

    @Test
    public void anEarlierDayIsSentAndReplacedByToday() throws Exception {
        TestSupport.signIn("demo", "demo123");
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86_400_000L));
        AppPrefs.getInstance().editor.putString("active", yesterday).commit();
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);
        assertEquals("true", log.to(PING).get(0).params.get("updatelastactive"));
        assertEquals(today(), prefs().getString("active", null));
    }

    @Test
    public void anUnreadableStoredDaySendsNoPing() throws Exception {
        TestSupport.signIn("demo", "demo123");
        AppPrefs.getInstance().editor.putString("active", "last tuesday").commit();
        openStore();
        UiProbe.advance(Duration.ofSeconds(1));
        Thread.sleep(500);
        UiProbe.idle();
        assertTrue(log.to(PING).isEmpty());
        assertEquals(0, broadcasts.get());
    }

    @Test
    public void aPushTokenIsSentAndItsRegistrationStored() throws Exception {
        TestSupport.signIn("demo", "demo123");
        AppGcmPrefs.getInstance().editor.putString("gcmtoken", "push-123").commit();
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);
        assertEquals("push-123", log.to(PING).get(0).params.get("gcmtoken"));
        assertTrue(AppGcmPrefs.getInstance().preferences.getBoolean("registrationComplete", false));
        assertEquals("push-123", LocalServers.backend.user("demo").getString("gcmtoken"));
    }

    @Test
    public void aBannedUserIsSignedOutAndSentToLogin() throws Exception {
        TestSupport.signIn("demo", "demo123");
        synchronized (LocalServers.backend) {
            LocalServers.backend.user("demo").put("banned", true);
        }
        RedeemItemActivity store = openStore();
        TestSupport.idleUntil(store::isFinishing);

        Intent next = null;
        for (Intent i; (i = UiProbe.nextStarted()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) next = i;
        assertNotNull("login was started", next);
        assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull("the session is gone", AppPrefs.getInstance().getToken());
        assertNull(AppPrefs.getInstance().getUsername());
        assertEquals("a ban ends handling: no broadcast", 0, broadcasts.get());
        assertNull(prefs().getString("tradeurl", null));
    }

    @Test
    public void anInvalidSessionKeyIsIgnored() throws Exception {
        TestSupport.signIn("demo", "demo123");
        AppPrefs.getInstance().editor.putString("token", "not-a-session").commit();
        RedeemItemActivity store = openStore();
        awaitPingHandled();
        assertEquals(0, broadcasts.get());
        assertFalse(store.isFinishing());
        assertEquals("not-a-session", AppPrefs.getInstance().getToken());
        assertNull(prefs().getString("tradeurl", null));
        assertNull(prefs().getString("active", null));
    }

    // --- the update prompt: the backend stand-in never asks for an update, so its ping answer is replaced here ---

    void serverAsksForAnUpdate() throws Exception {
        Field f = LocalServers.class.getDeclaredField("https");
        f.setAccessible(true);
        overridden = (HttpServer) f.get(null);
        byte[] body = new JSONObject().put("error", false).put("updateRequired", true)
                .put("message", "A new version is out. Please update.")
                .put("updateLink", "details?id=net.jalvitro.steampowers")
                .put("must_earn", 1).put("percent", 1).put("reward", 1).put("trade_url", "x").put("active", true)
                .toString().getBytes(StandardCharsets.UTF_8);
        overridden.createContext(PING_PATH, ex -> {
            ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    AlertDialog awaitUpdatePrompt() throws Exception {
        TestSupport.idleUntil(() -> "A new version is out. Please update.".equals(UiProbe.dialogMessage()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AlertDialog);
        return (AlertDialog) d;
    }

    @Test
    public void anUpdateRequiredShowsThePromptAndStoresNothing() throws Exception {
        TestSupport.signIn("demo", "demo123");
        serverAsksForAnUpdate();
        RedeemItemActivity store = openStore();
        AlertDialog prompt = awaitUpdatePrompt();
        assertEquals("Update", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse("it can't be dismissed by back or outside", org.robolectric.Shadows.shadowOf(prompt).isCancelable());
        assertEquals(0, broadcasts.get());
        assertNull(prefs().getString("tradeurl", null));
        assertFalse(store.isFinishing());
    }

    @Test
    public void updateOpensTheStore() throws Exception {
        TestSupport.signIn("demo", "demo123");
        serverAsksForAnUpdate();
        RedeemItemActivity store = openStore();
        AlertDialog prompt = awaitUpdatePrompt();
        UiProbe.forgetStarted();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UiProbe.idle();
        Intent next = UiProbe.nextStarted();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=net.jalvitro.steampowers", next.getDataString());
        assertFalse(prompt.isShowing());
        assertFalse(store.isFinishing());
        assertEquals("demo", AppPrefs.getInstance().getUsername());
    }

    @Test
    public void cancelSignsOutToLogin() throws Exception {
        TestSupport.signIn("demo", "demo123");
        serverAsksForAnUpdate();
        RedeemItemActivity store = openStore();
        AlertDialog prompt = awaitUpdatePrompt();
        UiProbe.forgetStarted();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        UiProbe.idle();
        Intent next = UiProbe.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(store.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }
}
