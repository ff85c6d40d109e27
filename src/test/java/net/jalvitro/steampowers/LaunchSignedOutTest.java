package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.auth.fragments.SignInFragment;
import app.auth.fragments.SignUpFragment;
import app.prefs2.AppPrefs;

import net.jalvitro.steampowers.activities.ForgotPasswordActivity;
import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 8, job 1: the launcher, signed out, leads to the login form. */
@RunWith(RobolectricTestRunner.class)
public class LaunchSignedOutTest {

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
    }

    static LoginActivity followToLogin(NavdrawerHomeActivity home) {
        assertTrue("home closes itself", home.isFinishing());
        Intent next = UiProbe.nextStarted();
        assertNotNull("home started the login screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    static Fragment form(LoginActivity login) {
        return login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    @Test
    public void launcherSignedOutShowsTheSignInForm() {
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        assertNull("no tabs are set up signed out", home.viewPager);

        LoginActivity login = followToLogin(home);
        assertFalse(login.isFinishing());
        Fragment f = form(login);
        assertTrue("the form is SignInFragment, not " + f, f instanceof SignInFragment);
        SignInFragment signIn = (SignInFragment) f;
        assertEquals(View.VISIBLE, signIn.usernameField.getVisibility());
        assertEquals(View.VISIBLE, signIn.passwordField.getVisibility());
        assertEquals("Username", String.valueOf(signIn.usernameField.getHint()));
        assertEquals("Password", String.valueOf(signIn.passwordField.getHint()));
        assertEquals("", signIn.usernameField.getText().toString());
        assertEquals("Sign in", ((TextView) signIn.getView().findViewById(R.id.sign_in_button)).getText().toString());
        assertEquals(View.VISIBLE, signIn.getView().findViewById(R.id.login_form).getVisibility());
        assertEquals(View.GONE, signIn.getView().findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void aStoredNameWithoutTokenIsSignedOutAndCleared() {
        AppPrefs.getInstance().editor.putString("username", "demo").putString("email", "demo@example.com").commit();
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        followToLogin(home);
        assertNull(AppPrefs.getInstance().getUsername());
        assertNull(AppPrefs.getInstance().prefs.getString("email", null));
        assertFalse(AppPrefs.getInstance().prefs.getBoolean("navigation_drawer_learned", true));
    }

    @Test
    public void anEmptyTokenCountsAsSignedOut() {
        AppPrefs.getInstance().saveLogin("demo", "demo@example.com", "https://cdn.example/img/avatar/demo.png", "");
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class).setup().get();
        followToLogin(home);
        assertNull(AppPrefs.getInstance().getToken());
        assertFalse(AppPrefs.getInstance().prefs.getBoolean("login", false));
    }

    @Test
    public void theFormsLinksSwitchFormsAndOpenForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInFragment signIn = (SignInFragment) form(login);

        signIn.getView().findViewById(R.id.sign_up_button).performClick();
        UiProbe.idle();
        assertTrue(form(login) instanceof SignUpFragment);

        form(login).getView().findViewById(R.id.sign_in_button).performClick();
        UiProbe.idle();
        assertTrue(form(login) instanceof SignInFragment);

        UiProbe.forgetStarted();
        form(login).getView().findViewById(R.id.forgot).performClick();
        Intent next = UiProbe.nextStarted();
        assertNotNull(next);
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("login stays under it", login.isFinishing());
    }
}
