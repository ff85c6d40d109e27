/*
 * Checks that starting home without a usable session leads to login. launch builds the home
 * activity and asserts that it finishes itself. It also checks that the next started intent
 * targets login with the new-task and clear-task flags, then builds login from that intent for the
 * caller to inspect. The second test seeds a stored login whose token is empty and expects launch
 * to treat it as signed out.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;

import app.auth.fragments.SignInFragment;
import app.prefs.AppPrefs;
import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher, signed out, leads to the login form. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSignedOutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
    }

    /** Opens the launcher and follows it: it closes itself and starts login over a cleared task. */
    static LoginActivity launch() {
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Both flags are checked together: the login task replaces the old one, so back cannot
        // return to home.
        assertTrue(hasFlag(next, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    @Test
    public void theLauncherSignedOutShowsTheSignInForm() {
        LoginActivity login = launch();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof SignInFragment);
    }

    @Test
    public void anEmptyTokenIsSignedOutAndTheStoredSessionCleared() {
        // Every field but the token, the last argument, is filled, so only the token can decide
        // that this is signed out.
        AppPrefs.getInstance().saveLogin("demo", "demo@example.com", "img", "");
        launch();
        assertNull(AppPrefs.getInstance().getUsername());
        assertNull(AppPrefs.getInstance().getToken());
        // The read defaults to false, so this passes whether the "login" key was removed or set to
        // false.
        assertFalse(AppPrefs.getInstance().prefs.getBoolean("login", false));
    }
}
