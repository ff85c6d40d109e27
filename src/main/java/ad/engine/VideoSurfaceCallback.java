/*
 * Surface callback for the video activity that attaches the activity's MediaPlayer to the surface
 * and starts playback when the surface first appears. It reads and writes the activity's fields
 * directly: surfaceHolder, player, playbackState, pausedPosition and the progress ring.
 * surfaceCreated branches on playbackState and on whether a player exists, surfaceChanged rebinds
 * the display to the new holder, and surfaceDestroyed detaches it.
 */
package ad.engine;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;

import ly.persona.sdk.CampaignVideoActivity;

public class VideoSurfaceCallback implements SurfaceHolder.Callback {

    public final CampaignVideoActivity activity;

    public VideoSurfaceCallback(CampaignVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The holder is stored first so that a player created later in surfaceCreated, or rebound
        // here, uses the current surface.
        activity.surfaceHolder = holder;
        MediaPlayer player = activity.player;
        if (player != null) {
            player.setDisplay(activity.surfaceHolder);
        }
        SdkLog.debug("surfaceChanged!");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            SdkLog.debug("surfaceCreated");
            activity.surfaceHolder = holder;
            // Playback needs a video URI from the ad; without one the else branch logs code 2 and
            // finishes the activity.
            if (activity.getAd().getAdUri() != null) {
                // State 4 with an existing player only restores its listeners and the screen-on
                // flag; playback is not restarted here.
                if (activity.playbackState == 4 && activity.player != null) {
                    activity.player.setOnCompletionListener(activity.completionListener);
                    activity.player.setOnErrorListener(activity.errorListener);
                    activity.player.setScreenOnWhilePlaying(true);
                } else if (activity.playbackState == 5) {
                    activity.videoContainer.setVisibility(View.GONE);
                    activity.webView.setVisibility(View.VISIBLE);
                } else if (activity.player == null) {
                    activity.player = activity.createPlayer(activity.surfaceHolder);
                    if (activity.player != null) {
                        activity.player.setOnErrorListener(activity.errorListener);
                        activity.player.setOnVideoSizeChangedListener(activity.sizeChangedListener);
                        SdkLog.debug("media player " + activity.player);
                        activity.player.setOnCompletionListener(activity.completionListener);
                        activity.player.start();
                        // start runs before seekTo, so a resumed ad jumps to pausedPosition after
                        // playback begins; with pausedPosition 0, replayAd is also called.
                        activity.player.seekTo(activity.pausedPosition);
                        if (activity.getAd().isNotRewarded()) {
                            // If the ad is not rewarded, the bar runs over 5.0; otherwise it runs
                            // over the duration in milliseconds. Either way it starts full.
                            activity.progressRing.setMaxProgress(5.0F);
                        } else {
                            activity.progressRing.setMaxProgress(activity.player.getDuration());
                        }
                        activity.progressRing.setProgress(activity.progressRing.getMaxProgress());
                        // State 3 is set before startProgressTask runs.
                        activity.playbackState = 3;
                        activity.startProgressTask();
                        if (activity.pausedPosition == 0) {
                            activity.replayAd();
                        }
                    }
                }
            } else {
                activity.getAd().logError(new ErrorResult(2, "video file is missed"));
                activity.finish();
            }

        } catch (Throwable ex) {
            // Any throwable during setup is logged with code 2 and closes the activity.
            activity.getAd().logError(new ErrorResult(2, ex));
            activity.finish();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MediaPlayer player = activity.player;
        if (player != null) {
            player.setDisplay(null);
        }
        SdkLog.debug("surfaceDestroyed");
    }
}
