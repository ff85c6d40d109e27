/*
 * Carries the outcome of one API call as status text, error text and code. fromResponse builds it
 * from a raw reply, and ApiClient also builds one directly for error reports. toString gives the
 * three fields as JSON.
 */
package ad.engine;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest response wrapper.
 *
 */
public class RestResponse {
    public String status;
    public String error;
    public int code;

    public RestResponse() {
    }

    public RestResponse(String status, String error, int code) {
        this.status = status;
        this.error = error;
        this.code = code;
    }

    /**
     * optString gives an empty string for a missing key, so after a non-null object both fields
     * are non-null; a null object changes nothing.
     */
    public void parseJson(JSONObject jsonResponse) {
        if (jsonResponse != null) {
            try {
                this.status = jsonResponse.optString("status");
                this.error = jsonResponse.optString("error");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null reply or empty body gives null. At 201 or more the raw body becomes the error, so 500
     * with oops gives code 500 and error oops. Below that, the body must be a JSON object, or null
     * is returned.
     */
    public static RestResponse fromResponse(RestClient.Response resp) {
        if (resp == null || TextUtils.isEmpty(resp.body)) {
            return null;
        }
        boolean isError = resp.statusCode >= HttpURLConnection.HTTP_CREATED;
        RestResponse restResponse;
        if (isError) {
            // 201 - is created
            restResponse = new RestResponse();
            try {
                restResponse.code = resp.statusCode;
                restResponse.error = resp.body;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONObject object = new JSONObject(resp.body);
                restResponse = new RestResponse();
                restResponse.parseJson(object);
                restResponse.code = resp.statusCode;
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }

        return restResponse;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();

        try {
            object.put("status", status);
            object.put("error", error);
            object.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }
}
