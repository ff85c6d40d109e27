/*
 * Checks the points counter that the home toolbar shows as a menu item's action view. setUp signs
 * in, sets the stub user's points to 1234 and builds home. Since the stored points are still 1000,
 * the text shows whether a refresh took effect. The first test taps the counter and waits for the
 * stored value to change. The second makes a refresh fail with an unknown token, then with no
 * server.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.prefs.AppPrefs;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** The toolbar's points counter shows the stored points and a tap refreshes them. */
@RunWith(RobolectricTestRunner.class)
public class PointsCounterTest {

    NavdrawerHomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        TestSupport.signIn("demo", "demo123");
        synchronized (LocalServers.backend) {
            LocalServers.backend.user("demo").put("points", 1234);
        }
        home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        idle();
    }

    TextView counter() {
        // Looked up again on each call, so the final checks read the view the toolbar menu holds
        // at that moment.
        return (TextView) ((Toolbar) home.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.point).getActionView();
    }

    @Test
    public void theCounterShowsTheStoredPointsAndATapRefreshesThem() throws Exception {
        TextView before = counter();
        // The points are stored as a float, so the text has one decimal place.
        assertEquals("1000.0", before.getText().toString());
        before.performClick();
        // The counter animates while its request is out.
        assertNotNull("it blinks while it asks", before.getAnimation());
        TestSupport.idleUntil(() -> AppPrefs.getInstance().getPoints() == 1234f);
        // After the stored value changes, a further idle lets the view update and stop its
        // animation.
        idle();
        assertNull(before.getAnimation());
        assertEquals("1234.0", counter().getText().toString());
    }

    @Test
    public void aRefusedOrFailedRefreshStopsBlinkingAndKeepsThePoints() throws Exception {
        // A token the backend does not know, so the server refuses the refresh.
        AppPrefs.getInstance().editor.putString("token", "not-a-session").commit();
        TextView c = counter();
        c.performClick();
        TestSupport.idleUntil(() -> c.getAnimation() == null);
        // Second failure: no server at all, so the request fails at the network.
        LocalServers.stop();
        c.performClick();
        assertNotNull(c.getAnimation());
        TestSupport.idleUntil(() -> c.getAnimation() == null);
        idle();
        // Neither failure changes the stored 1000 points; the delta of 0 requires an exact match.
        assertEquals(1000f, AppPrefs.getInstance().getPoints(), 0f);
        assertEquals("1000.0", counter().getText().toString());
    }
}
