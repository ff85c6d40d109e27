/*
 * Tests the daily bonus fragment on the home screen's first tab against the local backend. It
 * checks which single control shows (check, collect or a countdown) for each combination of the
 * stored next_time and collected flag, what collecting shows and stores, how the countdown runs
 * down into collect, and the dialogs for a refusal and an expired session. Every test starts from
 * a fresh backend signed in as demo. The sent list records the request URLs, so a test can tell
 * whether the tab asked the server or decided from storage.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.auth.fragments.DailyBonusFragment;
import app.net.ApiEndpoints;
import app.prefs.AppPrefs;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LocalServers;

/** The daily bonus in the home screen's Earn tab: check, collect, the countdown and its text. */
@RunWith(RobolectricTestRunner.class)
public class DailyBonusTest {

    /**
     * The URL the tab requests to learn the bonus state; the tests look for it in sent to see
     * whether the server was asked.
     */
    static final String STATUS = ApiEndpoints.urls[17];

    List<String> sent;
    DailyBonusFragment bonus;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        TestSupport.signIn("demo", "demo123");
        // Read after later actions, so it must reflect requests made after setUp, not only those
        // made before it.
        sent = TestSupport.requests();
    }

    /** Leaves home and comes back: the bonus decides again from what is stored. */
    void reopen() {
        // Pausing and resuming makes the fragment read the stored values again, and idling lets
        // its posted work finish.
        TestSupport.home.pause().resume();
        idle();
    }

    /**
     * Formats the current time plus fromNow milliseconds as UTC in the form the backend's
     * next_time uses; for example, utc(3600_000L) is one hour ahead.
     */
    static String utc(long fromNow) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + fromNow));
    }

    static void store(String nextTime, boolean collected) {
        // commit writes synchronously, so the next reopen reads the new values.
        AppPrefs.getInstance().editor.putString("next_time", nextTime).putBoolean("collected", collected).commit();
    }

    static String stored() {
        return AppPrefs.getInstance().prefs.getString("next_time", null);
    }

    /** Which of the three controls shows: "timer", "collect" or "check". */
    String showing() {
        boolean t = bonus.timerText.getVisibility() == View.VISIBLE, c = bonus.collectButton.getVisibility() == View.VISIBLE;
        // Fails unless exactly one of the three controls is visible.
        assertEquals("one control at a time", 1, (t ? 1 : 0) + (c ? 1 : 0) + (bonus.checkButton.getVisibility() == View.VISIBLE ? 1 : 0));
        return t ? "timer" : c ? "collect" : "check";
    }

    /** Seconds left as the countdown shows them (HH:MM:SS). */
    long shownSeconds() {
        String[] p = bonus.timerText.getText().toString().split(":");
        assertEquals(bonus.timerText.getText().toString(), 3, p.length);
        // For example, "23:59:58" gives 23*3600 + 59*60 + 58 = 86398 seconds.
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    @Test
    public void checkThenCollectStartsTheCountdown() throws Exception {
        bonus = TestSupport.homeTab(0, DailyBonusFragment.class); // the Earn tab holds the bonus
        TestSupport.idleUntil(() -> bonus.collectButton.getVisibility() == View.VISIBLE);
        assertEquals("nothing stored: the tab asked the server", List.of(STATUS), sent.stream().filter(STATUS::equals).toList());
        bonus.collectButton.performClick();
        assertFalse("it waits for the answer", bonus.collectButton.isEnabled());
        TestSupport.idleUntil(() -> bonus.timerText.getText().length() > 0);
        assertEquals("timer", showing());
        assertEquals("You got 50 points!", ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.getInstance().prefs.getBoolean("collected", false));
        assertEquals(LocalServers.backend.user("demo").getString("next_time"), stored());
        long left = shownSeconds();
        // The count must fall between 86340 and 86400 seconds, which allows up to a minute between
        // the server setting the time and this read.
        assertTrue("about a day left: " + left, left > 24 * 3600 - 60 && left <= 24 * 3600);
        // Points start at 1000 and the bonus adds 50, but the total updates asynchronously after
        // the collect.
        TestSupport.idleUntil(() -> AppPrefs.getInstance().getPoints() == 1050f);
        idle();
        Toolbar toolbar = bonus.requireActivity().findViewById(R.id.toolbar_actionbar);
        assertEquals("the counter catches up", "1050.0", ((TextView) toolbar.getMenu().findItem(R.id.point).getActionView()).getText().toString());
    }

    @Test
    public void theStoredTimeDecidesWithoutAskingAndTheCountdownEndsInCollect() throws Exception {
        store("soon", true);
        bonus = TestSupport.homeTab(0, DailyBonusFragment.class);
        assertEquals("unreadable: check", "check", showing());
        store(utc(3600_000L), false);
        reopen();
        assertEquals("time left but not collected: collect", "collect", showing());
        // With 90 s left and the bonus collected, the countdown runs: 30 s later it reads about 30
        // s less, and 65 s more (95 s in all) takes it past zero to an enabled collect button.
        store(utc(90_000L), true);
        reopen();
        assertEquals("time left and collected: countdown", "timer", showing());
        long start = shownSeconds();
        advance(Duration.ofSeconds(30));
        assertTrue(start + " then " + shownSeconds(), start - shownSeconds() >= 29 && start - shownSeconds() <= 31);
        advance(Duration.ofSeconds(65));
        assertEquals("collect", showing());
        assertTrue(bonus.collectButton.isEnabled());
        // Every state so far was decided from storage, because the status request was never sent.
        assertFalse(sent.contains(STATUS));
        // 90,000,000 ms is 90,000 s, which is 25 hours.
        assertEquals("hours are not wrapped at 24", "25:00:00", DailyBonusFragment.formatTime(90_000_000L));

        store("soon", true);
        reopen();
        bonus.checkButton.performClick();
        assertFalse("the check button asks the server and waits", bonus.checkButton.isEnabled());
        TestSupport.idleUntil(() -> bonus.collectButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aBonusAlreadyTakenShowsTheCountdownAndRefusalsTheirMessage() throws Exception {
        String next = utc(2 * 3600_000L);
        // The user record is changed while holding the backend's lock, so the edit does not
        // overlap the server's handling of a request.
        synchronized (LocalServers.backend) {
            LocalServers.backend.user("demo").put("next_time", next);
        }
        bonus = TestSupport.homeTab(0, DailyBonusFragment.class);
        // With nothing stored the tab asks the server. The answer carries the two-hour next_time,
        // which the tab stores and marks as collected before counting down.
        TestSupport.idleUntil(() -> bonus.timerText.getText().length() > 0);
        long left = shownSeconds();
        assertTrue("about 2 h left: " + left, left > 2 * 3600 - 60 && left <= 2 * 3600);
        assertTrue(AppPrefs.getInstance().prefs.getBoolean("collected", false));
        assertEquals(next, stored());

        // this device's stored time has passed, but the bonus was taken elsewhere
        store(utc(-3600_000L), true);
        reopen();
        // The server refuses the collect: the dialog shows, collect stays shown and enabled, the
        // refusal's next_time is stored and the points stay at 1000.
        bonus.collectButton.performClick();
        TestSupport.idleUntil(() -> "You already collected today's bonus. Come back later!".equals(dialogMessage()));
        assertEquals("collect", showing());
        assertTrue(bonus.collectButton.isEnabled());
        assertEquals("the refusal's next time is stored", next, stored());
        assertEquals(1000f, AppPrefs.getInstance().getPoints(), 0f);

        // Removing next_time makes the tab ask the server again, and the bad token turns that
        // check into the expired-session dialog, leaving the check button shown and enabled.
        AppPrefs.getInstance().editor.remove("next_time").putString("token", "not-a-session").commit();
        reopen();
        TestSupport.idleUntil(() -> "Your session has expired. Please sign in again.".equals(dialogMessage()));
        assertEquals("check", showing());
        assertTrue(bonus.checkButton.isEnabled());
    }
}
