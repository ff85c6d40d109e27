package app.util;

import android.view.MenuItem;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * On a failed refresh the counter stops blinking and keeps the stored points.
 */
public final class PointsErrorListener implements Response.ErrorListener {

    private final MenuItem item;

    public PointsErrorListener(MenuItem item) {
        this.item = item;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        item.getActionView().clearAnimation();
    }
}
