/*
 * Each event method logs the ad's cid, then, if a client is set, enqueues the matching API call
 * with a callback that discards both success and failure, so nothing is retried.
 */
package com.seldara.android.internal;

import android.util.Log;

import com.seldara.android.internal.data.CacheItem;
import com.seldara.android.internal.network.AdApiClient;
import com.seldara.android.internal.network.ApiService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reports video ad events to the server. Until the SDK entry sets the client, events are only
 * logged.
 */
public final class EventTracker {

  /** One background thread for the SDK's blocking work. */
  public static final ExecutorService executor = Executors.newSingleThreadExecutor();

  private static final EventTracker INSTANCE = new EventTracker();

  /**
   * Does nothing with either outcome, so a failed report leaves no trace beyond the earlier log
   * line.
   */
  private static final Callback<Void> IGNORE = new Callback<Void>() {
    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
    }
  };

  /**
   * Volatile, so a client set on one thread is seen by tracking calls made on another; it may stay
   * null.
   */
  public volatile AdApiClient client;

  public static EventTracker get() {
    return INSTANCE;
  }

  private ApiService api(String event, CacheItem ad) {
    // Reads the field once, so the log note and the returned API come from the same client even if
    // the field changes meanwhile.
    AdApiClient current = client;
    // The log always names the event and cid, and adds a note when the event will not be sent.
    Log.d("Seldara", event + " cid=" + ad.cid + (current == null ? " (not sent, no client)" : ""));
    return current == null ? null : current.getApi();
  }

  public void onVideoStarted(CacheItem ad) {
    ApiService api = api("videoplay", ad);
    if (api != null) api.trackVideoPlay(ad.cid).enqueue(IGNORE);
  }

  public void onVideoEnded(CacheItem ad) {
    ApiService api = api("videocomplete", ad);
    if (api != null) api.trackVideoComplete(ad.cid).enqueue(IGNORE);
  }

  /** Closing has no endpoint. */
  public void onVideoClosed(CacheItem ad) {
    Log.d("Seldara", "videoclose cid=" + ad.cid);
  }

  public void onClicked(CacheItem ad) {
    ApiService api = api("click", ad);
    if (api != null) api.trackClick(ad.cid).enqueue(IGNORE);
  }
}
