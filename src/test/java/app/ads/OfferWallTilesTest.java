/*
 * Checks two offer wall entry points under Robolectric. PlayerMetaManager.showOfferWall starts a
 * VIEW intent to the seldara wall carrying player and device query parameters, and also sends a
 * wallopen request to the local seldara server. RewardManager.showAds starts
 * IxtarelOffersActivity, whose WebView loads an address built from the user id and
 * OfferwallConfig. resetSdks runs before and after each test so a player id or config value set
 * here does not reach another test.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.ixtarel.sdk.IxtarelOffersActivity;
import net.jalvitro.steampowers.TestSupport;
import offerwall.core.config.OfferwallConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.server.LocalServers;

/** The seldara tile opens its wall; the ixtarel tile opens the offers page at its address. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTilesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdks();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSdks();
    }

    @Test
    public void seldaraTileOpensTheWallWithPlayerAndDeviceParams() throws Exception {
        // Only this test reads a local server's requests, so only it recreates the servers.
        TestSupport.freshServers();
        Activity home = Robolectric.setupActivity(Activity.class);
        PlayerMetaManager manager = new PlayerMetaManager();
        manager.setPlayerId("player1");
        manager.setPlayerId(null); // refused, like an id over 65535 characters
        manager.setPlayerId("x".repeat(65536));
        manager.showOfferWall(home);
        // The wall opens asynchronously, so the wait lasts until the home activity has started
        // something.
        TestSupport.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri wall = open.getData();
        // Scheme, host and path are compared separately from the query, whose order is not
        // checked.
        assertEquals("https://seldara.example/wall", wall.getScheme() + "://" + wall.getHost() + wall.getPath());
        assertFalse(wall.getQueryParameter("salt").isEmpty());
        assertEquals("sdk", wall.getQueryParameter("location"));
        assertEquals("player1", wall.getQueryParameter("playerid"));
        assertEquals(app.getPackageName(), wall.getQueryParameter("pkd_id"));
        assertEquals("Android", wall.getQueryParameter("platform"));
        assertEquals("false", wall.getQueryParameter("ad_tracking_enabled")); // no Play services, so no gaid
        assertNull(wall.getQueryParameter("gaid"));
        assertFalse(wall.getQueryParameter("seldara_uid").isEmpty());

        // The wallopen request the local server recorded carries the same player id as the wall
        // address.
        assertTrue(LocalServers.seldara.matching("GET /wallopen").get(0).contains("playerid=player1"));
    }

    @Test
    public void ixtarelTileOpensTheOffersPageForTheUser() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        RewardManager manager = new RewardManager();
        manager.showAds(home); // before init: nothing opens
        assertNull(shadowOf(app).peekNextStartedActivity());

        // The id holds a space and an ampersand, which are encoded as + and %26 in the wall
        // address.
        manager.init(home, "player 1&co");
        manager.showAds(home);
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        // Building the activity from the started intent runs its setup, which loads the address
        // into webView.
        IxtarelOffersActivity offers = Robolectric.buildActivity(IxtarelOffersActivity.class, open).setup().get();
        assertEquals("https://wall.bountywall.example/wall?apiKey=YOUR_APP_ID&userId=player+1%26co&og=andsdk",
                shadowOf(offers.webView).getLastLoadedUrl());

        // optional values go out only once set; a customized view keeps a titled action bar
        OfferwallConfig config = OfferwallConfig.getInstance();
        config.age = 30;
        config.gender = OfferwallConfig.Gender.FEMALE;
        config.locale = "de";
        IxtarelOffersActivity.ViewConfig view = new IxtarelOffersActivity.ViewConfig();
        view.customized = true;
        // The category comes from start's argument; age, gender and locale come from the config
        // singleton.
        IxtarelOffersActivity.start(app, "games", view);
        offers = Robolectric.buildActivity(IxtarelOffersActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Optional values follow og in the order category, age, gender, locale, and the gender
        // enum is written in lower case.
        assertEquals("https://wall.bountywall.example/wall?apiKey=YOUR_APP_ID&userId=player+1%26co&og=andsdk&category=games&age=30&gender=female&locale=de",
                shadowOf(offers.webView).getLastLoadedUrl());
        assertEquals("Bountywall", offers.getActionBar().getTitle().toString());
    }
}
