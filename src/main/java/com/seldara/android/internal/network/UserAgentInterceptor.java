package com.seldara.android.internal.network;

import android.content.Context;
import android.webkit.WebSettings;

import com.seldara.android.internal.MemoCache;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Rewrites requests aimed at the client's base URL by adding the device query parameters and a
 * User-Agent header. Every other URL passes through unchanged.
 */
public class UserAgentInterceptor implements Interceptor {
  public final AdApiClient client;
  public final MemoCache<String, Context> userAgentCache;

  public UserAgentInterceptor(AdApiClient client) {
    this.client = client;
    // The WebView default user agent is used. If fetching it throws, the JVM's http.agent property
    // is used instead.
    this.userAgentCache = new MemoCache<>((context) -> {
      try {
        return WebSettings.getDefaultUserAgent(context);
      } catch (Exception error) {
        return System.getProperty("http.agent");
      }
    });
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request original = chain.request();
    HttpUrl url = original.url();
    // This is a plain string prefix match, so a request URL that differs from baseUrl in form, for
    // example by case or port, is passed through unchanged.
    if (!url.toString().startsWith(AdApiClient.getBaseUrl(client))) {
      return chain.proceed(original);
    }

    HttpUrl.Builder urlWithParams = AdApiClient.appendParams(client, url.newBuilder());

    // header replaces any User-Agent already set on the request.
    Request request = chain.request().newBuilder().url(urlWithParams.build())
        .header("User-Agent", userAgentCache.get(AdApiClient.getContext(client))).build();

    return chain.proceed(request);
  }
}
