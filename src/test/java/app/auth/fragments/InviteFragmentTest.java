/*
 * Tests the Invite tab for the signed-in user nosteam against the local backend. On opening, the
 * fragment fetches the user's invite code and link and stores them in AppPrefs. Tapping copies
 * them to the clipboard, the share button starts a chooser, and the invite button sends a friend's
 * code. A stored friend's code keeps the input field and button disabled, also when the tab opens
 * again. A refused session shows an error dialog whose Retry fetches again.
 */
package app.auth.fragments;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.Intent;

import app.prefs.AppPrefs;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import stubs.server.LocalServers;

/** The Invite tab (FragmentSeq 2). */
@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("nosteam", "nosteam1");
    }

    @Test
    public void codeAndLinkAreFetchedStoredCopiedSharedAndAFriendsCodeIsTakenOnce() throws Exception {
        InviteFragment f = homeTab(2, InviteFragment.class);
        // Filled text in the link view means the fetch has answered.
        idleUntil(() -> f.inviteLinkView.getText().length() > 0);
        assertEquals("NOST0001", f.inviteCodeView.getText().toString());
        assertEquals("NOST0001", AppPrefs.getInstance().getInviteKey());
        // The link is kept in the prefs under invite_key_link beside the code.
        assertEquals("https://rewards.example/invite/NOST0001", AppPrefs.getInstance().prefs.getString("invite_key_link", ""));

        f.inviteCodeView.performClick();
        assertEquals("NOST0001", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        f.inviteLinkView.performClick();
        assertEquals("https://rewards.example/invite/NOST0001", clipboard());

        // Clears earlier intents so the chooser is the next started one.
        forgetStarted();
        f.requireView().findViewById(R.id.invite_share_btn).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent under EXTRA_INTENT, and its text embeds the user's own
        // code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join Steam Powers with my invite code NOST0001 and get 100 bonus points!", send.getStringExtra(Intent.EXTRA_TEXT));

        f.inputField.setText("DEMO4242");
        f.inviteButton.performClick();
        idleUntil(() -> "Invite code accepted: you got 100 points!".equals(dialogMessage()));
        // An accepted code disables both the field and the button.
        assertFalse(f.inputField.isEnabled() || f.inviteButton.isEnabled());

        // Opened again: the stored code locks the input, so no second code can be sent.
        InviteFragment again = homeTab(2, InviteFragment.class);
        assertEquals("DEMO4242", again.inputField.getText().toString());
        assertFalse(again.inputField.isEnabled() || again.inviteButton.isEnabled());
    }

    @Test
    public void refusedCodeLeavesInputOpenAndFailedFetchOffersRetry() throws Exception {
        InviteFragment f = homeTab(2, InviteFragment.class);
        idleUntil(() -> f.inviteLinkView.getText().length() > 0);
        f.inputField.setText("NOST0001");
        f.inviteButton.performClick();
        idleUntil(() -> "You can't enter your own invite code.".equals(dialogMessage()));
        // A refused code leaves both enabled so another code can be typed.
        assertTrue(f.inputField.isEnabled() && f.inviteButton.isEnabled());
        // Nothing is stored under fiend_invite_key when the code is refused.
        assertEquals("", AppPrefs.getInstance().prefs.getString("fiend_invite_key", ""));

        // Nothing stored and the session refused: the error offers Retry, which fetches again.
        AppPrefs.getInstance().editor.remove("invite_key").commit();
        String token = AppPrefs.getInstance().getToken();
        // The backend no longer knows this token, so the fetch is answered with the
        // session-expired dialog.
        LocalServers.backend.tokens.remove(token);
        InviteFragment g = homeTab(2, InviteFragment.class);
        idleUntil(() -> "Your session has expired. Please sign in again.".equals(dialogMessage()));
        LocalServers.backend.tokens.put(token, "nosteam");
        // The token is accepted again and the user now has a referrer on the server, so Retry's
        // fetch returns that code and locks the input.
        LocalServers.backend.user("nosteam").put("referrer", "DEMO4242"); // entered elsewhere meanwhile
        assertEquals("Retry", tapPositive());
        idleUntil(() -> g.inviteCodeView.getText().length() > 0);
        assertEquals("DEMO4242", g.inputField.getText().toString());
        assertFalse(g.inputField.isEnabled());
    }
}
