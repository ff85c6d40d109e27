package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import app.net2.ApiEndpoints;
import app.prefs2.AppPrefs;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.LocalServers;

/** Job 14: the purchase screen and where each answer leads. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Before
    public void setUp() throws Exception {
        freshServers();
        signIn("demo", "demo123");
    }

    /** Opens the screen as a Dota 2 store row does and taps Purchase. */
    static PurchaseActivity buy(long itemId) {
        PurchaseActivity a = Robolectric.buildActivity(PurchaseActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PurchaseActivity.class).putExtra("id", itemId).putExtra("orderUrl", ApiEndpoints.urls[28])).setup().get();
        forgetStarted();
        a.findViewById(R.id.purchase_button).performClick();
        return a;
    }

    static void await(String message) throws Exception {
        idleUntil(() -> message.equals(dialogMessage()));
    }

    static Intent tapPositive(String label) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(label, d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // AlertDialog delivers button clicks through its handler
        return nextStarted();
    }

    @Test
    public void successLeadsToOrdersAndTooFewPointsToEarn() throws Exception {
        PurchaseActivity a = buy(102);
        await("Your order for Golden Courier was placed.");
        Intent orders = tapPositive("OK");
        assertEquals(NavdrawerHomeActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(3, orders.getIntExtra("FragmentSeq", -1));
        assertTrue(hasFlag(orders, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        assertTrue(a.isFinishing());
        assertEquals(600, LocalServers.backend.user("demo").getInt("points"));

        buy(101);
        await("You need 300 more points for this item.");
        assertEquals(0, tapPositive("Earn").getIntExtra("FragmentSeq", -1));
    }

    @Test
    public void missingTradeUrlLeadsToSettingsAndMissingSteamToItsDialog() throws Exception {
        LocalServers.backend.user("demo").put("trade_url", "");
        buy(102);
        await("Add your Steam trade URL before redeeming this item.");
        Intent settings = tapPositive("Add Trade Url");
        assertEquals(NavdrawerSettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(hasFlag(settings, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));

        // No Steam account (nor trade URL): the Steam dialog wins; its login opens the connect address the ping stored.
        signIn("nosteam", "nosteam1");
        AppPrefs.getInstance().editor.putString("steamurl", "https://rewards.example/steam/connect?user=nosteam").commit();
        buy(102);
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login) != null);
        AlertDialog steam = (AlertDialog) ShadowDialog.getLatestDialog();
        steam.findViewById(R.id.login).performClick();
        assertEquals("https://rewards.example/steam/connect?user=nosteam", nextStarted().getDataString());
        assertFalse(steam.isShowing());

        // Any other refusal shows the server's message.
        signIn("demo", "demo123");
        LocalServers.backend.user("demo").put("trade_url", "https://steamcommunity.com/tradeoffer/new/?partner=1&token=t");
        buy(106);
        await("This item is out of stock.");
        assertEquals(1000, LocalServers.backend.user("demo").getInt("points"));
    }
}
