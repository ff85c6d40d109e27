package app.auth.fragments;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.GridView;

import ad.engine.SdkContext;
import app.ads.AdColonyManager;
import app.ads.DialogHolder;
import app.ads.OfferwallSdkManager;
import com.ixtarel.sdk.IxtarelOffersActivity;
import ly.persona.sdk.AppWallActivity;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the Earn grid's provider tiles, with the offer managers as NavdrawerHomeActivity sets them up. */
@RunWith(RobolectricTestRunner.class)
public class EarnTilesTest {

    GridView grid;

    @Before
    public void setUp() throws Exception {
        resetEngine(); // the ad engine keeps its context and init state in statics: start it afresh with this test's app
        freshBackend();
        signIn("demo", "demo123");
        grid = homeTab(0, DailyBonusFragment.class).requireView().findViewById(R.id.list_view);
        forgetStarted();
    }

    @After
    public void tearDown() throws Exception {
        resetEngine();
    }

    String toastAfterTap(int position) throws Exception {
        int before = ShadowToast.shownToastCount();
        grid.performItemClick(null, position, position);
        idleUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    Intent startedAfterTap(int position) throws Exception {
        grid.performItemClick(null, position, position);
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void providersWithNoOffersSaySoAndCloseTheirSpinner() throws Exception {
        String noOffer = home.get().getString(R.string.no_offer);
        assertEquals("Fyber", "No offers available", toastAfterTap(0));
        assertEquals("AdGate", noOffer + ":No offers available", toastAfterTap(2));
        assertEquals("Adscend offers", "Error", toastAfterTap(3));
        assertEquals("TheoremReach", noOffer, toastAfterTap(4));
        assertEquals("ayeT", "Error", toastAfterTap(5));
        assertEquals("Adscend survey", "Error", toastAfterTap(11));
        assertEquals("Vungle", "[Vungle] No video available", toastAfterTap(12));
        assertEquals("AdColony", "[AdColony] No offer available for now!", toastAfterTap(13));
        assertFalse(DialogHolder.instance.progressDialog.isShowing());
        assertFalse(AdColonyManager.instance.progressDialog.isShowing());
        assertNull(nextStarted());

        // OfferToro's listener ignores "no offers": its spinner stays up until home resumes.
        int toasts = ShadowToast.shownToastCount();
        grid.performItemClick(null, 1, 1);
        idle();
        assertTrue(OfferwallSdkManager.instance.progressDialog.isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        home.pause().resume();
        assertFalse(OfferwallSdkManager.instance.progressDialog.isShowing());
    }

    @Test
    public void wallTilesOpenTheirWallsAndUrlTilesTheirAddresses() throws Exception {
        Intent seldara = startedAfterTap(6);
        assertEquals(Intent.ACTION_VIEW, seldara.getAction());
        assertTrue(seldara.getDataString(), seldara.getDataString().startsWith("https://seldara.example/wall?"));

        idleUntil(() -> SdkContext.getInstance().appId != null); // the ad engine's init has answered
        Intent persona = startedAfterTap(7);
        assertEquals(AppWallActivity.class.getName(), persona.getComponent().getClassName());
        assertEquals("YOUR_OFFERWALL_ID", persona.getStringExtra("OfferWallAd"));

        assertEquals(IxtarelOffersActivity.class.getName(), startedAfterTap(10).getComponent().getClassName());

        assertTrue(startedAfterTap(8).getDataString().startsWith("https://rewards.example/offers/peanutlabs_android/?usr=demo&api=35&addID="));
        assertEquals("https://www.your-surveys.com/?si=YOUR_SITE_ID&ssi=demo", startedAfterTap(9).getDataString());
        assertEquals("https://rewards.example/", startedAfterTap(14).getDataString());
    }
}
