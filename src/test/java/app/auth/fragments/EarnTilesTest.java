/*
 * Taps provider tiles in the Earn grid on the home tab after signing in as demo. Each tap leads to
 * a toast for providers with nothing to offer, a started activity or VIEW intent for walls and
 * plain addresses, or an interstitial being shown. Taps go through GridView.performItemClick with
 * the position as both position and id. The helpers then idle until the toast count rises or a
 * started intent appears. AdColony here exposes static fields that the tests set and read, so fill
 * is cleared in tearDown before the engine is reset.
 */
package app.auth.fragments;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;

import java.util.List;

import ad.engine.SdkContext;
import app.ads.AdColonyManager;
import app.ads.DialogHolder;
import app.ads.OfferwallManager;
import app.ads.OfferwallSdkManager;
import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adscendmedia.sdk.ui.MarketResearchActivity;
import com.adscendmedia.sdk.ui.OffersActivity;
import com.ayetstudios.publishersdk.OfferwallActivity;
import com.ixtarel.sdk.IxtarelOffersActivity;
import ly.persona.sdk.AppWallActivity;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LocalServers;

/** The Earn grid's provider tiles, with the offer managers as NavdrawerHomeActivity sets them up. */
@RunWith(RobolectricTestRunner.class)
public class EarnTilesTest {

    GridView grid;

    @Before
    public void setUp() throws Exception {
        resetEngine(); // the ad engine keeps its context and init state in statics: start it afresh with this test's app
        freshBackend();
        // All taps act for the signed-in user demo, whose name shows up in wall parameters and
        // AdColony's user id.
        signIn("demo", "demo123");
        AdColony.options = null; // AdColony's configure, which opening home calls
        grid = homeTab(0, DailyBonusFragment.class).requireView().findViewById(R.id.list_view);
        // Drops intents started while home opened, so nextStarted returns only what a tap starts.
        forgetStarted();
    }

    @After
    public void tearDown() throws Exception {
        AdColony.fill = false;
        resetEngine();
    }

    String toastAfterTap(int position) throws Exception {
        // The count is taken before the tap, so the wait ends on this tap's toast rather than an
        // earlier one.
        int before = ShadowToast.shownToastCount();
        grid.performItemClick(null, position, position);
        idleUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    Intent startedAfterTap(int position) throws Exception {
        grid.performItemClick(null, position, position);
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found, since nextStarted hands each intent
        // out once.
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void providersWithNoOffersSaySoAndCloseTheirSpinner() throws Exception {
        String noOffer = home.get().getString(R.string.no_offer);
        // Positions 0, 2, 4, 12 and 13 are tiles whose provider has no offers, and each answers
        // with its own toast text.
        assertEquals("Fyber", "No offers available", toastAfterTap(0));
        assertEquals("AdGate", noOffer + ":No offers available", toastAfterTap(2));
        assertEquals("TheoremReach", noOffer, toastAfterTap(4));
        assertEquals("Vungle", "[Vungle] No video available", toastAfterTap(12));
        assertEquals("AdColony", "[AdColony] No offer available for now!", toastAfterTap(13));
        // The no-offer answers closed both shared spinners.
        assertFalse(DialogHolder.instance.progressDialog.isShowing());
        assertFalse(AdColonyManager.instance.progressDialog.isShowing());
        // No tile that reported no offers started an activity.
        assertNull(nextStarted());

        // OfferToro's listener ignores "no offers": its spinner stays up until home resumes.
        int toasts = ShadowToast.shownToastCount();
        grid.performItemClick(null, 1, 1);
        idle();
        // Position 1's spinner stays up and no toast is added, because its listener ignores the
        // no-offers answer.
        assertTrue(OfferwallSdkManager.instance.progressDialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Pausing and resuming home is what closes that spinner.
        home.pause().resume();
        assertFalse(OfferwallSdkManager.instance.progressDialog.isShowing());
    }

    @Test
    public void aFilledAdColonyAdIsShownAndAnAdGateWallWithoutInitSaysError() throws Exception {
        AdColony.fill = true;
        // The interstitial's static shown counter is read first, so the wait looks for exactly one
        // more show.
        int shown = AdColonyInterstitial.shown;
        grid.performItemClick(null, 13, 13);
        idleUntil(() -> AdColonyInterstitial.shown == shown + 1);
        assertFalse(AdColonyManager.instance.progressDialog.isShowing());

        // A fresh manager whose init never ran replaces the shared instance, so the wall tile at
        // position 2 reports "Error".
        OfferwallManager.instance = new OfferwallManager(); // its init never ran
        assertEquals("Error", toastAfterTap(2));
    }

    @Test
    public void wallTilesOpenTheirWallsAndUrlTilesTheirAddresses() throws Exception {
        // Opening home configured AdColony with the signed-in user's name as user_id.
        assertEquals("demo", AdColony.options.options.get("user_id"));
        assertEquals("YOUR_ADCOLONY_APP_ID", AdColony.appId);

        Intent seldara = startedAfterTap(6);
        assertEquals(Intent.ACTION_VIEW, seldara.getAction());
        assertTrue(seldara.getDataString(), seldara.getDataString().startsWith("https://seldara.example/wall?"));
        assertEquals("12345", seldara.getData().getQueryParameter("appid")); // the manifest's meta-data
        List<String> wallOpens = LocalServers.seldara.matching("GET /wallopen");
        // The latest wallopen request recorded by the seldara server carries the same appid as the
        // intent.
        assertTrue(wallOpens.get(wallOpens.size() - 1).contains("appid=12345"));

        Intent offers = startedAfterTap(3);
        assertEquals(OffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals("YOUR_OFFER_WALL_ID", offers.getStringExtra("wallId"));
        assertEquals("ansp-demo", offers.getStringExtra("subId"));
        Intent surveys = startedAfterTap(11);
        assertEquals(MarketResearchActivity.class.getName(), surveys.getComponent().getClassName());
        assertEquals("YOUR_PUBLISHER_ID", surveys.getStringExtra("publisherId"));
        assertEquals("YOUR_SURVEY_WALL_ID", surveys.getStringExtra("wallId"));
        Intent ayet = startedAfterTap(5);
        assertEquals(OfferwallActivity.class.getName(), ayet.getComponent().getClassName());
        assertEquals("demo", ayet.getStringExtra("apiKey"));
        // Position 5 started the wall without showing the "Error" toast.
        assertNotEquals("Error", ShadowToast.getTextOfLatestToast());

        idleUntil(() -> SdkContext.getInstance().appId != null); // the ad engine's init has answered
        Intent persona = startedAfterTap(7);
        assertEquals(AppWallActivity.class.getName(), persona.getComponent().getClassName());
        assertEquals("YOUR_OFFERWALL_ID", persona.getStringExtra("OfferWallAd"));

        assertEquals(IxtarelOffersActivity.class.getName(), startedAfterTap(10).getComponent().getClassName());

        assertTrue(startedAfterTap(8).getDataString().startsWith("https://rewards.example/offers/peanutlabs_android/?usr=demo&api=35&addID="));
        assertEquals("https://www.your-surveys.com/?si=YOUR_SITE_ID&ssi=demo", startedAfterTap(9).getDataString());
        // Positions 8, 9 and 14 open plain web addresses, the first two built from the signed-in
        // user's name.
        assertEquals("https://rewards.example/", startedAfterTap(14).getDataString());
    }
}
