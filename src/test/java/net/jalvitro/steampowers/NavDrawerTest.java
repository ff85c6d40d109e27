/*
 * Tests the navigation drawer shared by the drawer screens under Robolectric's controlled clock.
 * setUp signs in, builds home, advances one second and clears the recorded starts, so tests see
 * only their own intents. tap triggers a menu item and runs the clock past the drawer's delay
 * before reading the started intent. settle steps the clock and the drawer's scroll so open and
 * close slides finish. The tests check which screen each item starts, with which flag and checked
 * item, and when the drawer closes.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.Map;

import app.navdrawer.NavDrawerActivity;
import net.jalvitro.steampowers.activities.NavdrawerCommunityActivity;
import net.jalvitro.steampowers.activities.NavdrawerHelpActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;
import net.jalvitro.steampowers.activities.NavdrawerPointHistoryActivity;
import net.jalvitro.steampowers.activities.NavdrawerSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The drawer's items and its avatar open their screens; community and help show their text. */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerTest {

    ActivityController<NavdrawerHomeActivity> controller;
    NavdrawerHomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        TestSupport.signIn("demo", "demo123");
        controller = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup();
        home = controller.get();
        // Runs any work the home screen posted with a delay now, so forgetStarted can drop what it
        // started.
        advance(Duration.ofSeconds(1));
        forgetStarted();
    }

    static NavigationView nav(Activity a) {
        return a.findViewById(R.id.navigation_view);
    }

    /** Taps a drawer item and lets the drawer's 250 ms delay run out. */
    static Intent tap(Activity a, int itemId) {
        nav(a).getMenu().performIdentifierAction(itemId, 0);
        // 300 ms is past the 250 ms delay, so the intent has been started when it is read.
        advance(Duration.ofMillis(300));
        return nextStarted();
    }

    /** Runs the drawer's slide to its end: Robolectric draws nothing, so computeScroll is called as frames would. */
    static void settle(DrawerLayout d) {
        // 100 steps of 16 ms, about one frame each, add 1.6 s of clock time, and computeScroll
        // after each step moves the drawer as a drawn frame would.
        for (int i = 0; i < 100; i++) {
            advance(Duration.ofMillis(16));
            d.computeScroll();
        }
    }

    @Test
    public void eachItemAndTheAvatarOpenTheirScreen() {
        // Map.of iterates in no fixed order, so each round must stand alone: it starts on home and
        // ends by tapping home again.
        Map<Integer, Class<? extends NavDrawerActivity>> screens = Map.of(
                R.id.nav_item_activity, NavdrawerCommunityActivity.class, R.id.nav_item_history, NavdrawerPointHistoryActivity.class,
                R.id.nav_item_help, NavdrawerHelpActivity.class, R.id.nav_item_setting, NavdrawerSettingsActivity.class);
        Map<Integer, Integer> texts = Map.of(R.id.nav_item_activity, R.string.community_text, R.id.nav_item_help, R.string.help_text);
        for (Map.Entry<Integer, Class<? extends NavDrawerActivity>> e : screens.entrySet()) {
            Intent next = tap(home, e.getKey());
            assertEquals(e.getValue().getName(), next.getComponent().getClassName());
            // Reorder-to-front brings a screen already open forward instead of stacking a new
            // copy.
            assertTrue(hasFlag(next, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            NavDrawerActivity screen = Robolectric.buildActivity(e.getValue(), next).setup().get();
            assertFalse(screen.isFinishing());
            // A screen must mark its own item, not the item of the screen it was opened from.
            assertEquals("its own item is checked", (int) e.getKey(), nav(screen).getCheckedItem().getItemId());
            if (texts.containsKey(e.getKey()))
                assertEquals(screen.getString(texts.get(e.getKey())), ((TextView) screen.findViewById(R.id.text)).getText().toString());
            // Drops what building the screen started, so the tap below reads only the home intent.
            forgetStarted();
            assertEquals(NavdrawerHomeActivity.class.getName(), tap(screen, R.id.nav_item_home).getComponent().getClassName());
        }
        // The rate item opens a view intent with a market URI rather than a drawer screen.
        assertEquals("market://details?id=net.jalvitro.steampowers", tap(home, R.id.nav_item_rate).getDataString());

        // The avatar lives in the header view, not the menu, and also opens settings.
        nav(home).getHeaderView(0).findViewById(R.id.userImage).performClick();
        assertEquals(NavdrawerSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theDrawerClosesOnATapOnBackAndOnLeavingAndOpensTheScreenAfterItsDelay() {
        home.drawerLayout.openDrawer(Gravity.START, false);
        // The item of the screen already shown only closes the drawer.
        nav(home).getMenu().performIdentifierAction(R.id.nav_item_home, 0);
        settle(home.drawerLayout);
        assertFalse(home.isDrawerOpen());
        assertNull("the current screen's item starts nothing", nextStarted());

        home.drawerLayout.openDrawer(Gravity.START, false);
        nav(home).getMenu().performIdentifierAction(R.id.nav_item_help, 0);
        // At 200 ms the 250 ms delay has not run out, so nothing may be started yet.
        advance(Duration.ofMillis(200));
        assertNull("not before 250 ms", nextStarted());
        settle(home.drawerLayout);
        assertFalse(home.isDrawerOpen());
        assertEquals(NavdrawerHelpActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Home stays checked because this activity still shows home; the help screen is a separate
        // activity.
        assertEquals("the tapped item is not checked", R.id.nav_item_home, nav(home).getCheckedItem().getItemId());

        home.drawerLayout.openDrawer(Gravity.START, false);
        // With the drawer open, back only closes it; the activity must not finish.
        home.onBackPressed();
        settle(home.drawerLayout);
        assertFalse(home.isDrawerOpen());
        assertFalse("back closes the drawer first", home.isFinishing());

        home.drawerLayout.openDrawer(Gravity.START, false);
        // Pausing, as when another screen covers this one, closes an open drawer.
        controller.pause();
        settle(home.drawerLayout);
        assertFalse("leaving closes it", home.isDrawerOpen());
        // The drawer is now closed, so back reaches the activity and finishes it.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
