/*
 * Shows a screen built in code, with the ad title and two buttons, and takes its ad from the
 * intent extra that start puts in.
 */
package com.seldara.android.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldara.android.internal.data.VideoAd;

/**
 * Shown after the video: the call to action reports a click and opens the ad's link; close
 * finishes.
 */
public final class EndCardActivity extends AdActivity {

  public VideoAd video;

  public static void start(Context context, VideoAd video) {
    Intent intent = new Intent(context, EndCardActivity.class);
    intent.putExtra("video", video);
    // A context that is not an activity has no task to join, so Android requires
    // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // start must have put the video extra; without it video is null and reading the title fails.
    video = getIntent().getParcelableExtra("video");

    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    TextView title = new TextView(this);
    title.setText(video.ad.title);
    layout.addView(title);
    Button open = new Button(this);
    open.setText("Open");
    open.setOnClickListener(v -> onOpenClicked());
    layout.addView(open);
    Button close = new Button(this);
    close.setText("Close");
    close.setOnClickListener(v -> finish());
    layout.addView(close);
    setContentView(layout);
  }

  private void onOpenClicked() {
    // The click is reported before the link opens, and it goes through EventTracker, so it is only
    // logged when no client is set yet.
    EventTracker.get().onClicked(video.ad);
    // With no click URL the click is still reported and the screen still closes; only the browser
    // step is skipped.
    if (video.ad.clickUrl != null) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.ad.clickUrl)));
    }
    finish();
  }
}
