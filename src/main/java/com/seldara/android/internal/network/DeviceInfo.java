package com.seldara.android.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Advertising id and the SDK's own user id. The advertising id lookup blocks, so call these off
 * the UI thread; it runs once.
 */
public final class DeviceInfo {

  private final Context context;
  private boolean looked;
  private AdvertisingIdClient.Info adInfo;

  public DeviceInfo(Context context) {
    this.context = context.getApplicationContext();
  }

  private synchronized AdvertisingIdClient.Info adInfo() {
    if (!looked) {
      looked = true;
      try {
        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      } catch (Exception e) {
        // No Play services: no advertising id
      }
    }
    return adInfo;
  }

  public boolean isTrackingEnabled() {
    AdvertisingIdClient.Info info = adInfo();
    return info != null && info.getId() != null && !info.isLimitAdTrackingEnabled();
  }

  public String getAdvertisingId() {
    AdvertisingIdClient.Info info = adInfo();
    return info == null ? null : info.getId();
  }

  /** A random id made on first use and kept in the SDK's preferences. */
  public synchronized String getUserId() {
    SharedPreferences prefs = context.getSharedPreferences("com.seldara.android", Context.MODE_PRIVATE);
    String id = prefs.getString("uid", null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString("uid", id).apply();
    }
    return id;
  }
}
