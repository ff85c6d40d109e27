/*
 * Runs the ad engine under Robolectric against local servers and checks five areas:
 * initialization, caching campaign media into the video and web cache folders, refusing campaigns
 * and paths that leave those folders, HTTP status handling and posting failures to the backend's
 * error log. Every test starts from resetEngine and freshServers, so the engine's static context
 * and init state and the servers' recorded requests start empty. Request counts such as one POST
 * /api/init therefore count only what that test caused. tearDown resets the engine again so a
 * later test class does not inherit this test's application context.
 */
package ad.engine;

import static net.jalvitro.steampowers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.IOException;

import app.ads.SurveyManager;
import app.util.AppUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

/** Init, campaign caching and the error log, and the cache and HTTP rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdEngineTest {

    @Before
    public void setUp() throws Exception {
        // Runs before freshServers so the engine starts with no init state when the servers are
        // recreated.
        resetEngine();
        freshServers();
    }

    @After
    public void tearDown() throws Exception {
        resetEngine();
    }

    @Test
    public void initPostsDeviceDataKeepsTokenAndPlacementsAndPreCachesVideoTypes() throws Exception {
        initEngine();
        assertEquals(1, adNetwork().matching("POST /api/init").size());
        String post = adNetwork().matching("POST /api/init").get(0);
        // A recorded request is a line starting with method and path, so the JSON body is parsed
        // from its first brace.
        JSONObject body = new JSONObject(post.substring(post.indexOf('{')));
        assertEquals("YOUR_SURVEY_APP_ID", body.getString("appId"));
        assertEquals("player1", body.getString("userId"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), body.getString("package"));
        assertEquals("1.0.678", body.getString("sdkVersion"));

        SdkContext sdk = SdkContext.getInstance();
        // The id the mock network handed out as a token becomes the context's appId, and the
        // ApiClient sends that same value as its auth token.
        assertTrue(adNetwork().tokens.contains(sdk.appId));
        assertEquals(sdk.appId, sdk.apiClient.authToken);
        assertTrue(sdk.config.test);
        assertEquals(3, sdk.getCampaigns().size());
        // The init answer lists three placements; the app wall comes third.
        assertEquals("app_wall", sdk.getCampaigns().get(2).type);
        // rewarded_video and video_interstitial placements are pre-cached, the app wall is not
        assertEquals(2, adNetwork().matching("GET /api/campaigns").size());
        // The offerwall id belongs to the app wall, so its absence from both campaign requests
        // shows the wall was skipped.
        assertTrue(adNetwork().matching("GET /api/campaigns").stream().noneMatch(r -> r.contains("YOUR_OFFERWALL_ID")));

        // a second initialize while initialized does no work
        new SurveyManager().init(Robolectric.setupActivity(Activity.class), "player2");
        quiesce();
        assertEquals(1, adNetwork().matching("POST /api/init").size());
    }

    @Test
    public void loadingPlacementsCachesVideoZippedAndAssetListPlayables() throws Exception {
        initEngine();
        File video = new File(AppUtils.getVideoCacheDir(), "vid-demo-1");
        assertEquals(144, new File(video, "vid-demo-1").length()); // the stand-in's MP4
        String endCard = AppUtils.readFileText(new File(video, "index.html"));
        assertTrue(endCard.contains("src=\"file://" + video + "/assets/ec1/custom.png\""));
        assertTrue(endCard.contains("href=\"file://" + video + "/assets/ec1/style.css\""));
        // Neither a remote address nor the unfilled customImage placeholder may remain in the
        // cached page.
        assertFalse(endCard.contains("https://") || endCard.contains("{{customImage}}"));
        assertTrue(new File(video, "assets/ec1/logo.png").isFile());

        File zipped = new File(AppUtils.getWebCacheDir(), "playzip-demo-1");
        assertTrue(new File(zipped, "game.js").isFile() && new File(zipped, "img/star.png").isFile());
        assertTrue(AppUtils.readFileText(new File(zipped, "index.html")).startsWith("<html><body><div id=\"score\">"));

        // once the zipped playable was shown, a reload brings the next campaign: the asset-list playable
        Ad playable = Ad.getPlacement("pl-demo");
        playable.setActive(true);
        // reload on an active placement asks for a campaign; the wait ends once the placement's
        // local cache holds a second one.
        playable.reload();
        idleUntil(() -> playable.campaignCache.localCache.size() == 2);
        // Index 2 is the third campaign request, after the two pre-cache requests from init; it
        // names the already cached zipped campaign so the server answers with the next one.
        assertTrue(adNetwork().matching("GET /api/campaigns").get(2).contains("cachedCampaignIds=cmp-playzip-1"));
        File listed = new File(AppUtils.getWebCacheDir(), "playlist-demo-1");
        assertTrue(new File(listed, "game.js").isFile() && new File(listed, "img/star.png").isFile());
        assertTrue(new File(listed, "index.html").isFile());
        // Three campaigns by id: the video, the zipped playable and the asset-list playable.
        assertEquals(3, CampaignCache.campaignsById.size());
    }

    @Test
    public void cachingRefusesBadCampaignsAndPathsOutsideTheCacheFolder() throws Throwable {
        new AdSdk(RuntimeEnvironment.getApplication(), "YOUR_SURVEY_APP_ID"); // sets the context the cache folders hang off
        Ad ad = Ad.getPlacement("any");
        CampaignResponse.Campaign c = CampaignResponse.Campaign.parseCampaign(new JSONObject(
                "{impressionId:'imp',hash:'../escape',type:'playable',tag:'<p>x</p>',playableAssetsUrls:['https://sdk.adnetwork.example/a.js']}"));
        assertFalse(ad.cacheCampaign(c)); // the hash names a folder outside the cache roots
        c.hash = "h1";
        c.type = "banner";
        assertFalse(ad.cacheCampaign(c)); // unknown type
        assertTrue(adNetwork().requests.isEmpty());

        File dir = new File(AppUtils.getWebCacheDir(), "h1");
        // The dot segments climb above the campaign folder, so download returns false before any
        // request goes out.
        assertFalse(new ResourceDownloader("https://sdk.adnetwork.example/a/../../../evil.png", dir).download());
        // Percent-encoded dot segments are refused too, even with a matching URL prefix passed as
        // the suffix base.
        assertFalse(new ResourceDownloader("https://sdk.adnetwork.example/p/%2E%2E/%2E%2E/evil.js", dir)
                .downloadWithSuffix("https://sdk.adnetwork.example/p"));
        assertTrue(adNetwork().requests.isEmpty());

        // an end card whose first asset is missing: its page would link the remote file
        c = CampaignResponse.Campaign.parseCampaign(new JSONObject("{impressionId:'imp',hash:'h2',type:'rewardedVideo',"
                + "videoUrl:'https://sdk.adnetwork.example/files/vid-demo-1.mp4',endUrl:['https://sdk.adnetwork.example/endcards/ec1.html'],"
                + "endAssets:[['https://sdk.adnetwork.example/assets/ec1/gone.css','https://sdk.adnetwork.example/assets/ec1/logo.png']]}"));
        // Caching fails as a whole when an end-card asset cannot be fetched, because the page
        // would otherwise still reference the remote file.
        assertFalse(ad.cacheCampaign(c));
    }

    @Test
    public void initWithoutNetworkTellsItsListener() throws Exception {
        new AdSdk(RuntimeEnvironment.getApplication(), "YOUR_SURVEY_APP_ID");
        // A null active network makes the task report failure to its listener without contacting
        // the network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Throwable[] failure = new Throwable[1];
        InitTask init = new InitTask();
        init.listener = new AdSdk.InitCallback() {
            public void onSuccess() {}
            public void onFailure(Throwable t) { failure[0] = t; }
        };
        init.run();
        idleUntil(() -> failure[0] != null);
        // The failure is an ErrorResult, and code 3 is the one given for the missing network.
        assertEquals(3, ((ErrorResult) failure[0]).code);
    }

    @Test
    public void aSuccessAboveTwoHundredKeepsItsStatusAndBody() {
        RestRequest range = new RestRequest("GET", "https://sdk.adnetwork.example/endcards/ec1.html");
        // An empty baseUrl makes the request go to the full URL passed to the constructor.
        range.baseUrl = "";
        // The header map returned by buildHeaders is the one sent, so adding Range here makes the
        // server answer with part of the file.
        range.buildHeaders(null).put("Range", "bytes=6-"); // 206 Partial Content
        RestClient.Response resp = new RestClient().execute(range);
        assertEquals(206, resp.statusCode);
        // The body starts at byte 6 of the end-card file and is kept although the status is not
        // 200.
        assertTrue(resp.body.startsWith("<head><link rel=\"stylesheet\""));
    }

    @Test
    public void cacheFoldersOnFirstUseAndTheConnectionTypeWithoutARadio() {
        new AdSdk(RuntimeEnvironment.getApplication(), "YOUR_SURVEY_APP_ID");
        assertTrue(AppUtils.getVideoCacheDir().isDirectory() && AppUtils.getWebCacheDir().isDirectory());
        ShadowConnectivityManager cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // With no mobile network info and no active network the type is "NO"; the same answer
        // comes with Wi-Fi info cleared too.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet, offline
        assertEquals("NO", AppUtils.getConnectionType());
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("NO", AppUtils.getConnectionType());
    }

    @Test
    public void failuresArePostedToLogError() throws Exception {
        initEngine();
        // a backend error: the unknown placement's 404 is reported with the request
        Ad.getPlacement("no-such-placement").loadAds(1);
        idleUntil(() -> adNetwork().errors.size() == 1);
        JSONObject e = new JSONObject(adNetwork().errors.get(0));
        assertEquals("Error on backend side", e.getString("description"));
        assertEquals(404, new JSONObject(e.getString("exception")).getInt("code"));
        // The log field holds the failed request, and its url is the path relative to the API
        // base.
        assertEquals("/campaigns", new JSONObject(e.getString("log")).getString("url"));
        assertEquals("YOUR_SURVEY_APP_ID", e.getString("appId"));
        assertEquals("player1", e.getString("userId"));

        // a thrown exception is reported with its stack trace
        SdkContext.getInstance().apiClient.impressionClick("cmp-1", "imp-video-1", null);
        idleUntil(() -> adNetwork().errors.size() == 2);
        e = new JSONObject(adNetwork().errors.get(1));
        assertEquals("Post of impression click failed", e.getString("description"));
        assertTrue(e.getString("exception").startsWith("java.lang.NullPointerException"));
        // The log carries the stack trace, which names the throwing method.
        assertTrue(e.getString("log").contains("ApiClient.impressionClick"));
        // The click never reached the server because the exception came before the post.
        assertTrue(adNetwork().clicked.isEmpty());

        // without a network nothing is sent
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, postError sends nothing, so the error count stays at two after
        // quiesce.
        SdkContext.getInstance().apiClient.postError(new IOException("offline"), "offline");
        quiesce();
        assertEquals(2, adNetwork().errors.size());
    }
}
