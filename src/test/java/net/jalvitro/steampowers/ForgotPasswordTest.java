/*
 * Drives the forgot-password screen through its UI against local stub servers. setUp resets the
 * backend and captures the request list, then opens login and clicks its forgot link. It builds
 * the reset screen from the intent that click started. submit types an address and taps reset. The
 * tests then wait for the dialog message, or check the field error, its focus and the captured
 * requests.
 */
package net.jalvitro.steampowers;

import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import java.util.List;

import app.auth.fragments.SignInFragment;
import net.jalvitro.steampowers.activities.ForgotPasswordActivity;
import net.jalvitro.steampowers.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** Forgot password posts the e-mail address and shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    ForgotPasswordActivity screen;
    List<String> sent;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshBackend();
        sent = TestSupport.requests();
        // reached as a person does: the sign-in form's "Forgot password?" link
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInFragment signIn = (SignInFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
        // Done before the click, so the intent read by nextStarted below comes from the link and
        // not from building login.
        forgetStarted();
        signIn.getView().findViewById(R.id.forgot).performClick();
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class, nextStarted()).setup().get();
    }

    void submit(String email) {
        screen.emailField.setText(email);
        screen.findViewById(R.id.reset_button).performClick();
    }

    @Test
    public void aKnownAddressGetsTheServersMessage() throws Exception {
        submit("demo@example.com");
        // The dialog comes only after the request returns, so the test polls until its message
        // matches instead of asserting at once.
        TestSupport.idleUntil(() -> "A link to reset your password was sent to demo@example.com.".equals(dialogMessage()));
        // Checks the stub backend as well, so a message shown without the request reaching the
        // server still fails.
        assertTrue("the backend made a reset code", LocalServers.backend.user("demo").has("reset_code"));
    }

    @Test
    public void emptyIsRequiredAndSendsNothingThenNoServerShowsNoConnection() throws Exception {
        submit("");
        assertEquals(screen.getString(R.string.required), String.valueOf(screen.emailLayout.getError()));
        assertTrue(screen.emailField.hasFocus());
        // The empty address is refused on the device: not one request was captured.
        assertEquals(List.of(), sent);

        // With the servers stopped, a valid address now fails at the network and must show the
        // no-connection text, not a server message.
        LocalServers.stop();
        submit("demo@example.com");
        assertNull("a retry clears the error", screen.emailLayout.getError());
        String noConnection = screen.getString(R.string.s_no_connection);
        TestSupport.idleUntil(() -> noConnection.equals(dialogMessage()));
    }
}
