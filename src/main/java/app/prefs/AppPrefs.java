/*
 * Wraps the private shared-preferences file named steamp behind a lazily created singleton that
 * keeps one editor for all writes. Login data, points and flags are read with fixed defaults.
 * Writes use commit, which stores each change synchronously before returning.
 */
package app.prefs;

import android.content.SharedPreferences;

import net.jalvitro.steampowers.vollyrestapi.AppController;

public class AppPrefs {
    public static AppPrefs instance;

    public final SharedPreferences prefs = AppController.getInstance().getSharedPreferences("steamp", 0);
    public final SharedPreferences.Editor editor = prefs.edit();

    public AppPrefs() {
        editor.apply();
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            instance = new AppPrefs();
        }
        return instance;
    }

    public void setCollected(boolean b) {
        editor.putBoolean("collected", b);
        editor.commit();
    }

    public int getFixedKey() {
        return prefs.getInt("fixed_key", 0);
    }

    public String getInviteKey() {
        return prefs.getString("invite_key", "");
    }

    /**
     * Returns -1 both when no points are stored and when the point key holds another type, since
     * getFloat then throws and the catch keeps the initial value.
     */
    public float getPoints() {
        float point = -1;
        try {
            point = prefs.getFloat("point", -1);
        } catch (Exception e) {

        }
        return point;
    }

    public String getSteamUrl() {
        return prefs.getString("steamurl", null);
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public String getTradeUrl() {
        return prefs.getString("tradeurl", "");
    }

    public String getUsername() {
        return prefs.getString("username", null);
    }

    public void resetNavigationDrawer() {
        editor.putBoolean("navigation_drawer_learned", false);
        editor.commit();
    }

    /**
     * Each value is committed separately, so an interruption can leave some keys written and
     * others not. The login flag is set to true last.
     */
    public void saveLogin(String username, String email, String userimage, String token) {
        editor.putString("email", email);
        editor.commit();
        editor.putString("token", token);
        editor.commit();
        editor.putString("username", username);
        editor.commit();
        editor.putString("userimage", userimage);
        editor.commit();
        editor.putBoolean("login", true);
        editor.commit();
    }

    public void setPoints(float f) {
        editor.putFloat("point", f);
        editor.commit();
    }

    /**
     * Removes every key, including login data and points, then writes navigation_drawer_learned
     * back as false.
     */
    public void clearSession() {
        editor.clear().commit();
        editor.putBoolean("navigation_drawer_learned", false);
        editor.commit();
    }
}
