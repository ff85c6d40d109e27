/*
 * Plays a downloaded video ad full screen, then opens an end card when the video finishes or is
 * skipped. start packs the ad into an intent, and onCreate reads it back, wires the video view's
 * callbacks, and finishes at once if the ad has no file. savedPosition carries the playback
 * position across pause, resume and saved state. onResume seeks to it, schedules the exit button
 * on the main-thread handler and starts the progress ticks, and onPause records the position and
 * drops everything posted on that handler. The skip button comes from a config check on a
 * background executor and is added back on the UI thread.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldara.android.R;
import com.seldara.android.internal.data.VideoAd;

public final class VideoPlayerActivity extends AdActivity {

  public final Handler handler;

  public VideoAd video;
  public VideoView videoView;
  public ProgressBar progress;
  public TextView time;
  public View exit;
  public int savedPosition;

  public VideoPlayerActivity() {
    handler = new Handler(Looper.getMainLooper());
  }

  /** Starts the video player for the given video. */
  public static void start(Context context, VideoAd video) {
    Intent intent = new Intent(context, VideoPlayerActivity.class);
    intent.putExtra("video", video);

    // A context that is not an Activity, such as the application context, can only start an
    // activity with FLAG_ACTIVITY_NEW_TASK, and Android throws without it.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    context.startActivity(intent);
  }

  public static ProgressBar getProgress(VideoPlayerActivity activity) {
    return activity.progress;
  }

  /**
   * startProgress is private, so this static wrapper gives code outside the class a way to restart
   * the ticks.
   */
  public static void startProgress(VideoPlayerActivity activity) {
    activity.startProgress();
  }

  public static VideoView getVideoView(VideoPlayerActivity activity) {
    return activity.videoView;
  }

  public static TextView getTimeText(VideoPlayerActivity activity) {
    return activity.time;
  }

  public static Handler getHandler(VideoPlayerActivity activity) {
    return activity.handler;
  }

  /**
   * Back presses are swallowed, so the ways out are the exit button, the skip button, or the video
   * completing.
   */
  @Override
  public void onBackPressed() {
    // Intentionally ignored
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Sticky immersive mode hides the status and navigation bars, and they come back only briefly
    // when the user swipes from an edge.
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    setContentView(R.layout.com_seldara_activity_video_player);

    // Exit button
    exit = findViewById(R.id.exit_button);
    // The button stays hidden until the exit delay set up in onResume has passed.
    exit.setVisibility(View.INVISIBLE);
    exit.setOnClickListener(v -> onExitClicked(v));

    // Initialize video
    video = getIntent().getParcelableExtra("video");
    // Calling finish inside onCreate makes Android go straight to onDestroy, so onResume and
    // onPause, which use videoView, never run while it is unset.
    if (video.hasFile()) {
      time = findViewById(R.id.duration_text);
      progress = findViewById(R.id.progress);
      videoView = findViewById(R.id.video);
      videoView.setVideoURI(Uri.fromFile(video.file));
      videoView.setOnPreparedListener(player -> onVideoPrepared(player));
      videoView.setOnCompletionListener(player -> onVideoCompleted(player));

      // Checks the config in the background and adds the skip button if enabled
      EventTracker.executor.submit(() -> showSkipButtonIfNeeded());
    } else {
      finish();
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onStart and before onResume, so the restored value is the one onResume seeks
    // to. The default of 0 means playback restarts and a new start event is sent.
    savedPosition = savedInstanceState.getInt("position", 0);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // onPause has already stored the current position in savedPosition before Android asks for
    // saved state.
    outState.putInt("position", savedPosition);
  }

  @Override
  public void onPause() {
    // The position is read before pausing, so a later resume picks up where playback stopped.
    savedPosition = videoView.getCurrentPosition();
    super.onPause();
    videoView.pause();
    // This also cancels a pending showExitButton, which onResume schedules again with the
    // remaining delay.
    cancelCallbacks();
  }

  @Override
  public void onResume() {
    int position = savedPosition;
    // A start event is sent only from position 0, so resuming partway through does not report the
    // video as started again.
    if (position == 0) {
      EventTracker.get().onVideoStarted(video.ad);
    }
    videoView.seekTo(position);

    super.onResume();

    // exitDelay is in seconds. A negative value never shows the exit button. For example,
    // exitDelay 5 at position 2000 ms posts the button after 3000 ms, while position 6000 ms shows
    // it at once.
    int duration = video.ad.exitDelay * 1000;
    if (duration >= 0) {
      int realDuration = duration - position;
      if (realDuration > 0) {
        handler.postDelayed(() -> showExitButton(), realDuration);
      } else {
        exit.setVisibility(View.VISIBLE);
      }
    }

    videoView.start();
    startProgress();
  }

  private void cancelCallbacks() {
    handler.removeCallbacksAndMessages(null);
  }

  private void showExitButton() {
    boolean rtl =
        getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    exit.startAnimation(AnimationUtils.makeInAnimation(this, rtl));
    exit.setVisibility(View.VISIBLE);
  }

  private void showSkipButtonIfNeeded() {
    // This runs on the executor thread, so the view work is handed to the UI thread.
    if (AdConfig.get(this).skipEnabled) {
      runOnUiThread(() -> {
        addSkipButton();
      });
    }
  }

  private void addSkipButton() {
    ViewGroup group = findViewById(R.id.content);
    // Inflating with the parent but without attaching lets the group's layout params apply, and
    // addView then attaches the button once.
    View skip = getLayoutInflater().inflate(R.layout.com_seldara_skip_button, group, false);
    skip.setOnClickListener(v -> onSkipClicked(v));
    group.addView(skip);
  }

  private void startProgress() {
    // The tick interval spreads the video duration over the progress bar's diagonal times pi,
    // with a minimum of 16 ms.

    if (progress.getWidth() == 0 || progress.getHeight() == 0) {
      // Wait until progress has been given width/height for calculations
      ViewTreeObserver observer = progress.getViewTreeObserver();
      // The listener is given this activity, so the tick calculation can run again once the bar
      // has been measured.
      observer.addOnGlobalLayoutListener(new LayoutWaiter(this));
    } else {
      // Calculate number of milliseconds per tick
      double w = progress.getWidth();
      double h = progress.getHeight();
      double diagonal = Math.hypot(w, h);
      // For example, a 300x4 px bar gives diagonal ≈ 300.03, so about 942 ticks. A 30000 ms
      // video then ticks every 31 ms.
      int operations = (int) (diagonal * Math.PI);
      // While the duration is still unknown, VideoView returns -1. The delay is then negative, and
      // the 16 ms floor catches it. With both sides at least 1 px, operations is at least 4, so
      // the division never divides by zero.
      int duration = videoView.getDuration();
      int delay = duration / operations;

      int minDelay = 16;
      if (delay < minDelay) {
        delay = minDelay;
      }

      new ProgressTicker(this, delay).run();
    }
  }

  private void onVideoPrepared(MediaPlayer player) {
    // The bar's maximum is the duration in milliseconds, which matches the unit of the video
    // positions.
    progress.setMax(player.getDuration());
  }

  private void onVideoCompleted(MediaPlayer player) {
    openEndCard();
  }

  private void onExitClicked(View v) {
    closeOnExit();
  }

  private void onSkipClicked(View v) {
    openEndCard();
  }

  /**
   * Completion and the skip button both come here, so a skipped video is also reported as ended
   * before the end card opens.
   */
  private void openEndCard() {
    EventTracker.get().onVideoEnded(video.ad);
    EndCardActivity.start(this, video);
    finish();
  }

  /**
   * Exiting stops playback and reports a close instead of an end, and no end card is shown.
   */
  private void closeOnExit() {
    videoView.stopPlayback();
    finish();
    reportClosed();
  }

  private void reportClosed() {
    EventTracker.get().onVideoClosed(video.ad);
  }
}
