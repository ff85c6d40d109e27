/*
 * Waits for the first global layout in which the progress bar has a nonzero width and height. It
 * then unregisters itself and asks the activity to start the progress. Earlier layouts that still
 * report a zero size are ignored.
 */
package com.seldara.android.internal;

import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

/**
 * Starts the progress once the progress view has a size.
 */
public final class LayoutWaiter implements ViewTreeObserver.OnGlobalLayoutListener {

  private final VideoPlayerActivity activity;

  public LayoutWaiter(VideoPlayerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onGlobalLayout() {
    ProgressBar progress = VideoPlayerActivity.getProgress(activity);
    if (progress.getWidth() != 0 && progress.getHeight() != 0) {
      progress.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      VideoPlayerActivity.startProgress(activity);
    }
  }
}
