package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import app.navdrawer.NavDrawerActivity;
import app.prefs2.AppPrefs;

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

/** Issue 8, job 5: the drawer's items and its avatar open their screens. */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerTest {

    static final Map<Integer, Class<? extends NavDrawerActivity>> SCREENS = new LinkedHashMap<>();
    static {
        SCREENS.put(R.id.nav_item_activity, NavdrawerCommunityActivity.class);
        SCREENS.put(R.id.nav_item_history, NavdrawerPointHistoryActivity.class);
        SCREENS.put(R.id.nav_item_help, NavdrawerHelpActivity.class);
        SCREENS.put(R.id.nav_item_setting, NavdrawerSettingsActivity.class);
    }

    NavdrawerHomeActivity home;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        TestSupport.signIn("demo", "demo123");
        home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        UiProbe.advance(Duration.ofSeconds(1));
        UiProbe.forgetStarted();
    }

    static NavigationView nav(Activity a) {
        return a.findViewById(R.id.navigation_view);
    }

    /** Taps a drawer item and lets the drawer's 250 ms delay run out. */
    static Intent tap(Activity a, int itemId) {
        // the listener answers false (the tapped item is not to be checked), so the result is not looked at
        nav(a).getMenu().performIdentifierAction(itemId, 0);
        UiProbe.advance(Duration.ofMillis(300));
        return UiProbe.nextStarted();
    }

    /**
     * Runs the drawer's slide to its end. DrawerLayout moves a sliding drawer in computeScroll, which only a draw
     * pass calls, and Robolectric draws nothing: this calls it as the frames would.
     */
    static void settle(DrawerLayout d) {
        for (int i = 0; i < 100; i++) {
            UiProbe.advance(Duration.ofMillis(16));
            d.computeScroll();
        }
        UiProbe.idle();
    }

    @Test
    public void eachItemOpensItsScreen() {
        for (Map.Entry<Integer, Class<? extends NavDrawerActivity>> e : SCREENS.entrySet()) {
            Intent next = tap(home, e.getKey());
            assertNotNull("item " + e.getValue().getSimpleName() + " started nothing", next);
            assertEquals(e.getValue().getName(), next.getComponent().getClassName());
            assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

            NavDrawerActivity screen = Robolectric.buildActivity(e.getValue(), next).setup().get();
            assertFalse(e.getValue().getSimpleName() + " stays signed in", screen.isFinishing());
            assertEquals("its own item is the checked one", (int) e.getKey(), nav(screen).getCheckedItem().getItemId());
            assertEquals("demo", ((TextView) nav(screen).getHeaderView(0).findViewById(R.id.username)).getText().toString());
            UiProbe.forgetStarted();

            // and its drawer leads home again
            Intent back = tap(screen, R.id.nav_item_home);
            assertEquals(NavdrawerHomeActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(UiProbe.hasFlag(back, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            UiProbe.forgetStarted();
        }
    }

    @Test
    public void theScreenStartsAfterTheDrawersDelay() {
        nav(home).getMenu().performIdentifierAction(R.id.nav_item_help, 0);
        UiProbe.advance(Duration.ofMillis(200));
        assertNull("not yet at 200 ms", UiProbe.nextStarted());
        UiProbe.advance(Duration.ofMillis(60));
        Intent next = UiProbe.nextStarted();
        assertEquals(NavdrawerHelpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rateSendsTheStoreIntent() {
        Intent next = tap(home, R.id.nav_item_rate);
        assertNotNull(next);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=net.jalvitro.steampowers", next.getDataString());
        assertNull("no screen of the app's own", next.getComponent());
    }

    @Test
    public void theCurrentScreensItemOnlyClosesTheDrawer() {
        assertEquals(R.id.nav_item_home, nav(home).getCheckedItem().getItemId());
        home.drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(home.isDrawerOpen());
        assertNull("starts nothing", tap(home, R.id.nav_item_home));
        UiProbe.advance(Duration.ofSeconds(1));
        assertNull(UiProbe.nextStarted());
        settle(home.drawerLayout);
        assertFalse(home.isDrawerOpen());
        assertEquals("the checked item stays", R.id.nav_item_home, nav(home).getCheckedItem().getItemId());
    }

    @Test
    public void anotherItemClosesTheDrawerToo() {
        home.drawerLayout.openDrawer(Gravity.START, false);
        assertNotNull(tap(home, R.id.nav_item_help));
        settle(home.drawerLayout);
        assertFalse(home.isDrawerOpen());
        assertEquals("the tapped item is not checked", R.id.nav_item_home, nav(home).getCheckedItem().getItemId());
    }

    @Test
    public void theAvatarOpensSettings() {
        nav(home).getHeaderView(0).findViewById(R.id.userImage).performClick();
        Intent next = UiProbe.nextStarted();
        assertNotNull("at once, with no delay", next);
        assertEquals(NavdrawerSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Test
    public void theHeaderShowsTheSignedInUser() {
        assertEquals("demo", ((TextView) nav(home).getHeaderView(0).findViewById(R.id.username)).getText().toString());
        assertEquals("https://cdn.example/img/avatar/demo.png", home.userImageUrl);
    }

    @Test
    public void theFirstStartMarksTheDrawerAsShown() {
        assertFalse(AppPrefs.getInstance().prefs.getBoolean("navigation_drawer_learned", true));
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        home.drawerLayout.openDrawer(Gravity.START, false);
        home.onBackPressed();
        settle(home.drawerLayout);
        assertFalse(home.isDrawerOpen());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void leavingTheScreenClosesTheDrawer() {
        org.robolectric.android.controller.ActivityController<NavdrawerHomeActivity> c =
                Robolectric.buildActivity(NavdrawerHomeActivity.class).setup();
        c.get().drawerLayout.openDrawer(Gravity.START, false);
        c.pause();
        settle(c.get().drawerLayout);
        assertFalse(c.get().isDrawerOpen());
    }
}
