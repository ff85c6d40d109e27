package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.android.material.navigation.NavigationView;

import java.util.List;

import app.auth.fragments.SignInFragment;
import app.net2.ApiEndpoints;
import app.prefs2.AppPrefs;

import net.jalvitro.steampowers.activities.LoginActivity;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** Issue 8, job 2: signing in through the form. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    LoginActivity login;
    SignInFragment form;
    RequestLog log;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        log = RequestLog.attach();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        form = (SignInFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    void submit(String user, String password) {
        form.usernameField.setText(user);
        form.passwordField.setText(password);
        form.getView().findViewById(R.id.sign_in_button).performClick();
    }

    String required() {
        return login.getString(R.string.required);
    }

    static String text(CharSequence s) {
        return s == null ? null : s.toString();
    }

    @Test
    public void goodCredentialsStoreTheSessionAndLandOnHome() throws Exception {
        submit("demo", "demo123");
        TestSupport.idleUntil(login::isFinishing);

        List<RequestLog.Sent> sent = log.to(ApiEndpoints.urls[0]);
        assertEquals(1, sent.size());
        assertEquals(Request.Method.POST, sent.get(0).method);
        assertEquals("demo", sent.get(0).params.get("username"));
        assertEquals("demo123", sent.get(0).params.get("password"));

        AppPrefs prefs = AppPrefs.getInstance();
        assertEquals("demo", prefs.getUsername());
        assertEquals("demo@example.com", prefs.prefs.getString("email", null));
        assertEquals("https://cdn.example/img/avatar/demo.png", prefs.prefs.getString("userimage", null));
        assertTrue(prefs.prefs.getBoolean("login", false));
        assertEquals(1000f, prefs.getPoints(), 0f);
        assertEquals("the stored token is the one the backend issued", "demo",
                LocalServers.backend.tokens.get(prefs.getToken()));

        Intent next = UiProbe.nextStarted();
        assertNotNull(next);
        assertEquals(NavdrawerHomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(UiProbe.hasFlag(next, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        NavdrawerHomeActivity home = Robolectric.buildActivity(NavdrawerHomeActivity.class, next).setup().get();
        assertFalse("home stays: the session is there", home.isFinishing());
        assertNull("home sends no one back to login", UiProbe.nextStarted());
        assertEquals("demo", home.userName);
        assertNotNull(home.viewPager);
        assertEquals(0, home.viewPager.getCurrentItem());
        assertEquals("Earn", String.valueOf(home.viewPager.getAdapter().getPageTitle(0)));
        NavigationView nav = home.findViewById(R.id.navigation_view);
        assertEquals("demo", ((TextView) nav.getHeaderView(0).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void anEmptyUsernameShowsRequiredAndSendsNothing() {
        submit("", "demo123");
        UiProbe.idle();
        assertEquals(required(), text(form.usernameLayout.getError()));
        assertNull(form.passwordLayout.getError());
        assertTrue(form.usernameField.hasFocus());
        assertTrue(log.toBackend().isEmpty());
        assertTrue(LocalServers.backend.tokens.isEmpty());
        assertFalse(login.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }

    @Test
    public void anEmptyPasswordShowsRequiredAndSendsNothing() {
        submit("demo", "");
        UiProbe.idle();
        assertNull(form.usernameLayout.getError());
        assertEquals(required(), text(form.passwordLayout.getError()));
        assertTrue(form.passwordField.hasFocus());
        assertTrue(log.toBackend().isEmpty());
        assertTrue(LocalServers.backend.tokens.isEmpty());
    }

    @Test
    public void bothEmptyFlagsOnlyTheUsername() {
        submit("", "");
        UiProbe.idle();
        assertEquals(required(), text(form.usernameLayout.getError()));
        assertNull("checks stop at the first empty field", form.passwordLayout.getError());
        assertTrue(log.toBackend().isEmpty());
    }

    @Test
    public void aNewAttemptClearsTheLastError() {
        submit("", "x");
        UiProbe.idle();
        assertEquals(required(), text(form.usernameLayout.getError()));
        submit("demo", "");
        UiProbe.idle();
        assertNull(form.usernameLayout.getError());
        assertEquals(required(), text(form.passwordLayout.getError()));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndClearsTheSession() throws Exception {
        // leftovers of an older session
        AppPrefs.getInstance().saveLogin("old", "old@example.com", "img", "stale-token");
        submit("demo", "wrong-password");
        TestSupport.idleUntil(() -> "Wrong username or password.".equals(UiProbe.dialogMessage()));

        assertEquals(1, log.to(ApiEndpoints.urls[0]).size());
        assertFalse(login.isFinishing());
        assertNull(UiProbe.nextStarted());
        assertNull(AppPrefs.getInstance().getUsername());
        assertNull(AppPrefs.getInstance().getToken());
        assertTrue(LocalServers.backend.tokens.isEmpty());
        // the form is back for another try
        UiProbe.advance(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void aBannedAccountGetsTheServersMessage() throws Exception {
        submit("banned", "banned1");
        TestSupport.idleUntil(() -> "This account is banned.".equals(UiProbe.dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }

    @Test
    public void noServerShowsTheNoConnectionMessage() throws Exception {
        LocalServers.stop();
        submit("demo", "demo123");
        String expected = login.getString(R.string.s_no_connection);
        TestSupport.idleUntil(() -> expected.equals(UiProbe.dialogMessage()));
        assertFalse(login.isFinishing());
        assertNull(AppPrefs.getInstance().getToken());
    }
}
