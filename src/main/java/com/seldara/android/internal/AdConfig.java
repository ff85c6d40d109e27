/*
 * Builds one shared settings object on the first get and returns that same object on every later
 * call.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Per-app SDK settings: the app id from the manifest meta-data, the skip flag from the SDK's
 * preferences. Read once.
 */
public final class AdConfig {

  private static AdConfig instance;

  public final int appId;
  public final boolean skipEnabled;

  private AdConfig(Context context) {
    Bundle meta = null;
    try {
      meta = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
    }
    // A missing package or meta-data bundle gives an app id of 0, and Bundle.getInt also returns 0
    // when the key is absent.
    appId = meta == null ? 0 : meta.getInt("com.seldara.android.APP_ID");
    skipEnabled = context.getSharedPreferences("com.seldara.android", Context.MODE_PRIVATE)
        .getBoolean("skip_enabled", false);
  }

  /**
   * Synchronized so that concurrent first calls build only one instance; the context passed on
   * later calls is ignored.
   */
  public static synchronized AdConfig get(Context context) {
    if (instance == null) {
      instance = new AdConfig(context.getApplicationContext());
    }
    return instance;
  }
}
