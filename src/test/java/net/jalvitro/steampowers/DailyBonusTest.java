package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.auth.fragments.DailyBonusFragment;
import app.net2.ApiEndpoints;
import app.prefs2.AppPrefs;

import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServers;

/** Issue 8, job 8: the daily bonus in the home screen's Earn tab: check, collect, the countdown and its text. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

    static final String STATUS = ApiEndpoints.urls[17];
    static final String COLLECT = ApiEndpoints.urls[18];

    RequestLog log;
    ActivityController<NavdrawerHomeActivity> controller;
    NavdrawerHomeActivity home;
    DailyBonusFragment bonus;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        TestSupport.signIn("demo", "demo123");
        log = RequestLog.attach();
    }

    /** Opens home (the Earn tab is the first) and finds the bonus fragment in it. */
    void openHome() {
        controller = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup();
        home = controller.get();
        UiProbe.idle();
        assertEquals("Earn", String.valueOf(home.viewPager.getAdapter().getPageTitle(home.viewPager.getCurrentItem())));
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof DailyBonusFragment) bonus = (DailyBonusFragment) f;
        assertNotNull("the Earn tab holds the daily bonus", bonus);
        assertTrue(bonus.isResumed());
    }

    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    void serverNextTime(String nextTime) throws Exception {
        synchronized (LocalServers.backend) {
            LocalServers.backend.user("demo").put("next_time", nextTime);
        }
    }

    /** Which of the three controls shows: "timer", "collect" or "check". */
    String showing() {
        boolean t = bonus.timerText.getVisibility() == View.VISIBLE;
        boolean c = bonus.collectButton.getVisibility() == View.VISIBLE;
        boolean k = bonus.checkButton.getVisibility() == View.VISIBLE;
        assertEquals("one control at a time", 1, (t ? 1 : 0) + (c ? 1 : 0) + (k ? 1 : 0));
        return t ? "timer" : c ? "collect" : "check";
    }

    /** Seconds left as the countdown text shows them (HH:MM:SS). */
    long shownSeconds() {
        String s = bonus.timerText.getText().toString();
        assertTrue("countdown text " + s, s.matches("\\d\\d:\\d\\d:\\d\\d"));
        String[] p = s.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    String pointsShown() {
        Toolbar toolbar = home.findViewById(R.id.toolbar_actionbar);
        return ((android.widget.TextView) toolbar.getMenu().findItem(R.id.point).getActionView()).getText().toString();
    }

    @Test
    public void checkThenCollectStartsTheCountdown() throws Exception {
        openHome();
        // nothing stored yet: the tab asks the server at once
        assertEquals(1, log.to(STATUS).size());

        TestSupport.idleUntil(() -> bonus.collectButton.getVisibility() == View.VISIBLE);
        assertEquals("collect", showing());
        assertTrue(bonus.collectButton.isEnabled());
        assertEquals(home.getString(R.string.daily_bonus_button), bonus.collectButton.getText().toString());
        assertFalse(AppPrefs.getInstance().prefs.getBoolean("collected", true));
        assertNull(AppPrefs.getInstance().prefs.getString("next_time", null));

        bonus.collectButton.performClick();
        assertFalse(bonus.collectButton.isEnabled());
        assertEquals(home.getString(R.string.checking), bonus.collectButton.getText().toString());
        TestSupport.idleUntil(() -> bonus.timerText.getVisibility() == View.VISIBLE);

        assertEquals("timer", showing());
        assertEquals("You got 50 points!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", log.to(COLLECT).get(0).params.get("app_id"));
        assertEquals("demo", log.to(COLLECT).get(0).params.get("username"));
        assertTrue(AppPrefs.getInstance().prefs.getBoolean("collected", false));
        JSONObject user = LocalServers.backend.user("demo");
        assertEquals(user.getString("next_time"), AppPrefs.getInstance().prefs.getString("next_time", null));
        assertEquals(1050, user.getInt("points"));

        // the countdown shows about a day
        TestSupport.idleUntil(() -> bonus.timerText.getText().length() > 0);
        long left = shownSeconds();
        assertTrue("about 24 h left, shown " + bonus.timerText.getText(), left > 24 * 3600 - 60 && left <= 24 * 3600);

        // and the counter in the toolbar catches up with the server
        TestSupport.idleUntil(() -> AppPrefs.getInstance().getPoints() == 1050f);
        UiProbe.idle();
        assertEquals("1050.0", pointsShown());
    }

    @Test
    public void theCountdownTicksDown() throws Exception {
        serverNextTime(utc(System.currentTimeMillis() + 2 * 3600_000L));
        openHome();
        TestSupport.idleUntil(() -> bonus.timerText.getVisibility() == View.VISIBLE && bonus.timerText.getText().length() > 0);
        long start = shownSeconds();
        UiProbe.advance(Duration.ofSeconds(61));
        long later = shownSeconds();
        assertTrue(start + " then " + later, start - later >= 60 && start - later <= 62);
    }

    @Test
    public void aBonusAlreadyTakenShowsTheCountdown() throws Exception {
        String next = utc(System.currentTimeMillis() + 2 * 3600_000L);
        serverNextTime(next);
        openHome();
        TestSupport.idleUntil(() -> bonus.timerText.getVisibility() == View.VISIBLE && bonus.timerText.getText().length() > 0);
        assertEquals("timer", showing());
        long left = shownSeconds();
        assertTrue("about 2 h left, shown " + bonus.timerText.getText(), left > 2 * 3600 - 60 && left <= 2 * 3600);
        assertTrue(AppPrefs.getInstance().prefs.getBoolean("collected", false));
        assertEquals(next, AppPrefs.getInstance().prefs.getString("next_time", null));
        assertTrue(log.to(COLLECT).isEmpty());
    }

    @Test
    public void collectingATakenBonusShowsTheServersMessage() throws Exception {
        // this device last collected yesterday; another one has collected today
        AppPrefs.getInstance().editor.putString("next_time", utc(System.currentTimeMillis() - 3600_000L)).commit();
        AppPrefs.getInstance().setCollected(true);
        String next = utc(System.currentTimeMillis() + 5 * 3600_000L);
        serverNextTime(next);
        openHome();
        assertEquals("a passed next time offers collecting, without asking", "collect", showing());
        assertTrue(log.to(STATUS).isEmpty());

        bonus.collectButton.performClick();
        TestSupport.idleUntil(() -> "You already collected today's bonus. Come back later!".equals(UiProbe.dialogMessage()));
        assertEquals("collect", showing());
        assertTrue(bonus.collectButton.isEnabled());
        assertEquals(next, AppPrefs.getInstance().prefs.getString("next_time", null));
        assertEquals(1000, LocalServers.backend.user("demo").getInt("points"));
        assertEquals(1000f, AppPrefs.getInstance().getPoints(), 0f);
    }

    @Test
    public void theCountdownEndsInTheCollectButton() throws Exception {
        AppPrefs.getInstance().editor.putString("next_time", utc(System.currentTimeMillis() + 3000)).commit();
        AppPrefs.getInstance().setCollected(true);
        openHome();
        assertEquals("stored state decides, no request", "timer", showing());
        assertTrue(log.to(STATUS).isEmpty());
        UiProbe.idle();
        assertTrue(bonus.timerText.getText().toString().matches("00:00:0[0-3]"));
        UiProbe.advance(Duration.ofSeconds(5));
        assertEquals("collect", showing());
        assertTrue(bonus.collectButton.isEnabled());
        assertEquals(home.getString(R.string.daily_bonus_button), bonus.collectButton.getText().toString());
    }

    @Test
    public void aStoredTimeNotCollectedOffersCollecting() throws Exception {
        AppPrefs.getInstance().editor.putString("next_time", utc(System.currentTimeMillis() + 3600_000L)).commit();
        AppPrefs.getInstance().setCollected(false);
        openHome();
        assertEquals("collect", showing());
        assertTrue(log.to(STATUS).isEmpty());
    }

    @Test
    public void anUnreadableStoredTimeOffersTheCheck() throws Exception {
        AppPrefs.getInstance().editor.putString("next_time", "soon").commit();
        AppPrefs.getInstance().setCollected(true);
        openHome();
        assertEquals("check", showing());
        assertTrue(bonus.checkButton.isEnabled());
        assertEquals(home.getString(R.string.check), bonus.checkButton.getText().toString());
        assertTrue(log.to(STATUS).isEmpty());

        // the check button asks the server, and waits for it
        bonus.checkButton.performClick();
        assertEquals(1, log.to(STATUS).size());
        assertEquals("check", showing());
        assertFalse(bonus.checkButton.isEnabled());
        assertEquals(home.getString(R.string.checking), bonus.checkButton.getText().toString());
        TestSupport.idleUntil(() -> bonus.collectButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aRefusedCheckShowsTheMessageAndTheCheckButton() throws Exception {
        AppPrefs.getInstance().editor.putString("token", "not-a-session").commit();
        openHome();
        TestSupport.idleUntil(() -> "Your session has expired. Please sign in again.".equals(UiProbe.dialogMessage()));
        assertEquals("check", showing());
        assertTrue(bonus.checkButton.isEnabled());
        assertEquals(home.getString(R.string.check), bonus.checkButton.getText().toString());
    }

    @Test
    public void leavingTheTabStopsTheCountdown() throws Exception {
        AppPrefs.getInstance().editor.putString("next_time", utc(System.currentTimeMillis() + 3600_000L)).commit();
        AppPrefs.getInstance().setCollected(true);
        openHome();
        assertNotNull(bonus.countDownTimer);
        controller.pause();
        assertNull(bonus.countDownTimer);
        controller.resume();
        assertNotNull("it starts again on return", bonus.countDownTimer);
        assertEquals("timer", showing());
    }

    @Test
    public void theCountdownTextFormat() {
        assertEquals("01:02:03", DailyBonusFragment.formatTime(3_723_000L));
        assertEquals("hours go past 24", "25:00:00", DailyBonusFragment.formatTime(90_000_000L));
        assertEquals("00:00:00", DailyBonusFragment.formatTime(0));
        assertEquals("seconds are cut, not rounded", "00:00:59", DailyBonusFragment.formatTime(59_999L));
        assertEquals("23:59:59", DailyBonusFragment.formatTime(86_399_000L));
    }
}
