package app.util;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

/**
 * A tap on the points counter asks the server for the current points.
 */
public final class PointsClickListener implements View.OnClickListener {

    private final Activity activity;
    private final MenuItem item;

    public PointsClickListener(Activity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.refreshPoints(activity, item);
    }
}
