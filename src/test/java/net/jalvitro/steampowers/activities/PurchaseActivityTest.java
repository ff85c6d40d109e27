/*
 * Drives the purchase screen and follows where each backend answer leads. A placed order leads to
 * the Orders tab and too few points to the Earn tab. A missing trade URL leads to settings, and a
 * missing Steam account to the Steam dialog, whose login opens the stored connect address. Any
 * other refusal shows the server's message. buy opens the screen and taps Purchase, await runs the
 * looper until the expected dialog text appears, and tapPositive with nextStarted checks the next
 * screen.
 */
package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import app.net.ApiEndpoints;
import app.prefs.AppPrefs;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;

/** The purchase screen and where each answer leads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("demo", "demo123");
    }

    /** Opens the screen as a Dota 2 store row does and taps Purchase. */
    static PurchaseActivity buy(long itemId) {
        PurchaseActivity a = Robolectric.buildActivity(PurchaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PurchaseActivity.class).putExtra("id", itemId).putExtra("orderUrl", ApiEndpoints.urls[28])).setup().get();
        // Drops intents started so far, so nextStarted returns only what the purchase answer
        // starts.
        forgetStarted();
        a.findViewById(R.id.purchase_button).performClick();
        return a;
    }

    /**
     * Fails after 20 s if the showing dialog never carries exactly this message.
     */
    static void await(String message) throws Exception {
        idleUntil(() -> message.equals(dialogMessage()));
    }

    @Test
    public void successLeadsToOrdersAndTooFewPointsToEarn() throws Exception {
        PurchaseActivity a = buy(102);
        await("Your order for Golden Courier was placed.");
        assertEquals("OK", tapPositive());
        Intent orders = nextStarted();
        assertEquals(NavdrawerHomeActivity.class.getName(), orders.getComponent().getClassName());
        // FragmentSeq 3 is the Orders tab; REORDER_TO_FRONT brings a running home screen forward
        // instead of stacking a new one.
        assertEquals(3, orders.getIntExtra("FragmentSeq", -1));
        assertTrue(hasFlag(orders, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        assertTrue(a.isFinishing());

        // Demo is 300 points short of item 101, so the positive button reads Earn and opens home
        // at tab 0.
        buy(101);
        await("You need 300 more points for this item.");
        assertEquals("Earn", tapPositive());
        assertEquals(0, nextStarted().getIntExtra("FragmentSeq", -1));
    }

    @Test
    public void missingTradeUrlLeadsToSettingsAndMissingSteamToItsDialog() throws Exception {
        LocalServers.backend.user("demo").put("trade_url", "");
        buy(102);
        await("Add your Steam trade URL before redeeming this item.");
        assertEquals("Add Trade Url", tapPositive());
        Intent settings = nextStarted();
        assertEquals(NavdrawerSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(hasFlag(settings, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        // No Steam account: the server's noSteamError brings the Steam dialog; its login opens the connect address the ping stored.
        signIn("nosteam", "nosteam1");
        // Stores the connect address under "steamurl", where the ping would put it, so the
        // dialog's login has something to open; commit writes it at once.
        AppPrefs.getInstance().editor.putString("steamurl", "https://rewards.example/steam/connect?user=nosteam").commit();
        buy(102);
        // No message to match here, so the wait ends when the latest dialog holds a login view,
        // which the Steam dialog has.
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login) != null);
        AlertDialog steam = (AlertDialog) ShadowDialog.getLatestDialog();
        steam.findViewById(R.id.login).performClick();
        assertEquals("https://rewards.example/steam/connect?user=nosteam", nextStarted().getDataString());
        assertFalse(steam.isShowing());

        // Any other refusal shows the server's message.
        signIn("demo", "demo123");
        // With a valid trade URL restored, item 106 is refused for another reason and that message
        // is shown as sent.
        LocalServers.backend.user("demo").put("trade_url", "https://steamcommunity.com/tradeoffer/new/?partner=1&token=t");
        buy(106);
        await("This item is out of stock.");
    }
}
