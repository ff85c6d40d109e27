/*
 * Tests the settings screen as the nosteam user against a reseeded backend. A trade URL reaches
 * AppPrefs only when the backend accepts it, and either answer is shown in a dialog. The consent
 * dialog's positive and negative buttons write "true" or "false" to a shared-preferences key.
 */
package net.jalvitro.steampowers.activities;

import static net.jalvitro.steampowers.TestSupport.*;
import static net.jalvitro.steampowers.UiProbe.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import app.prefs.AppPrefs;
import net.jalvitro.steampowers.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NavdrawerSettingsActivityTest {

    NavdrawerSettingsActivity a;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("nosteam", "nosteam1");
        a = Robolectric.buildActivity(NavdrawerSettingsActivity.class).setup().get();
    }

    /**
     * Types the URL, taps save and runs the looper until the dialog on top shows exactly this
     * answer; any other message keeps the wait going until the 20 s timeout fails the test.
     */
    void save(String url, String answer) throws Exception {
        a.tradeUrlField.setText(url);
        a.findViewById(R.id.save_trade_url).performClick();
        idleUntil(() -> answer.equals(dialogMessage()));
    }

    @Test
    public void tradeUrlIsSavedOnlyWhenTheServerAcceptsIt() throws Exception {
        save("https://example.com/not-a-trade-url", "Please enter a valid Steam trade URL.");
        assertEquals("", AppPrefs.getInstance().getTradeUrl());

        String url = "https://steamcommunity.com/tradeoffer/new/?partner=123&token=Ab-1";
        save(url, "Trade URL saved.");
        assertEquals(url, AppPrefs.getInstance().getTradeUrl());
    }

    @Test
    public void consentAnswerIsStored() throws Exception {
        // Mode 0 is MODE_PRIVATE; the file and key are the ones the consent dialog writes.
        SharedPreferences stored = a.getSharedPreferences("steamp", 0);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        String[] answers = {"true", "false"};
        // Positive first, then negative, so the second pass also shows that a stored true is
        // overwritten.
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.consent_button).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(a.getString(R.string.gdpr_message), dialogMessage());
            d.getButton(buttons[i]).performClick();
            // The click reaches the listener through the dialog's handler, so the looper must run
            // before the pref is read.
            idle();
            assertEquals(answers[i], stored.getString("user_consent_fybar", null));
        }
    }
}
