package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import app.auth.fragments.SignInFragment;
import app.auth.fragments.SignUpFragment;
import app.net2.ApiEndpoints;
import app.prefs2.AppPrefs;

import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** Issue 8, job 3: the sign-up form, its rules in their order, and registering. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    LoginActivity login;
    SignUpFragment form;
    RequestLog log;
    int seededUsers;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        seededUsers = LocalServers.backend.users.size();
        log = RequestLog.attach();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // reached as a person does: the sign-in form's "sign up" link
        SignInFragment signIn = (SignInFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
        signIn.getView().findViewById(R.id.sign_up_button).performClick();
        UiProbe.idle();
        form = (SignUpFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    void submit(String user, String password, String email) {
        form.usernameField.setText(user);
        form.passwordField.setText(password);
        form.emailField.setText(email);
        form.getView().findViewById(R.id.sign_up_button).performClick();
        UiProbe.idle();
    }

    static String error(TextInputLayout l) {
        return l.getError() == null ? null : l.getError().toString();
    }

    /** Exactly one field shows an error, the given one with the given text, and nothing went out. */
    void assertOnly(TextInputLayout which, int messageRes) {
        String msg = login.getString(messageRes);
        for (TextInputLayout l : new TextInputLayout[]{form.usernameLayout, form.passwordLayout, form.emailLayout}) {
            assertEquals(l == which ? msg : null, error(l));
        }
        assertTrue("nothing is sent: " + log.toBackend(), log.toBackend().isEmpty());
        assertEquals(seededUsers, LocalServers.backend.users.size());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aGoodFormRegistersAndLandsOnHome() throws Exception {
        submit("newplayer", "secret1", "newplayer@example.com");
        TestSupport.idleUntil(login::isFinishing);

        List<RequestLog.Sent> sent = log.to(ApiEndpoints.urls[1]);
        assertEquals(1, sent.size());
        assertEquals("newplayer", sent.get(0).params.get("username"));
        assertEquals("secret1", sent.get(0).params.get("password"));
        assertEquals("newplayer@example.com", sent.get(0).params.get("email"));

        JSONObject user = LocalServers.backend.user("newplayer");
        assertNotNull("the backend has the account", user);
        assertEquals("newplayer@example.com", user.getString("email"));

        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals("newplayer", prefs.getUsername());
        assertEquals("the typed e-mail is stored", "newplayer@example.com", prefs.prefs.getString("email", null));
        assertEquals("https://cdn.example/img/avatar/newplayer.png", prefs.prefs.getString("userimage", null));
        assertEquals("newplayer", LocalServers.backend.tokens.get(prefs.getToken()));
        assertEquals(0f, prefs.getPoints(), 0f);

        Intent next = UiProbe.nextStarted();
        assertEquals(NavdrawerHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class, next).setup().get();
        assertFalse(home.isFinishing());
        assertNull(UiProbe.nextStarted());
        assertEquals("newplayer", home.userName);
    }

    // --- username: 4 to 30 characters, no space; it is checked first ---

    @Test
    public void usernameTooShort() {
        submit("abc", "secret1", "a@example.com");
        assertOnly(form.usernameLayout, R.string.helper_username);
        assertTrue(form.usernameField.hasFocus());
    }

    @Test
    public void usernameEmptyGetsTheHelperNotRequired() {
        submit("", "secret1", "a@example.com");
        assertOnly(form.usernameLayout, R.string.helper_username);
    }

    @Test
    public void usernameWithASpace() {
        submit("ab cd", "secret1", "a@example.com");
        assertOnly(form.usernameLayout, R.string.helper_username);
    }

    @Test
    public void usernameTooLong() {
        submit("a234567890123456789012345678901", "secret1", "a@example.com"); // 31
        assertOnly(form.usernameLayout, R.string.helper_username);
    }

    @Test
    public void usernameBoundsFourAndThirtyPass() {
        submit("abcd", "", "");
        assertOnly(form.passwordLayout, R.string.required);
        submit("a23456789012345678901234567890", "", ""); // 30
        assertOnly(form.passwordLayout, R.string.required);
    }

    @Test
    public void aBadUsernameHidesTheOtherErrors() {
        submit("ab", "", "bad");
        assertOnly(form.usernameLayout, R.string.helper_username);
    }

    // --- password: required, 5 to 20, a letter and a digit, not the username ---

    @Test
    public void passwordEmptyIsRequired() {
        submit("player1", "", "bad");
        assertOnly(form.passwordLayout, R.string.required);
        assertTrue(form.passwordField.hasFocus());
    }

    @Test
    public void passwordTooShort() {
        submit("player1", "ab12", "a@example.com");
        assertOnly(form.passwordLayout, R.string.helper_password);
    }

    @Test
    public void passwordTooLong() {
        submit("player1", "abcdefghij1234567890x", "a@example.com"); // 21
        assertOnly(form.passwordLayout, R.string.helper_password);
    }

    @Test
    public void passwordWithoutDigit() {
        submit("player1", "abcdef", "a@example.com");
        assertOnly(form.passwordLayout, R.string.helper_password);
    }

    @Test
    public void passwordWithoutLetter() {
        submit("player1", "123456", "a@example.com");
        assertOnly(form.passwordLayout, R.string.helper_password);
    }

    @Test
    public void passwordSameAsUsername() {
        submit("abc12", "abc12", "a@example.com");
        assertOnly(form.passwordLayout, R.string.cant_be_same);
    }

    @Test
    public void aBadPasswordHidesTheEmailError() {
        submit("player1", "abcdef", "");
        assertOnly(form.passwordLayout, R.string.helper_password);
    }

    // --- e-mail: required, then well formed ---

    @Test
    public void emailEmptyIsRequired() {
        submit("player1", "secret1", "");
        assertOnly(form.emailLayout, R.string.required);
        assertTrue(form.emailField.hasFocus());
    }

    @Test
    public void emailMalformed() {
        submit("player1", "secret1", "player1.example.com");
        assertOnly(form.emailLayout, R.string.helper_email);
        submit("player1", "secret1", "player1@example");
        assertOnly(form.emailLayout, R.string.helper_email);
    }

    @Test
    public void aFixedFieldLosesItsError() {
        submit("abc", "secret1", "a@example.com");
        assertOnly(form.usernameLayout, R.string.helper_username);
        submit("player1", "secret1", "");
        assertOnly(form.emailLayout, R.string.required);
    }

    // --- the server's own refusals ---

    @Test
    public void aTakenUsernameShowsTheServersMessage() throws Exception {
        submit("demo", "secret1", "other@example.com");
        TestSupport.idleUntil(() -> "That username is already taken.".equals(UiProbe.dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
        assertEquals(seededUsers, LocalServers.backend.users.size());
    }

    @Test
    public void aTakenEmailShowsTheServersMessage() throws Exception {
        submit("player1", "secret1", "demo@example.com");
        TestSupport.idleUntil(() -> "That e-mail address is already registered.".equals(UiProbe.dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(LocalServers.backend.user("player1"));
    }

    // --- the rest of the form ---

    @Test
    public void showPasswordTogglesMasking() {
        form.passwordField.setText("secret1");
        form.passwordField.setSelection(3);
        android.widget.CheckBox show = form.getView().findViewById(R.id.cb_show_hide_pass);
        show.setChecked(true);
        assertEquals(InputType.TYPE_CLASS_TEXT, form.passwordField.getInputType());
        assertEquals("the caret stays", 3, form.passwordField.getSelectionEnd());
        show.setChecked(false);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, form.passwordField.getInputType());
    }

    @Test
    public void theSignInLinkGoesBack() {
        form.getView().findViewById(R.id.sign_in_button).performClick();
        UiProbe.idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof SignInFragment);
    }
}
