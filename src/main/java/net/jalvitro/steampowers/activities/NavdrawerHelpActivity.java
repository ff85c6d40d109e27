/*
 * Drawer screen for the help item: it inflates the shared text layout and sets the help string on
 * its text view. getCheckedItemId returns the drawer item this screen stands for.
 */
package net.jalvitro.steampowers.activities;

import android.os.Bundle;
import android.widget.TextView;

import app.navdrawer.NavDrawerActivity;

import net.jalvitro.steampowers.R;

/**
 * The drawer's help item: a static text.
 */
public class NavdrawerHelpActivity extends NavDrawerActivity {

    @Override
    public int getCheckedItemId() {
        return R.id.nav_item_help;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come first; otherwise findViewById returns null for the text view.
        setContentView(R.layout.activity_drawer_text);
        ((TextView) findViewById(R.id.text)).setText(R.string.help_text);
    }
}
