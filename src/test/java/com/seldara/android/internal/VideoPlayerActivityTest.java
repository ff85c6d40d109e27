/*
 * Drives the SDK's video player under Robolectric. Each test wraps a small file in the cache
 * directory as a VideoAd, opens the player through its static start, and checks the exit button,
 * the remaining-seconds text, the hand-off to EndCardActivity and the events the local server
 * collects. The SDKs are reset before and after every test, so no client or event from one test
 * reaches the next.
 */
package com.seldara.android.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import com.seldara.android.internal.data.CacheItem;
import com.seldara.android.internal.data.VideoAd;
import net.jalvitro.steampowers.TestSupport;
import net.jalvitro.steampowers.UiProbe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import stubs.server.LocalServers;

/** The seldara video player, its exit button, progress and end card, and the events it posts. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt before every test because the second test changes its exit delay and deletes its
     * file.
     */
    private VideoAd video;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshServers();
        TestSupport.resetSdks();
        com.seldara.android.Seldara.get().client(app); // the SDK entry hands its client to the event tracker
        CacheItem ad = new CacheItem(); // as /cache lists the stand-in's ad 101
        ad.cid = 101;
        // Five seconds until the exit button shows, which is exactly how far the first test moves
        // the clock.
        ad.exitDelay = 5;
        ad.title = "Demo Puzzle";
        ad.clickUrl = "market://details?id=com.example.seldara.ad101";
        File file = new File(app.getCacheDir(), "101.mp4");
        // Only the file's existence matters, because the shadow video view plays nothing, and the
        // second test shows that a missing file makes the player finish at once.
        Files.write(file.toPath(), new byte[] {0, 0, 0, 8});
        video = new VideoAd(ad, file);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSdks();
    }

    /**
     * Opens the player the way the app does and builds the recorded intent into an activity. The
     * 10000 ms duration is set on the shadow after create but before start and resume, so progress
     * is measured against a 10 s video.
     */
    private ActivityController<VideoPlayerActivity> start() {
        VideoPlayerActivity.start(app, video);
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(app).getNextStartedActivity()).create();
        shadowOf(c.get().videoView).setDuration(10000);
        return c.start().resume().visible();
    }

    @Test
    public void playerShowsExitAndProgressThenTheEndCardAndPostsItsEvents() throws Exception {
        VideoPlayerActivity player = start().get();
        ShadowVideoView videoView = shadowOf(player.videoView);
        assertEquals(ShadowVideoView.START, videoView.getCurrentVideoState());
        assertEquals(View.INVISIBLE, player.exit.getVisibility());
        UiProbe.advance(Duration.ofSeconds(5)); // the ad's exit delay
        assertEquals(View.VISIBLE, player.exit.getVisibility());

        player.videoView.seekTo(4000);
        // The short advance lets the player update its time text after the seek: 10000 minus 4000
        // ms leaves 6 s.
        UiProbe.advance(Duration.ofMillis(100));
        assertEquals("6", player.time.getText().toString()); // seconds left of 10

        // Calling the completion listener by hand simulates the end of the video, after which the
        // player finishes itself and starts the end card.
        videoView.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        Intent endCardIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(EndCardActivity.class.getName(), endCardIntent.getComponent().getClassName());
        EndCardActivity endCard = Robolectric.buildActivity(EndCardActivity.class, endCardIntent).setup().get();
        // The end card's root layout is the content frame's first child, and its second child is
        // the Open button.
        ViewGroup card = (ViewGroup) ((ViewGroup) endCard.findViewById(android.R.id.content)).getChildAt(0);
        card.getChildAt(1).performClick(); // "Open"
        assertEquals("market://details?id=com.example.seldara.ad101", shadowOf(endCard).getNextStartedActivity().getDataString());
        // The three events are posted off the main thread, so the test waits for all of them and
        // compares them as a set, ignoring their order.
        TestSupport.idleUntil(() -> LocalServers.seldara.events.size() == 3);
        assertEquals(Set.of("videoplay:101", "videocomplete:101", "click:101"), new HashSet<>(LocalServers.seldara.events));
    }

    @Test
    public void exitClosesWithoutEndCardAndMissingFileClosesAtOnce() throws Exception {
        video.ad.exitDelay = 0;
        VideoPlayerActivity player = start().get();
        assertEquals(View.VISIBLE, player.exit.getVisibility()); // no delay left
        player.exit.performClick();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
        TestSupport.idleUntil(() -> LocalServers.seldara.events.size() == 1); // nothing left in flight for the next test

        // With the file gone, the player finishes during create, before it is ever started or
        // shown.
        video.file.delete();
        VideoPlayerActivity.start(app, video);
        assertTrue(Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(app).getNextStartedActivity()).create().get().isFinishing());
    }

    @Test
    public void pingGoesOutOnAClientThatHasMadeNoCallYet() throws Exception {
        // The ping is the first call on a freshly obtained client and must still reach the
        // server's statuscheck path.
        com.seldara.android.Seldara.get().client(app).sendPing("https://seldara.example/statuscheck?ids=101");
        TestSupport.idleUntil(() -> !LocalServers.seldara.matching("GET /statuscheck").isEmpty());
    }
}
