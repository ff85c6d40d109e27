/*
 * Tests signing in through the login form against the local stub backend. setUp resets the
 * backend, captures requests and builds login, whose container holds the sign-in form. submit
 * fills both fields, taps sign in and runs queued main-thread work. The tests cover a good sign-in
 * landing on home, the local checks on empty fields, a refusal from the server and having no
 * server.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import app.auth.fragments.SignInFragment;
import app.prefs.AppPrefs;
import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** Signing in through the form. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    LoginActivity login;
    SignInFragment form;
    List<String> sent;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        sent = TestSupport.requests();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form = (SignInFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    void submit(String user, String password) {
        form.usernameField.setText(user);
        form.passwordField.setText(password);
        form.getView().findViewById(R.id.sign_in_button).performClick();
        // Runs the click's queued work, so the results of the local checks can be asserted at
        // once; a server reply still needs idleUntil.
        idle();
    }

    @Test
    public void goodCredentialsStoreTheSessionAndLandOnHome() throws Exception {
        submit("demo", "demo123");
        // Login finishes itself only after the sign-in succeeds, so waiting for that marks the end
        // of the request.
        TestSupport.idleUntil(login::isFinishing);
        AppPrefs prefs = AppPrefs.getInstance();
        // The stored token must map back to demo in the backend's token table, showing it came
        // from the server.
        assertEquals("the backend's own token", "demo", LocalServers.backend.tokens.get(prefs.getToken()));
        assertEquals("demo@example.com", prefs.prefs.getString("email", null));
        assertEquals(1000f, prefs.getPoints(), 0f);

        Intent next = nextStarted();
        assertTrue(hasFlag(next, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Built from the started intent, home must stay open because a session is now stored.
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class, next).setup().get();
        assertFalse("home stays: the session is there", home.isFinishing());
        assertEquals("demo", home.userName);
    }

    @Test
    public void anEmptyFieldShowsRequiredFirstFailureOnlyAndSendsNothing() {
        String required = login.getString(R.string.required);
        submit("", "");
        assertEquals(required, String.valueOf(form.usernameLayout.getError()));
        // The password is empty too but gets no error.
        assertNull("checks stop at the first empty field", form.passwordLayout.getError());
        assertTrue(form.usernameField.hasFocus());
        submit("demo", "");
        // The second submit clears the username error before it checks again.
        assertNull("a new attempt clears the last error", form.usernameLayout.getError());
        assertEquals(required, String.valueOf(form.passwordLayout.getError()));
        assertTrue(form.passwordField.hasFocus());
        // Neither attempt reached the server.
        assertEquals(List.of(), sent);
    }

    @Test
    public void aServerErrorShowsItsMessageAndNoServerNoConnection() throws Exception {
        // Stores an earlier session so the test can see that the refusal removes it.
        AppPrefs.getInstance().saveLogin("old", "old@example.com", "img", "stale-token");
        submit("demo", "wrong-password");
        TestSupport.idleUntil(() -> "Wrong username or password.".equals(dialogMessage()));
        assertNull("a refusal clears the old session", AppPrefs.getInstance().getToken());
        assertNull(AppPrefs.getInstance().getUsername());
        // Advancing the clock one second lets the form be shown again after the dialog.
        advance(Duration.ofSeconds(1));
        assertEquals("the form is back", View.VISIBLE, form.getView().findViewById(R.id.login_form).getVisibility());

        // Stopping the servers turns the next attempt into a network failure: login stays and no
        // token is stored.
        LocalServers.stop();
        submit("demo", "demo123");
        String noConnection = login.getString(R.string.s_no_connection);
        TestSupport.idleUntil(() -> noConnection.equals(dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }
}
