/*
 * Drawer screen for the activity item: it puts the shared text layout on screen and fills its one
 * text view with the community string. getCheckedItemId returns the drawer item this screen stands
 * for.
 */
package net.jalvitro.steampowers.activities;

import android.os.Bundle;
import android.widget.TextView;

import app.navdrawer.NavDrawerActivity;

import net.jalvitro.steampowers.R;

/**
 * The drawer's "activity" item. No feed is shown.
 */
public class NavdrawerCommunityActivity extends NavDrawerActivity {

    @Override
    public int getCheckedItemId() {
        return R.id.nav_item_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can reach the text view, or the lookup
        // returns null.
        setContentView(R.layout.activity_drawer_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.community_text);
    }
}
