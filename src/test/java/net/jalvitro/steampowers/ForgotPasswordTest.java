package net.jalvitro.steampowers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;

import java.util.List;
import java.util.Map;

import app.auth.fragments.SignInFragment;
import app.net2.ApiEndpoints;

import net.jalvitro.steampowers.activities.ForgotPasswordActivity;
import net.jalvitro.steampowers.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServers;

/** Issue 8, job 4: forgot password posts urls[2] with `email` and shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    ForgotPasswordActivity screen;
    RequestLog log;

    @Before
    public void setUp() throws Exception {
        FreshState.reset();
        log = RequestLog.attach();
        // reached as a person does: the sign-in form's "Forgot password?" link
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        SignInFragment signIn = (SignInFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_container);
        UiProbe.forgetStarted();
        signIn.getView().findViewById(R.id.forgot).performClick();
        Intent next = UiProbe.nextStarted();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
    }

    void submit(String email) {
        screen.emailField.setText(email);
        screen.findViewById(R.id.reset_button).performClick();
    }

    @Test
    public void aKnownAddressGetsTheServersMessage() throws Exception {
        submit("demo@example.com");
        String expected = "A link to reset your password was sent to demo@example.com.";
        TestSupport.idleUntil(() -> expected.equals(UiProbe.dialogMessage()));

        List<RequestLog.Sent> sent = log.toBackend();
        assertEquals(1, sent.size());
        assertEquals(ApiEndpoints.urls[2], sent.get(0).url);
        assertEquals(Request.Method.POST, sent.get(0).method);
        assertEquals("only the address is sent, no session", Map.of("email", "demo@example.com"), sent.get(0).params);
        assertTrue("the backend made a reset code", LocalServers.backend.user("demo").has("reset_code"));
        assertNull(screen.emailLayout.getError());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUnknownAddressGetsTheServersRefusal() throws Exception {
        submit("nobody@example.com");
        TestSupport.idleUntil(() -> "No account uses that e-mail address.".equals(UiProbe.dialogMessage()));
        assertEquals(1, log.to(ApiEndpoints.urls[2]).size());
        assertFalse(LocalServers.backend.user("demo").has("reset_code"));
    }

    @Test
    public void emptyShowsRequiredAndSendsNothing() {
        submit("");
        UiProbe.idle();
        assertEquals(screen.getString(R.string.required), String.valueOf(screen.emailLayout.getError()));
        assertTrue(screen.emailField.hasFocus());
        assertTrue(log.toBackend().isEmpty());
        assertNull(UiProbe.dialogMessage());
    }

    @Test
    public void aRetryClearsTheRequiredError() throws Exception {
        submit("");
        UiProbe.idle();
        submit("nosteam@example.com");
        assertNull(screen.emailLayout.getError());
        TestSupport.idleUntil(() -> "A link to reset your password was sent to nosteam@example.com.".equals(UiProbe.dialogMessage()));
    }

    @Test
    public void noServerShowsTheNoConnectionMessage() throws Exception {
        LocalServers.stop();
        submit("demo@example.com");
        String expected = screen.getString(R.string.s_no_connection);
        TestSupport.idleUntil(() -> expected.equals(UiProbe.dialogMessage()));
    }

    @Test
    public void upClosesTheScreen() {
        assertTrue(screen.getSupportActionBar().isShowing());
        // the toolbar's up arrow, as a person taps it
        Toolbar toolbar = screen.findViewById(R.id.toolbar_actionbar);
        View up = null;
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) up = toolbar.getChildAt(i);
        assertNotNull("the toolbar shows an up arrow", up);
        up.performClick();
        assertTrue(screen.isFinishing());
    }
}
