/*
 * A base activity that gives screens a start-side navigation drawer. It also handles session
 * checks. onCreate reads the stored user name, image URL and shared image loader. setContentView
 * picks up the toolbar, and onPostCreate then fills the drawer header, wires item selection and
 * builds the drawer toggle with that toolbar. Items are routed to other screens through
 * openItemActivity. The tag is used to cancel pending requests on pause and destroy. onResume
 * sends the user to login when no token is stored.
 */
package app.navdrawer;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.prefs.AppPrefs;
import app.util.AppUtils;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.material.navigation.NavigationView;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerCommunityActivity;
import net.jalvitro.steampowers.activities.NavdrawerHelpActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;
import net.jalvitro.steampowers.activities.NavdrawerPointHistoryActivity;
import net.jalvitro.steampowers.activities.NavdrawerSettingsActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;
import net.jalvitro.steampowers.widget.CircleImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;

public class NavDrawerActivity extends AppCompatActivity {
    /**
     * Per-instance tag from toString(), passed to cancelPendingRequests in onPause and onDestroy.
     */
    public final String tag = toString();
    /**
     * Assigned in onPostCreate and null if the layout has no drawer_layout, which is why
     * closeDrawer and isDrawerOpen check it.
     */
    public DrawerLayout drawerLayout;
    public ImageLoader imageLoader;
    public Handler handler;
    /**
     * Bound in onPrepareOptionsMenu, so it stays null until the options menu has been prepared.
     */
    public MenuItem navMenuItem;
    public String userName;
    public String userImageUrl;
    /**
     * Set by setContentView, which must run before onPostCreate hands it to the drawer toggle.
     */
    public Toolbar toolbar;
    public ActionBarDrawerToggle drawerToggle;

    /**
     * -1 matches no menu id, so nothing is checked and every selection navigates. An override
     * returning a nav item id marks that item checked and makes reselecting it only close the
     * drawer.
     */
    public int getCheckedItemId() {
        return -1;
    }

    public final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Maps a nav item id to a screen; ids not listed do nothing. REORDER_TO_FRONT brings an
     * existing instance of the target forward instead of stacking a new copy.
     */
    public final void openItemActivity(int index) {
        Intent intent;
        switch (index) {
            case R.id.nav_item_home:
                intent = new Intent(this, NavdrawerHomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case R.id.nav_item_activity:
                intent = new Intent(this, NavdrawerCommunityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case R.id.nav_item_history:
                intent = new Intent(this, NavdrawerPointHistoryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            case R.id.nav_item_help:
                intent = new Intent(this, NavdrawerHelpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;

            // The rate item is an implicit ACTION_VIEW on a market URI rather than an in-app
            // screen.
            case R.id.nav_item_rate:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=net.jalvitro.steampowers"));
                startActivity(intent);
                break;

            case R.id.nav_item_setting:
                intent = new Intent(this, NavdrawerSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                break;
        }
    }

    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Passes navMenuItem as bound by the last onPrepareOptionsMenu; before that it is null.
     */
    public void refreshMenu() {
        AppUtils.refreshPoints(this, navMenuItem);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initializing the imageloader
        imageLoader = AppController.getInstance().getImageLoader();
        handler = new Handler();
        // Read once at creation, so the header shows these values until the activity is recreated;
        // the image URL is null when "userimage" was never stored.
        userName = AppPrefs.getInstance().getUsername();
        userImageUrl = AppPrefs.getInstance().prefs.getString("userimage", null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_base, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelPendingRequests(tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Close the drawer if open
        if (isDrawerOpen()) {
            closeDrawer();
        }
        // Cancel pending requests
        AppController.getInstance().cancelPendingRequests(tag);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The layout must contain navigation_view with a header, since neither lookup is
        // null-checked.
        NavigationView navigationView = findViewById(R.id.navigation_view);
        View headerView = navigationView.getHeaderView(0);
        TextView textView = headerView.findViewById(R.id.username);
        textView.setText(userName);
        CircleImageView userImage = headerView.findViewById(R.id.userImage);
        userImage.setImageUrl(userImageUrl, imageLoader);
        // Tapping the avatar opens settings, the same as the settings menu item.
        userImage.setOnClickListener(v -> openItemActivity(R.id.nav_item_setting));
        navigationView.setCheckedItem(getCheckedItemId());
        navigationView.setNavigationItemSelectedListener(item -> {
            int index = item.getItemId();
            // Reselecting the current screen only closes the drawer.
            if (index == getCheckedItemId()) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.closeDrawer(Gravity.START);
                // The 250 ms delay lets the drawer's close animation play before the next activity
                // starts.
                handler.postDelayed(() -> openItemActivity(index), 250);
            }
            // Returning false keeps the tapped item from being shown as selected, so the checked
            // item stays the one from getCheckedItemId.
            return false;
        });

        drawerLayout = findViewById(R.id.drawer_layout);
        // Set up the drawer.
        if (drawerLayout != null) {
            // toolbar may be null here if the layout had no toolbar_actionbar.
            drawerToggle = new NavDrawerToggle(this, this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            // Defer syncing the toggle state until the layout is ready.
            drawerLayout.post(() -> {
                drawerToggle.syncState();
            });
            // Registering the toggle as a listener keeps its indicator in step with the drawer as
            // it slides.
            drawerLayout.addDrawerListener(drawerToggle);

            // The flag defaults to true, so when it is unset the drawer opens automatically after
            // resetNavigationDrawer is called.
            if (AppPrefs.getInstance().prefs.getBoolean("navigation_drawer_learned", true)) {
                AppPrefs.getInstance().resetNavigationDrawer();
                drawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, rebinding navMenuItem to the current menu.
        navMenuItem = AppUtils.bindPointsMenuItem(menu, this);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        String token = AppPrefs.getInstance().getToken();
        // A null or empty token clears the session and starts login with NEW_TASK and CLEAR_TASK.
        // This empties the back stack, then finishes this activity.
        if (token == null || token.isEmpty()) {
            AppPrefs.getInstance().clearSession();
            Intent i = new Intent(this, LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
        // Close the drawer if open
        if (isDrawerOpen()) {
            closeDrawer();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The toolbar is looked up only while none is held, so a later setContentView keeps the
        // first toolbar found.
        if (this.toolbar == null) {
            this.toolbar = findViewById(R.id.toolbar_actionbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
    }

}
