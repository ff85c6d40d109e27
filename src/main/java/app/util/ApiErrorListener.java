package app.util;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed background check is ignored; the next screen runs it again.
 */
public final class ApiErrorListener implements Response.ErrorListener {

    public static final ApiErrorListener INSTANCE = new ApiErrorListener();

    private ApiErrorListener() {
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }
}
