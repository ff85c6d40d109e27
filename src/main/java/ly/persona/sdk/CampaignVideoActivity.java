/*
 * Plays a video campaign full screen with MediaPlayer on a SurfaceView, then shows the inherited
 * web view as an end card after the video completes or is skipped. playbackState tracks the player
 * through idle, playing, paused and completed, and back, pause, resume, skip and replay each check
 * it. ProgressTask polls the player every 250 ms, and updateCountdown sets the close button, text
 * and ring from the playback position. Media errors rebuild the player at the last paused
 * position. Most caught failures are posted to the API client and logged on the campaign.
 */
package ly.persona.sdk;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.jalvitro.steampowers.R;
import ad.engine.SdkLog;
import ad.engine.SdkContext;
import ad.engine.VideoSurfaceCallback;

import ad.engine.ErrorResult;

public class CampaignVideoActivity extends CampaignPlayableActivity {

    public SurfaceHolder surfaceHolder;
    // 1 = idle, 3 = playing, 4 = paused, 5 = completed
    public int playbackState;
    public SurfaceView videoSurface;
    public MediaPlayer player;
    public boolean soundOn = true;
    /**
     * Position in ms saved by onPause. The error listener seeks a rebuilt player back to it, so
     * before any pause it is 0.
     */
    public int pausedPosition;
    public ImageView soundButton;
    public RelativeLayout videoContainer;

    @Override
    public void onBackPressed() {
        // While playing or paused with close showing, back skips to the end card; after completion
        // it closes the activity; in any other case, such as idle or close still hidden, it is
        // ignored.
        if (closeButton.getVisibility() == View.VISIBLE && (playbackState == 3 ||
                playbackState == 4)) {
            onCloseClicked();
        } else if (playbackState == 5) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A new configuration can change the window's size and orientation, so the surface is
        // refitted.
        resizeVideoSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                // The position is read after pausing, so a rebuild after an error restarts from
                // here.
                pausedPosition = player.getCurrentPosition();
                SdkLog.debug("onPause pausedTime: " + pausedPosition);

                // State 4 is what onResume checks before restarting playback.
                playbackState = 4;
            }
        } catch (Throwable e) {
            SdkContext.getInstance().apiClient.postError(e, "Error on media player pausing");

            getCampaign().logError(new ErrorResult(2, e));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a pause made by onPause is undone; a completed or idle player is left alone.
        if (player != null && playbackState == 4) {
            try {
                resumePlayback();
            } catch (Throwable e) {
                SdkContext.getInstance().apiClient.postError(e, "Error on media player resuming");

                getCampaign().logError(new ErrorResult(2, e));
            }
        }
    }

    @Override
    public void onCloseClicked() {
        // Acts only while playing. It sets state 5 and reports finished itself, since a paused
        // player gives no completion event.
        if (player != null && player.isPlaying()) {
            // Paused, not stopped, so a replay from the end card can start it again.
            player.pause();
            SdkLog.debug("SKIP!  state =" + playbackState);
            videoContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            playbackState = 5;
            reportFinished();
        }
    }

    @Override
    @JavascriptInterface
    public void replay() {
        // JavaScript bridge calls arrive off the UI thread, so the replay is handed to
        // messageHandler, which was created with the activity on the main thread.
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        // Unlike the parent, no countdown is stopped here; updateCountdown handles the close
        // button for video.
        getCampaign().onAdFinished(getCampaign().getCampaignId());
    }

    public void resumePlayback() {
        // Shows the video and hides the end card before restarting. State 3 lets back and skip
        // act, and a new ProgressTask resumes the ticks, since the last one ended when playback
        // paused.
        videoContainer.setVisibility(View.VISIBLE);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }

        if (player != null) {
            player.start();
            playbackState = 3;

            startProgressTask();
            SdkLog.debug("onResume pausedTime: " + pausedPosition);
            updateCountdown();
        }
    }

    public MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            refreshVideoSize(CampaignVideoActivity.this);
        }
    };

    public MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int type, int detailedType) {
            try {
                SdkLog.debug(String.format("Media player Type(%s%s)", type, detailedType));
                // The failed player is released and a new one is built on the same surface, with
                // the completion and error listeners attached again.
                player.release();
                SdkLog.debug("media player " + mediaPlayer);
                videoContainer.setVisibility(View.VISIBLE);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }
                player = createPlayer(surfaceHolder);
                // createPlayer can return null, as MediaPlayer.create does on failure; then the
                // container shows with no playback.
                if (player != null) {
                    player.setOnCompletionListener(completionListener);
                    player.setOnErrorListener(errorListener);
                    player.start();
                    // Resumes at the last position saved by onPause, or at 0 if there was none.
                    player.seekTo(pausedPosition);
                    playbackState = 3;

                    startProgressTask();
                    SdkLog.debug("Resuming media player at:" + pausedPosition);
                    updateCountdown();
                }
            } catch (Throwable e) {
                SdkContext.getInstance().apiClient.postError(e, "Error with media player");

                getCampaign().logError(new ErrorResult(2, e));
            }

            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };

    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            SdkLog.debug("Completion!  state =" + playbackState);
            videoContainer.setVisibility(View.GONE);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }

            // The report is skipped when the state is already 5, the state onCloseClicked leaves
            // after its own report.
            if (playbackState != 5) {
                reportFinished();
            }
            playbackState = 5;
        }
    };
    public View.OnClickListener soundToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only a playing video can be muted or unmuted, and taps while paused or idle do
            // nothing. Volume is 0 or full on both channels, and the icon follows.
            if (player != null && player.isPlaying()) {
                if (soundOn) {
                    player.setVolume(0, 0);
                    soundOn = false;
                    soundButton.setImageResource(R.drawable.sound_off);
                } else {
                    player.setVolume(1.0f, 1.0f);
                    soundOn = true;
                    soundButton.setImageResource(R.drawable.sound_on);
                }
            }
        }
    };

    @Override
    public void addContent(RelativeLayout rootLayout, Bundle savedInstanceState) {
        // Button sizes must be known before the sound button and close overlay are built.
        computeButtonSize();
        playbackState = 1;

        videoContainer = new RelativeLayout(getApplicationContext());
        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        videoContainer.setLayoutParams(videoContainerParams);

        videoSurface = new SurfaceView(getApplicationContext());
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(videoSurface, videoParams);

        soundButton = new ImageView(getApplicationContext());
        RelativeLayout.LayoutParams soundParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        soundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The sound button sits bottom right, 20 px in from the edges, at the close button's size.
        soundParams.setMargins(0, 0, 20, 20);
        soundButton.setImageResource(R.drawable.sound_on);
        soundButton.setOnClickListener(soundToggleListener);
        videoContainer.addView(soundButton, soundParams);

        // The close overlay goes inside the video container, so it hides and shows with the video
        // instead of covering the end card.
        addCloseButton(videoContainer);
        setCloseVisible(false);
        rootLayout.addView(videoContainer);

        // The web view is added after the container, so it sits above it, but it starts invisible
        // until the end card is needed.
        setupWebView(rootLayout);
        videoSurface.getHolder().addCallback(new VideoSurfaceCallback(this));

        getCampaign().reload();
    }

    @Override
    public void setupWebView(RelativeLayout rootLayout) {
        super.setupWebView(rootLayout);
        // INVISIBLE rather than GONE keeps the web view laid out at full size while hidden.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void reloadAd() {
        loadAdData();
    }

    public MediaPlayer createPlayer(SurfaceHolder holder) {
        // The player is built already prepared for the campaign's ad URI on the given surface.
        return MediaPlayer.create(this, getCampaign().getAdUri(), holder);
    }

    // Handles ugly mediaplayer size changes
    public static void refreshVideoSize(final CampaignVideoActivity activity) {
        activity.resizeVideoSurface();
    }

    public static void tickCountdown(final CampaignVideoActivity activity) {
        activity.updateCountdown();
    }

    /**
     * For a campaign that is not rewarded, close appears once 5 s have played; at 3 s the text
     * shows 2. Otherwise the text counts whole seconds to the end; a 30 s video at 12 s shows 18.
     * Seconds are truncated, so 4.9 s counts as 4.
     */
    public final void updateCountdown() {
        // Nothing changes while paused or stopped.
        if (player.isPlaying()) {
            int durationSec = player.getDuration() / 1000;
            int currentSec = player.getCurrentPosition() / 1000;
            int closeDelaySec = 5;

            if (getCampaign().isNotRewarded()) {
                // The close button is toggled only when its state must change. After a replay
                // seeks back to the start, the position drops below 5 s and close hides again.
                if (currentSec >= closeDelaySec && closeButton.getVisibility() == View.GONE) {
                    setCloseVisible(true);
                    countdownText.setVisibility(View.GONE);
                } else if (currentSec < closeDelaySec && closeButton.getVisibility() == View.VISIBLE) {
                    setCloseVisible(false);
                    countdownText.setVisibility(View.VISIBLE);
                }

                // Counting down to closeDelaySec
                if (currentSec <= closeDelaySec) {
                    int left = closeDelaySec - currentSec;
                    countdownText.setText(String.valueOf(left));
                    progressRing.setProgress(left);
                }
            } else {
                // Counting down to the end of video
                int left = durationSec - currentSec;
                countdownText.setText(String.valueOf(left));
                progressRing.setProgress(progressRing.getMaxProgress() - player.getCurrentPosition());
            }
        }
    }

    public final void resizeVideoSurface() {
        if (player == null) {
            return;
        }

        int windowWidth  = getWindowManager().getDefaultDisplay().getWidth(),
                windowHeight = getWindowManager().getDefaultDisplay().getHeight();
        float windowRatio = windowWidth / (float) windowHeight;

        int videoWidth = player.getVideoWidth(),
                videoHeight = player.getVideoHeight();
        float videoRatio  = videoWidth / (float) videoHeight;

        // Activity Orientation Portrait(1)/Landscape(2)
        int orientation   = getResources().getConfiguration().orientation;

        // Video Orientation Portrait(1)/Landscape(2) (different from Activity Orientation)
        int videoOrientation  = (videoHeight > videoWidth) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

        // Size of VideoSurface (SurfaceView) to set according to Video Orientation
        ViewGroup.LayoutParams videoSurfaceParams = videoSurface.getLayoutParams();

        // If device's orientation and video's orientation matched
        if (orientation == videoOrientation) {

            // If video's orientation is Portrait(1). Otherwise, it is Landscape(2).
            if (videoOrientation == Configuration.ORIENTATION_PORTRAIT) {
                // Matching portrait: the surface takes the full window height and a width from the
                // window ratio, which equals the window width; a 1080x1920 window gives 1080x1920.
                videoSurfaceParams.height = windowHeight;
                videoSurfaceParams.width = (int) (windowRatio * videoSurfaceParams.height);
            } else {
                // Matching landscape: full width, with height from the video ratio. A 1920x1080
                // window with 1280x720 video (ratio 1.78) gives 1920x1080.
                videoSurfaceParams.width = windowWidth;
                videoSurfaceParams.height = (int) (videoSurfaceParams.width / videoRatio);
            }
        } else { // If device's orientation and video's orientation is not match.

            // Orientations differ, so the video is fitted inside the window. A 1080x1920 window
            // with a 1.78 landscape video gets 1080 wide by 607 high; a 1920x1080 window with a
            // 720x1280 video (ratio 0.5625) gets 607 wide by 1080 high.
            if (videoRatio > windowRatio) {
                videoSurfaceParams.width = windowWidth;
                videoSurfaceParams.height = (int) (windowWidth / videoRatio);
            } else {
                videoSurfaceParams.width = (int) (videoRatio * windowHeight);
                videoSurfaceParams.height = windowHeight;
            }
        }

        videoSurface.setLayoutParams(videoSurfaceParams);
    }

    public void startProgressTask() {
        // Each call runs a new polling task; the previous one ends once isPlaying turns false.
        new ProgressTask().execute();
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Any message shows the video over the end card, but playback restarts only from state
            // 5. In any other state the container shows with the player left as it was.
            webView.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            if (player != null && playbackState == 5) {
                try {
                    player.start();
                    // Seeks to 1 ms, the start of the video. updateCountdown then sees a position
                    // under 5 s and hides close again for a campaign that is not rewarded.
                    player.seekTo(1);
                    startProgressTask();
                    playbackState = 3;
                } catch (Throwable e) {
                    SdkContext.getInstance().apiClient.postError(e, "Error with media player");

                    getCampaign().logError(new ErrorResult(2, e));
                }
            }
        }
    };

    public class ProgressTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Close is hidden up front for campaigns that are not rewarded; updateCountdown shows
            // it again at 5 s.
            if (getCampaign().isNotRewarded()) {
                setCloseVisible(false);
            }
            countdownText.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... strings) {
            if (player != null && player.isPlaying()) {
                    try {
                        // Polls four times a second while the player exists, is playing and has
                        // not passed its duration. A pause or completion ends the loop, and an
                        // exception from a released player is caught and ends it too.
                        while (player != null && player.getCurrentPosition() <= player.getDuration() && player.isPlaying()) {
                            // publishProgress hands each poll to the UI thread, where
                            // onProgressUpdate runs.
                            publishProgress();
                            Thread.sleep(250);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
            }

            return null;
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            try {
                // Updates the countdown on the UI thread; a failure is reported but does not stop
                // polling.
                tickCountdown(CampaignVideoActivity.this);
            } catch (Throwable e) {
                SdkContext.getInstance().apiClient.postError(e, "Error with timer of video");
            }
        }
    }
}
