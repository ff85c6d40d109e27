/*
 * Collects package, version and screen values once, into a shared instance bound to the
 * application context; device name, time zone and carrier are read fresh on each call instead.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.TimeZone;

/**
 * The app and device facts sent with each request. Read once.
 */
public final class AppInfo {

  private static AppInfo instance;

  public final Context context;
  public final String packageName;
  public final String packageRevision;
  public final String appVersion;
  public final int displayWidth;
  public final int displayHeight;
  public final float displayDensity;

  private AppInfo(Context context) {
    this.context = context;
    packageName = context.getPackageName();
    PackageInfo info = null;
    try {
      info = context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
    }
    // Without package info both revision and version stay null; versionCode is turned into text,
    // so 42 becomes "42".
    packageRevision = info == null ? null : Integer.toString(info.versionCode);
    appVersion = info == null ? null : info.versionName;
    // Screen size is read at the first get and kept, so a later rotation does not change
    // displayWidth or displayHeight.
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    displayWidth = metrics.widthPixels;
    displayHeight = metrics.heightPixels;
    displayDensity = metrics.density;
  }

  public static synchronized AppInfo get(Context context) {
    if (instance == null) {
      // The application context, rather than the caller's activity, is what the cached instance
      // keeps for its whole life.
      instance = new AppInfo(context.getApplicationContext());
    }
    return instance;
  }

  public String getDeviceName() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  public String getTimezone() {
    return TimeZone.getDefault().getID();
  }

  /**
   * Asks the system each time, so a change of network operator shows on the next call.
   */
  public String getCarrierName() {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Null when no telephony service is returned.
    return telephony == null ? null : telephony.getNetworkOperatorName();
  }
}
