/*
 * Describes one HTTP call as public fields that ApiClient fills before handing it to RestClient:
 * method, path, base URL, headers, JSON body, query params and a type label. toString renders the
 * fields as JSON, which becomes the log field of error reports.
 */
package ad.engine;

import android.text.TextUtils;

import app.util.AppUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest request wrapper.
 *
 */
public class RestRequest implements Serializable {
    public String baseUrl;
    public String url;
    public String method;
    public String jsonBody;
    public Map<String, String> requestHeaders;
    public ParamsMap<String, Object> urlParams;
    public String requestType = "Request";

    public RestRequest() {

    }

    /**
     * The path is formatted only when params are given, so ("/impressions/%s", "abc") gives
     * /impressions/abc; with none, the pattern is kept as written.
     */
    public RestRequest(String method, String url, String... params) {
        this.method = method;
        if (params != null && params.length > 0) {
            this.url = String.format(url, params);
        } else {
            this.url = url;
        }
    }

    /**
     * Replaces any earlier header map, and adds Authorization, as Bearer plus the token, only for
     * a non-empty token.
     */
    public final Map buildHeaders(String authToken) {
        requestHeaders = new HashMap<>();
        requestHeaders.put("Content-Type", "application/json; charset=UTF-8");
        requestHeaders.put("Accept", "application/json;");
        if (!TextUtils.isEmpty(authToken)) {
            requestHeaders.put("Authorization", "Bearer " + authToken);
        }
        return requestHeaders;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Leaves urlParams non-null afterwards. Null entries and those with a null key or value are
     * skipped; the rest are UTF-8 URL-encoded, so a=1 and b=x y give ?a=1&b=x+y. No entries give
     * an empty string.
     */
    public final String buildQueryString() {
        if (urlParams == null) {
            urlParams = new ParamsMap<>();
        }
        ParamsMap<String, Object> params = urlParams;
        StringBuilder builder = new StringBuilder();
        if (AppUtils.isCollectionNotEmpty(params.entries)) {
            builder.append("?");
            for (ParamsMap<String, Object>.Entry entry : params.entries) {
                if (entry != null) {
                    Object key = entry.key;
                    if (key != null && entry.value != null) {
                        try {
                            builder.append(URLEncoder.encode(String.valueOf(key), "UTF-8"));
                            builder.append("=");
                            builder.append(URLEncoder.encode(String.valueOf(entry.value), "UTF-8"));
                            builder.append("&");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // drop the trailing separator
            if (builder.length() != 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();

        try {
            object.put("baseUrl", baseUrl);
            object.put("url", url);
            object.put("method", method);
            object.put("jsonBody", jsonBody);
            object.put("requestHeaders", requestHeaders);
            object.put("urlParamsMap", urlParams);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
