package app.ads;

import android.app.ProgressDialog;

public class DialogHolder {

    public static DialogHolder instance;
    public ProgressDialog progressDialog;
    public String placement;

    /**
     * holder must be non-null; otherwise this throws before reaching the catch inside
     * dismissDialog.
     */
    public static void dismiss(DialogHolder holder) {
        holder.dismissDialog();
    }

    /**
     * Any dismiss failure, including a dialog that was never set, is ignored.
     */
    public final void dismissDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }
    }

}
