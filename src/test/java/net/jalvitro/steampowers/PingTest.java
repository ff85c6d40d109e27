/*
 * Checks the ping that a store screen sends as it resumes, against the local stub backend. A
 * receiver counts PING_RESPONSE broadcasts. It is registered in setUp and removed in tearDown, and
 * the count is how tests wait for a ping to end. openStore builds the store screen with type_key
 * 0, which sends the ping. The tests then compare stored preferences and the stub user record with
 * the expected reply, or follow the ban and update-prompt paths.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.net.ApiEndpoints;
import app.prefs.AppGcmPrefs;
import app.prefs.AppPrefs;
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
 * The ping (AppUtils.sendActiveCheck), sent as a store screen resumes: the fields it stores, the
 * PING_RESPONSE broadcast, the update prompt, and a banned user sent to login.
 */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    /**
     * JUnit makes a new instance per test, so the count starts at zero in each test and is read by
     * the idleUntil conditions.
     */
    final AtomicInteger broadcasts = new AtomicInteger();
    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.incrementAndGet();
        }
    };
    List<String> sent;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        sent = TestSupport.requests();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, new IntentFilter("PING_RESPONSE"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
    }

    /**
     * Formats in the default time zone as yyyy-MM-dd, the same form the "active" preference is
     * compared in.
     */
    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    static SharedPreferences prefs() {
        return AppPrefs.getInstance().prefs;
    }

    static JSONObject user(String name) {
        return LocalServers.backend.user(name);
    }

    /** A store screen, as the Redeem tab's Dota 2 tile opens it; its onResume sends the ping. */
    static RedeemItemActivity openStore() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RedeemItemActivity.class).putExtra("type_key", 0);
        return Robolectric.buildActivity(RedeemItemActivity.class, i).setup().get();
    }

    @Test
    public void aPingStoresTheServersFieldsAndBroadcasts() throws Exception {
        TestSupport.signIn("demo", "demo123");
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);
        // The stub records "lastactive" only when the app sends a day, so its presence shows the
        // day was sent.
        assertTrue("no day stored yet: the day is sent", user("demo").has("lastactive"));
        assertEquals(day(System.currentTimeMillis()), prefs().getString("active", null));
        assertTrue(prefs().getBoolean("steam", false));
        assertEquals("76561190000000001", prefs().getString("steamid", null));
        assertEquals("", prefs().getString("steamurl", null));
        // These reads default to -1, so a missing key fails instead of passing as zero.
        assertEquals(500, prefs().getInt("must_earn_key", -1));
        assertEquals(10, prefs().getInt("percent_key", -1));
        assertEquals(100, AppPrefs.getInstance().getFixedKey());
        assertEquals(user("demo").getString("trade_url"), AppPrefs.getInstance().getTradeUrl());
        assertTrue(prefs().getBoolean("active_flag", false));
    }

    @Test
    public void theStoredDayThePushTokenAndAnUnconnectedSteamAccount() throws Exception {
        TestSupport.signIn("nosteam", "nosteam1");
        // Seeds a push token; the backend record must then hold the same value, showing the ping
        // carried it.
        AppGcmPrefs.getInstance().editor.putString("gcmtoken", "push-123").commit();
        // 86,400,000 ms is 24 hours, so the stored day is yesterday: an earlier day that must be
        // sent and replaced by today.
        AppPrefs.getInstance().editor.putString("active", day(System.currentTimeMillis() - 86_400_000L)).commit();
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 1);
        assertTrue("an earlier day is sent", user("nosteam").has("lastactive"));
        assertEquals("and replaced by today", day(System.currentTimeMillis()), prefs().getString("active", null));
        assertEquals("push-123", user("nosteam").getString("gcmtoken"));
        assertTrue(AppGcmPrefs.getInstance().preferences.getBoolean("registrationComplete", false));
        assertFalse(prefs().getBoolean("steam", true));
        assertEquals("https://rewards.example/steam/connect?user=nosteam", AppPrefs.getInstance().getSteamUrl());
        assertNull(prefs().getString("steamid", null));

        // Removing the field makes a second send visible: if today's day were sent again, it would
        // reappear.
        user("nosteam").remove("lastactive");
        openStore();
        TestSupport.idleUntil(() -> broadcasts.get() == 2);
        assertFalse("today is not sent again", user("nosteam").has("lastactive"));

        // A stored day that does not parse as yyyy-MM-dd; the app then sends no ping at all.
        AppPrefs.getInstance().editor.putString("active", "last tuesday").commit();
        // Clears the captured requests so that only this third open is checked.
        sent.clear();
        openStore();
        assertFalse("an unreadable day sends no ping", sent.contains(ApiEndpoints.urls[16]));
    }

    @Test
    public void aBannedUserIsSignedOutAndSentToLogin() throws Exception {
        TestSupport.signIn("demo", "demo123");
        synchronized (LocalServers.backend) {
            user("demo").put("banned", true);
        }
        RedeemItemActivity store = openStore();
        TestSupport.idleUntil(store::isFinishing);
        Intent next;
        // Reads started intents until one targets login, skipping others; if none is left,
        // nextStarted gives null and the loop fails with an exception instead of spinning.
        do next = nextStarted(); while (!next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertTrue(hasFlag(next, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertNull("the session is gone", AppPrefs.getInstance().getToken());
        assertEquals("a ban ends handling: no broadcast", 0, broadcasts.get());
    }

    /**
     * Waits for the prompt's text, drops earlier starts so that a button's intent is read alone,
     * and returns the newest dialog.
     */
    AlertDialog updatePrompt() throws Exception {
        TestSupport.idleUntil(() -> "A new version is out. Please update.".equals(dialogMessage()));
        forgetStarted();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anUpdatePromptStoresNothingUpdateOpensTheStoreCancelSignsOut() throws Exception {
        TestSupport.signIn("demo", "demo123");
        synchronized (LocalServers.backend) {
            // With update_link set in the stub config, the reply raises the prompt before any
            // field is stored.
            LocalServers.backend.config.put("update_link", "details?id=net.jalvitro.steampowers");
        }
        RedeemItemActivity store = openStore();
        AlertDialog prompt = updatePrompt();
        // Not cancelable, so the user has to pick one of the two buttons.
        assertFalse(org.robolectric.Shadows.shadowOf(prompt).isCancelable());
        assertEquals(0, broadcasts.get());
        assertNull("nothing stored", prefs().getString("tradeurl", null));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the market URI built from the configured link.
        assertEquals("market://details?id=net.jalvitro.steampowers", nextStarted().getDataString());
        // Updating keeps the screen open and the session stored.
        assertFalse(store.isFinishing());
        assertNotNull(AppPrefs.getInstance().getToken());

        store = openStore();
        // A new store screen pings again and shows a new prompt; this time the negative button
        // signs out.
        updatePrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(hasFlag(login, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(store.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }
}
