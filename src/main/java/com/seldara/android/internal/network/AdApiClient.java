/*
 * Builds the HTTP service for the ad backend and the query parameters that describe the device and
 * app. getApi creates the service lazily, only once. Its OkHttp client carries a
 * UserAgentInterceptor that calls back into appendParams and getContext, so each request under
 * baseUrl gets the device parameters. extraParams is replaced as a whole map under the object lock
 * and read without locking through the volatile field. buildWallUrl applies the same parameters to
 * a URL built directly.
 */
package com.seldara.android.internal.network;

import android.content.Context;
import android.os.Build;

import com.seldara.android.internal.AdConfig;
import com.seldara.android.internal.AppInfo;
import com.seldara.android.internal.data.Data;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public final class AdApiClient {

  public final Context context;
  public final DeviceInfo deviceInfo;

  public volatile Map<String, String> extraParams;
  public volatile ApiService api;


  public final String baseUrl;

  public AdApiClient(Context context, String baseUrl) {
    // Only the application context is kept, and it lives as long as the process.
    this.context = context.getApplicationContext();
    this.baseUrl = baseUrl;
    this.deviceInfo = new DeviceInfo(context);
  }

  public static String getBaseUrl(AdApiClient client) {
    return client.baseUrl;
  }

  /**
   * addDeviceParams is private, so the interceptor reaches it through this static bridge.
   */
  public static HttpUrl.Builder appendParams(AdApiClient client, HttpUrl.Builder builder) {
    return client.addDeviceParams(builder);
  }

  public static Context getContext(AdApiClient client) {
    return client.context;
  }

  public void sendPing(String url) {
    // Fire-and-forget: both the response and any failure are discarded.
    getApi().fetchUrl(url).enqueue(new NoOpCallback(this));
  }

  public ApiService getApi() {
    // Double-checked locking. The second check inside the lock stops two threads from both
    // building the service, and volatile makes sure other threads see a fully built instance.
    if (api == null) {
      synchronized (this) {
        if (api == null) {
          OkHttpClient.Builder builder = new OkHttpClient.Builder()
              .connectTimeout(30, TimeUnit.SECONDS)
              .readTimeout(30, TimeUnit.SECONDS)
              .writeTimeout(15, TimeUnit.SECONDS)
              .addInterceptor(new UserAgentInterceptor(this));

          // Retrofit requires baseUrl to end in "/". Relative endpoints such as "click" resolve
          // against it.
          api = new Retrofit.Builder()
              .baseUrl(baseUrl)
              .addConverterFactory(MoshiConverterFactory.create(Data.getMoshi()))
              .client(builder.build())
              .build()
              .create(ApiService.class);
        }
      }
    }

    return api;
  }

  /** Adds extra query parameters sent with each request. */
  public synchronized void addParams(Map<String, String> params) {
    // Merges into a copy of the existing map, overwriting values for keys already present, so a
    // request reading the old map is not changed under it.
    if (extraParams != null) {
      Map<String, String> merged = new HashMap<>(extraParams);
      merged.putAll(params);
      extraParams = merged;
    } else {
      // On the first call there is no map to merge into, so the params are copied as they are.
      // synchronized is reentrant, so calling the other locked method is allowed.
      replaceParams(params);
    }
  }

  /** Replaces the extra query parameters sent with each request. */
  public synchronized void replaceParams(Map<String, String> params) {
    // Copying keeps later changes to the caller's map from reaching requests.
    extraParams = new HashMap<>(params);
  }

  public String buildWallUrl(String salt) {
    // baseUrl must be a valid http or https URL, because HttpUrl.parse returns null for anything
    // else.
    return addDeviceParams(HttpUrl.parse(baseUrl).newBuilder()
        .addPathSegment("wall")
        .setQueryParameter("salt", salt)
        .setQueryParameter("location", "sdk"))
        .toString();
  }

  private HttpUrl.Builder addDeviceParams(HttpUrl.Builder builder) {
    AdConfig app = AdConfig.get(context);
    AppInfo info = AppInfo.get(context);
    // The flag is read once, so the gaid and ad_tracking_enabled parameters always agree.
    boolean trackingAllowed = deviceInfo.isTrackingEnabled();

    // Device info
    if (trackingAllowed) {
      builder.setQueryParameter("gaid", deviceInfo.getAdvertisingId());
    }
    builder.setQueryParameter("ad_tracking_enabled", Boolean.toString(trackingAllowed));
    // The app and device values below are read again from AdConfig and AppInfo for each URL, not
    // cached here.
    builder.setQueryParameter("seldara_uid", deviceInfo.getUserId());

    // Application information
    builder.setQueryParameter("appid", Integer.toString(app.appId))
        .setQueryParameter("platform", "Android")
        .setQueryParameter("sdk_type", "Android")
        .setQueryParameter("osversion", Build.VERSION.RELEASE)
        .setQueryParameter("device", Build.MODEL)
        .setQueryParameter("devicename", info.getDeviceName())
        .setQueryParameter("sdkversion", "1.6.0")
        .setQueryParameter("pkd_id", info.packageName)
        .setQueryParameter("pkg_rev", info.packageRevision)
        .setQueryParameter("app_version", info.appVersion)
        .setQueryParameter("display_w", Integer.toString(info.displayWidth))
        .setQueryParameter("display_h", Integer.toString(info.displayHeight))
        .setQueryParameter("display_d", Float.toString(info.displayDensity))
        .setQueryParameter("language_code", Locale.getDefault().getISO3Language())
        .setQueryParameter("timezone", info.getTimezone())
        .setQueryParameter("carrier_name", info.getCarrierName());

    // Include extra parameters
    Map<String, String> params = extraParams;
    // Read once into a local, so a concurrent addParams or replaceParams cannot swap the map mid-loop.
    // setQueryParameter lets extra parameters override the device ones set above.
    if (params != null) {
      // A key such as salt or location in extraParams also replaces the value that buildWallUrl
      // set.
      for (Map.Entry<String, String> entry : params.entrySet()) {
        builder.setQueryParameter(entry.getKey(), entry.getValue());
      }
    }

    // The same builder passed in is returned, now changed.
    return builder;
  }
}
