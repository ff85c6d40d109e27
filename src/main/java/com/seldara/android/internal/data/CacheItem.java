package com.seldara.android.internal.data;

import com.squareup.moshi.Json;

/**
 * A video ad as the cache endpoint lists it. exitDelay is in seconds; a negative one never shows
 * the exit button.
 */
public final class CacheItem {

  @Json(name = "cid") public long cid;
  @Json(name = "exit_delay") public int exitDelay;
  @Json(name = "video_url") public String videoUrl;
  @Json(name = "click_url") public String clickUrl;
  @Json(name = "title") public String title;
}
