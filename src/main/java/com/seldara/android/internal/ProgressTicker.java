/*
 * Each run reads the video's current position and puts it on the progress bar. It shows the
 * remaining time in whole seconds, then posts itself again on the activity's handler after delay
 * milliseconds, so one post keeps the ticks repeating.
 */
package com.seldara.android.internal;

import android.widget.VideoView;

/**
 * Moves the progress ring and the remaining seconds along with the video, then reposts itself.
 */
public final class ProgressTicker implements Runnable {

  private final VideoPlayerActivity activity;
  private final int delay;

  public ProgressTicker(VideoPlayerActivity activity, int delay) {
    this.activity = activity;
    this.delay = delay;
  }

  @Override
  public void run() {
    VideoView video = VideoPlayerActivity.getVideoView(activity);
    int position = video.getCurrentPosition();
    VideoPlayerActivity.getProgress(activity).setProgress(position);
    int remaining = Math.max(0, video.getDuration() - position);
    // Rounds up to whole seconds: 1001 ms left gives (1001 + 999) / 1000 = 2, and 0 ms gives 0;
    // the Math.max clamp above keeps a position past the duration from showing a negative count.
    VideoPlayerActivity.getTimeText(activity).setText(Integer.toString((remaining + 999) / 1000));
    VideoPlayerActivity.getHandler(activity).postDelayed(this, delay);
  }
}
