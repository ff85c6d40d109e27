/*
 * Builds a Volley request that posts form parameters and hands the parsed JSON reply to a
 * listener. The constructor adds the stored username and token to the parameters when asked and
 * always sets an appVersion header. Volley then reads those maps through getParams and getHeaders,
 * turns the raw reply into a JSONObject in parseNetworkResponse, and passes that object to
 * deliverResponse.
 */
package app.net;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import app.prefs.AppPrefs;

import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends Request {

    public final Response.Listener<JSONObject> listener;
    public final Map<String, String> params;
    public final Map<String, String> headers;

    public ApiRequest(int method, String url, Map<String, String> postparams, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean requiresAuth) {
        super(method, url, errorListener);
        // A 30 second timeout with zero retries means each request is sent once, so a slow server
        // yields an error rather than a repeat.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.listener = listener;
        // The caller's map is changed in place, so it must be non-null and writable. With no saved
        // login, both values are put as null.
        if (requiresAuth) {
            postparams.put("username", AppPrefs.getInstance().getUsername());
            postparams.put("token", AppPrefs.getInstance().getToken());
        }
        this.params = postparams;
        this.headers = new HashMap<>();
        headers.put("appVersion", AppController.getInstance().getAppVersion());
    }

    @Override
    public void deliverResponse(Object response) {
        JSONObject json = (JSONObject) response;
        listener.onResponse(json);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header. A body that is not a JSON
            // object becomes a ParseError for the error listener.
            String jsonN = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonN), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError;
    }
}
