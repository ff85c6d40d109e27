/*
 * Lazily created holder for the private app_gcm preferences and one editor shared by every caller.
 * getInstance isn't synchronized, and construction needs AppController's instance.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import net.jalvitro.steampowers.vollyrestapi.AppController;

public class AppGcmPrefs {

    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    public static AppGcmPrefs instance;

    public static AppGcmPrefs getInstance() {
        if (instance == null) instance = new AppGcmPrefs();
        return instance;
    }

    public AppGcmPrefs() {
        preferences = AppController.getInstance().getSharedPreferences("app_gcm", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();
    }

}
