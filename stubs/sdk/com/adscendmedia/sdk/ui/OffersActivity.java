// Stand-in for Adscend Media's OffersActivity: a plain offer wall screen that has no offers.
package com.adscendmedia.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class OffersActivity extends Activity {
    public static Intent getIntentForOfferWall(Context context, String publisherId, String wallId, String subId) {
        return wall(context, OffersActivity.class, publisherId, wallId, subId);
    }

    static Intent wall(Context context, Class<? extends Activity> screen, String publisherId, String wallId, String subId) {
        return new Intent(context, screen).putExtra("publisherId", publisherId).putExtra("wallId", wallId).putExtra("subId", subId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows one fixed line and ignores the extras; Adscend's wall lists offers.
        TextView line = new TextView(this);
        line.setText("This wall has no offers.");
        setContentView(line);
    }
}
