/*
 * Tests the sign-up form, reached from the sign-in form's link, against the local stub backend.
 * setUp clicks the link and runs queued work, so the container holds the sign-up fragment before
 * it is cast. refused submits and asserts that exactly one layout has an error, with the expected
 * text, and that its field has focus. The rules test calls it with cases in the order the form
 * checks them. Other tests register a new user and get a refusal from the server.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import app.auth.fragments.SignInFragment;
import app.auth.fragments.SignUpFragment;
import app.prefs.AppPrefs;
import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** The sign-up form, its rules in their order, and registering. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    LoginActivity login;
    SignUpFragment form;
    List<String> sent;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        sent = TestSupport.requests();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // reached as a person does: the sign-in form's "sign up" link
        SignInFragment signIn = (SignInFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
        signIn.getView().findViewById(R.id.sign_up_button).performClick();
        // Runs the fragment change so that findFragmentById returns the sign-up form, not the
        // sign-in form.
        idle();
        form = (SignUpFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    void submit(String user, String password, String email) {
        form.usernameField.setText(user);
        form.passwordField.setText(password);
        form.emailField.setText(email);
        form.getView().findViewById(R.id.sign_up_button).performClick();
        idle();
    }

    /** Submits; then only the given field shows an error, that text, and has the focus. */
    void refused(String user, String password, String email, TextInputLayout which, int message) {
        submit(user, password, email);
        // All three layouts are compared: the chosen one to the message, the others to null, so an
        // extra error elsewhere also fails.
        for (TextInputLayout l : new TextInputLayout[]{form.usernameLayout, form.passwordLayout, form.emailLayout})
            assertEquals(user + "/" + password + "/" + email, l == which ? login.getString(message) : null,
                    l.getError() == null ? null : l.getError().toString());
        // The refused field must also have the focus.
        assertTrue(which.getEditText().hasFocus());
    }

    @Test
    public void aGoodFormRegistersAndLandsOnHome() throws Exception {
        submit("newplayer", "secret1", "newplayer@example.com");
        TestSupport.idleUntil(login::isFinishing);
        // The stub backend now holds the user with the typed e-mail.
        assertEquals("newplayer@example.com", LocalServers.backend.user("newplayer").getString("email"));
        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals("newplayer", LocalServers.backend.tokens.get(prefs.getToken()));
        assertEquals("the typed e-mail is stored", "newplayer@example.com", prefs.prefs.getString("email", null));

        Intent next = nextStarted();
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class, next).setup().get();
        assertFalse(home.isFinishing());
        assertEquals("newplayer", home.userName);
    }

    @Test
    public void theRulesInTheirOrderStopAtTheFirstAndSendNothing() {
        // username: 4 to 30 characters without a space, checked first
        refused("abc", "", "bad", form.usernameLayout, R.string.helper_username);
        // "ab cd" is long enough but has a space.
        refused("ab cd", "secret1", "a@example.com", form.usernameLayout, R.string.helper_username);
        // password: required, 5 to 20 characters with a letter and a digit, not the username
        refused("player1", "", "bad", form.passwordLayout, R.string.required);
        // "ab12" has 4 characters, under 5.
        refused("player1", "ab12", "", form.passwordLayout, R.string.helper_password);
        // Letters only, no digit; the next case has digits only, no letter.
        refused("player1", "abcdef", "a@example.com", form.passwordLayout, R.string.helper_password);
        refused("player1", "123456", "a@example.com", form.passwordLayout, R.string.helper_password);
        // "abc12" passes the username and password rules on its own but equals the username.
        refused("abc12", "abc12", "a@example.com", form.passwordLayout, R.string.cant_be_same);
        // e-mail: required, then well formed
        refused("player1", "secret1", "", form.emailLayout, R.string.required);
        // "player1@example" is refused as not well formed.
        refused("player1", "secret1", "player1@example", form.emailLayout, R.string.helper_email);
        assertEquals(List.of(), sent);
    }

    @Test
    public void aServerRefusalShowsItsMessage() throws Exception {
        // "demo" already exists in the stub, so the form's own rules pass and the server refuses.
        submit("demo", "secret1", "other@example.com");
        TestSupport.idleUntil(() -> "That username is already taken.".equals(dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }
}
