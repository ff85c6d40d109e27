/*
 * Shared, stateless click listener that cancels the dialog it is attached to; the private
 * constructor makes INSTANCE the only instance.
 */
package app.auth.fragments;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {

    public static final CancelDialogListener INSTANCE = new CancelDialogListener();
    private CancelDialogListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
