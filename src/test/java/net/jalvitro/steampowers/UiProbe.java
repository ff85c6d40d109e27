package net.jalvitro.steampowers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import app.account.models.StoreItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the screen shows a person: the dialog on top, the activities started, the clipboard, a store list's titles. */
public final class UiProbe {

    private UiProbe() {}

    /** The message of the latest dialog while it is showing, else null. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : String.valueOf(t.getText());
    }

    /** The next activity intent started in this test and not yet taken, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drops the activity intents started so far. */
    public static void forgetStarted() {
        while (nextStarted() != null) { }
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    public static boolean hasFlag(Intent i, int flag) {
        return (i.getFlags() & flag) == flag;
    }

    /** Taps the positive button of the dialog on top and runs the click (AlertDialog delivers it through its handler); returns the button's label. */
    public static String tapPositive() {
        Button b = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        String label = b.getText().toString();
        b.performClick();
        idle();
        return label;
    }

    /** The text on the clipboard. */
    public static String clipboard() {
        return RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The titles of a store list's items. */
    public static List<String> titles(List<StoreItem> items) {
        return items.stream().map(r -> r.title).collect(Collectors.toList());
    }
}
