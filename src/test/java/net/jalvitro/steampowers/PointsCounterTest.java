package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.List;

import app.net2.ApiEndpoints;
import app.prefs2.AppPrefs;
import app.util.AppUtils;

import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import stubs.server.LocalServers;

/** Issue 8, job 6: the toolbar's points counter (menu item `point`) shows the stored points and refreshes them. */
@RunWith(RobolectricTestRunner.class)
public class PointsCounterTest {

    NavdrawerHomeActivity home;
    RequestLog log;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        TestSupport.signIn("demo", "demo123");
        log = RequestLog.attach();
        home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        UiProbe.idle();
    }

    /** The counter as the toolbar shows it now. */
    TextView counter() {
        Toolbar toolbar = home.findViewById(R.id.toolbar_actionbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.point);
        assertNotNull("the toolbar has the points item", item);
        return (TextView) item.getActionView();
    }

    void setServerPoints(double points) throws Exception {
        synchronized (LocalServers.backend) {
            LocalServers.backend.user("demo").put("points", points);
        }
    }

    @Test
    public void theCounterShowsTheStoredPoints() {
        assertEquals("1000.0", counter().getText().toString());
        assertEquals(home.navMenuItem, ((Toolbar) home.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.point));
    }

    @Test
    public void aTapRefreshesFromTheServer() throws Exception {
        setServerPoints(1234);
        TextView before = counter();
        before.performClick();
        assertNotNull("the counter blinks while it asks", before.getAnimation());

        TestSupport.idleUntil(() -> AppPrefs.getInstance().getPoints() == 1234f);
        UiProbe.idle();
        assertNull("the blinking stops", before.getAnimation());
        assertEquals("1234.0", counter().getText().toString());
        assertNotSame("the menu was built again", before, counter());

        List<RequestLog.Sent> sent = log.to(ApiEndpoints.urls[21]);
        assertEquals(1, sent.size());
        assertEquals("demo", sent.get(0).params.get("username"));
        assertEquals(AppPrefs.getInstance().getToken(), sent.get(0).params.get("token"));
    }

    @Test
    public void refreshMenuRefreshesToo() throws Exception {
        setServerPoints(1050);
        home.refreshMenu();
        TestSupport.idleUntil(() -> AppPrefs.getInstance().getPoints() == 1050f);
        UiProbe.idle();
        assertEquals("1050.0", counter().getText().toString());
    }

    @Test
    public void aRefusedRefreshKeepsThePoints() throws Exception {
        setServerPoints(5);
        AppPrefs.getInstance().editor.putString("token", "not-a-session").commit();
        TextView c = counter();
        c.performClick();
        TestSupport.idleUntil(() -> c.getAnimation() == null);
        UiProbe.advance(Duration.ofMillis(100));
        assertEquals(1000f, AppPrefs.getInstance().getPoints(), 0f);
        assertEquals("1000.0", counter().getText().toString());
    }

    @Test
    public void aFailedRefreshStopsBlinkingAndKeepsThePoints() throws Exception {
        LocalServers.stop();
        TextView c = counter();
        c.performClick();
        assertNotNull(c.getAnimation());
        TestSupport.idleUntil(() -> c.getAnimation() == null);
        assertEquals(1000f, AppPrefs.getInstance().getPoints(), 0f);
        assertEquals("1000.0", counter().getText().toString());
    }

    @Test
    public void noStoredPointsShowMinusOne() {
        AppPrefs.getInstance().editor.remove("point").commit();
        home.invalidateOptionsMenu();
        UiProbe.advance(Duration.ofMillis(100));
        assertEquals("-1.0", counter().getText().toString());
    }

    @Test
    public void bindReturnsNullForAMenuWithoutPoints() {
        assertNull(AppUtils.bindPointsMenuItem(new RoboMenu(home), home));
    }

    @Test
    public void refreshBeforeTheMenuIsBuiltDoesNothing() {
        AppUtils.refreshPoints(home, null);
        UiProbe.idle();
        assertTrue(log.to(ApiEndpoints.urls[21]).isEmpty());
    }
}
