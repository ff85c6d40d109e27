/*
 * Exercises the ad engine's full-screen screens against the local ad network server. It covers the
 * offer wall opened through SurveyManager, the rewarded video with its end card and replay, video
 * sizing in landscape, the playable screen loaded from the web cache, and the alarm that retries
 * campaign caching. Each test starts from a reset engine and fresh servers and calls initEngine
 * itself. Most checks wait with idleUntil on the server's record of requests, impressions, clicks
 * and finishes, because these are sent off the main thread.
 */
package ly.persona.sdk;

import static net.jalvitro.steampowers.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.time.Duration;

import ad.engine.Ad;
import ad.engine.CampaignCache;
import app.ads.SurveyManager;
import app.util.AppUtils;
import net.jalvitro.steampowers.UiProbe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The app wall, the video screen, the playable screen and the pre-cache alarm. */
@RunWith(RobolectricTestRunner.class)
public class PersonaScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Counts the logged campaign requests whose text contains placementId= followed by the given
     * placement.
     */
    private static long campaignRequests(String placement) {
        return adNetwork().matching("GET /api/campaigns").stream().filter(r -> r.contains("placementId=" + placement)).count();
    }

    @Before
    public void setUp() throws Exception {
        // The engine is reset in setUp and again in tearDown, so each test starts clean even if
        // the previous one failed partway.
        resetEngine();
        freshServers();
    }

    @After
    public void tearDown() throws Exception {
        resetEngine();
    }

    @Test
    public void appWallLoadsTheOfferPageAndItsClickLoadsTheTrackingUrl() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        new SurveyManager().showSurveys(home); // before init nothing opens: an error is only logged
        assertNull(shadowOf(app).getNextStartedActivity());

        initEngine();
        new SurveyManager().showSurveys(home);
        Intent open = shadowOf(app).getNextStartedActivity();
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, open).setup().get();
        ShadowWebView web = shadowOf(wall.webView);
        String page = "https://adnetwork.example/androidwidget/?appid=YOUR_OFFERWALL_ID&userid=player1&google_aid=&locale=US";
        assertEquals(page, web.getLastLoadedUrl());
        new SurveyManager().showSurveys(home); // already showing
        assertNull(shadowOf(app).getNextStartedActivity());

        // an offer on the page calls Android.reportClick('{campaignId, trackingUrl}')
        AppWallActivity bridge = (AppWallActivity) web.getJavascriptInterface("Android");
        bridge.reportClick("{\"campaignId\":\"wall-2\"}"); // no tracking URL: ignored
        bridge.reportClick("{\"campaignId\":\"wall-1\",\"trackingUrl\":\"https://adnetwork.example/go/wall-1\"}");
        // The tracking URL is loaded asynchronously, so the test waits until the loaded URL moves
        // off the offer page before checking it.
        idleUntil(() -> !page.equals(web.getLastLoadedUrl()));
        assertEquals("https://adnetwork.example/go/wall-1", web.getLastLoadedUrl());
    }

    @Test
    public void videoScreenPostsImpressionFinishAndCanReward() throws Exception {
        initEngine();
        // Every media source reports a 3000 ms duration, so the four-second advance below plays
        // the video past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(app, CampaignVideoActivity.class).putExtra("CampaignAd", "rv-demo");
        CampaignVideoActivity screen = Robolectric.buildActivity(CampaignVideoActivity.class, intent).setup().get();
        // the cached end card waits behind the video, with the impression id filled in
        assertTrue(shadowOf(screen.webView).getLastLoadDataWithBaseURL().data.contains("<p id=\"imp\">imp-video-1</p>"));
        assertEquals(View.INVISIBLE, screen.webView.getVisibility());

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(screen.videoSurface).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the holder's callbacks are fired by hand. Once
        // the surface exists the screen starts playback, and playbackState reads 3.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertEquals(3, screen.playbackState);
        idleUntil(() -> adNetwork().started.contains("imp-video-1"));
        // The impression is sent when playback starts, but the finish is not recorded until the
        // video ends.
        assertFalse(adNetwork().finished.contains("imp-video-1"));

        UiProbe.advance(Duration.ofSeconds(4)); // plays to the end
        // By the time canReward has been requested, the finish must already be recorded, the end
        // card web view replaces the video and playbackState reads 5.
        idleUntil(() -> !adNetwork().matching("GET /api/canReward/imp-video-1").isEmpty());
        assertTrue(adNetwork().finished.contains("imp-video-1"));
        assertEquals(View.VISIBLE, screen.webView.getVisibility());
        assertEquals(5, screen.playbackState);

        // the end card's replay restarts the video, after the end and after close alike
        shadowOf(screen.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT); // a call in a wrong state throws
        // The first round replays from the ended state and the second from the state
        // onCloseClicked leaves, and each must bring the player back to playing.
        for (int round = 0; round < 2; round++) {
            screen.replay();
            // The replay's work goes through the main looper, so it is idled before checking the
            // player.
            UiProbe.idle();
            assertTrue(screen.player.isPlaying());
            assertEquals(3, screen.playbackState);
            screen.onCloseClicked();
            assertEquals(5, screen.playbackState);
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeVideoOnALandscapeScreenKeepsItsRatio() throws Exception {
        initEngine();
        Intent intent = new Intent(app, CampaignVideoActivity.class).putExtra("CampaignAd", "rv-demo");
        CampaignVideoActivity screen = Robolectric.buildActivity(CampaignVideoActivity.class, intent).setup().get();
        // A fresh player is put in place so its shadow's video size can be set through reflection
        // before resizing.
        screen.player = new MediaPlayer();
        ReflectionHelpers.setField(shadowOf(screen.player), "videoWidth", 1600);
        ReflectionHelpers.setField(shadowOf(screen.player), "videoHeight", 900);
        screen.resizeVideoSurface();
        int width = screen.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(width, screen.videoSurface.getLayoutParams().width);
        // A 1600x900 video fills the landscape width and keeps its 16:9 ratio, so a
        // 1920-pixel-wide screen would get a height of 1920*9/16 = 1080.
        assertEquals(width * 9 / 16, screen.videoSurface.getLayoutParams().height);
    }

    @Test
    public void playableScreenShowsTheCachedCampaignAndPostsClickAndFinish() throws Exception {
        initEngine();
        // Robolectric runs the progress ring's animation to its end by moving the clock on, past the 5 s countdown
        ValueAnimator.setDurationScale(0);
        Intent intent = new Intent(app, CampaignPlayableActivity.class).putExtra("CampaignAd", "pl-demo");
        CampaignPlayableActivity screen = Robolectric.buildActivity(CampaignPlayableActivity.class, intent).setup().get();
        // The playable's files are expected unpacked in the web cache under playzip-demo-1, and
        // the screen loads their index.html as a file URL.
        File index = new File(new File(AppUtils.getWebCacheDir(), "playzip-demo-1"), "index.html");
        assertEquals("file://" + index.getPath(), shadowOf(screen.webView).getLastLoadedUrl());
        assertFalse(screen.webView.getSettings().getAllowUniversalAccessFromFileURLs()); // its files are all in its folder
        assertEquals(View.GONE, screen.closeButton.getVisibility()); // behind the countdown
        idleUntil(() -> adNetwork().started.contains("imp-playzip-1"));

        screen.reportClick(); // the page's Android.reportClick()
        // A click is recorded at the server, loads the campaign's tracking URL in the web view and
        // starts a store intent for result. The first two happen off the main thread, so the test
        // waits for both.
        idleUntil(() -> adNetwork().clicked.contains("imp-playzip-1")
                && "https://sdk.adnetwork.example/track/cmp-playzip-1".equals(shadowOf(screen.webView).getLastLoadedUrl()));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.stargame",
                shadowOf(screen).getNextStartedActivityForResult().intent.getDataString());

        screen.reportFinished(); // the page's Android.reportFinished()
        // As with the video, the canReward request comes with a recorded finish, and the close
        // button appears once the finish is reported.
        idleUntil(() -> !adNetwork().matching("GET /api/canReward/imp-playzip-1").isEmpty());
        assertTrue(adNetwork().finished.contains("imp-playzip-1"));
        assertEquals(View.VISIBLE, screen.closeButton.getVisibility());
    }

    @Test
    public void preCacheAlarmReloadsReadyVideoPlacementsThenCancelsItself() throws Exception {
        initEngine();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertNull(alarms.peekNextScheduledAlarm()); // every caching succeeded

        Ad.getPlacement("no-such-placement").loadAds(1); // a failed caching starts the hourly alarm
        idleUntil(() -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        // The alarm's saved intent targets CampaignAlarmReceiver. The test reuses that intent to
        // fire the receiver by hand instead of moving the clock an hour.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(CampaignAlarmReceiver.class.getName(), fire.getComponent().getClassName());

        Ad video = Ad.getPlacement("rv-demo");
        video.setActive(true); // its campaign was shown, so its cache is ready for more; pl-demo's is not
        new CampaignAlarmReceiver().onReceive(app, fire);
        // Only the active rv-demo reloads, which raises its requests from the one made at init to
        // two. Loading turning false means the reload is complete.
        idleUntil(() -> campaignRequests("rv-demo") == 2 && !video.loading);
        assertEquals(1, campaignRequests("pl-demo"));

        CampaignCache.enabled = false; // runs 2 to 6 only count
        // Together with the first run, this makes six runs, and the alarm is still scheduled after
        // them.
        for (int run = 2; run <= 6; run++) new CampaignAlarmReceiver().onReceive(app, fire);
        assertNotNull(alarms.peekNextScheduledAlarm());
        new CampaignAlarmReceiver().onReceive(app, fire); // the seventh cancels
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(CampaignAlarmReceiver.timerStarted);
        // With caching disabled, runs two to seven made no further rv-demo requests.
        assertEquals(2, campaignRequests("rv-demo"));
    }
}
