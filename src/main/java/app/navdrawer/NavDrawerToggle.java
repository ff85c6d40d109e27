/*
 * A drawer toggle that passes the host activity, drawer, toolbar and open/close description
 * strings straight to ActionBarDrawerToggle, adding nothing else.
 */
package app.navdrawer;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;

public class NavDrawerToggle extends ActionBarDrawerToggle {

    public NavDrawerToggle(NavDrawerActivity activity, Activity hostActivity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(hostActivity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

}
