/*
 * Shows the user's own invite code and link with a description of the referral reward, plus a
 * field for entering someone else's code. Values come from AppPrefs, and when the code or the link
 * is empty, fetchInviteCode loads them from the server, stores them and fills the views. Tapping
 * the code or the link copies it to the clipboard, and the share button sends a text message
 * through a chooser. The input button posts a code, and once any referrer code is known the field
 * and button are locked. Requests use the InviteFragment tag and are cancelled in onDestroy.
 */
package app.auth.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.net.ApiEndpoints;
import app.net.ApiRequest;
import app.prefs.AppPrefs;
import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

public class InviteFragment extends Fragment {

    public NavdrawerHomeActivity activity;
    /**
     * Replaced on each fetch or submit; a listener dismisses whichever dialog the field holds when
     * its answer arrives.
     */
    public ProgressDialog progressDialog;
    public TextView inviteCodeView, inviteLinkView;
    public Button inviteButton;
    public EditText inputField;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (NavdrawerHomeActivity) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);

        String inviteCode = AppPrefs.getInstance().getInviteKey();
        String inviteLink = AppPrefs.getInstance().prefs.getString("invite_key_link", "");
        Resources resource = getResources();

        // These are 0 until fetchInviteCode stores server values. The descriptions are built only
        // here, so a first fetch fills the code and link while these texts keep 0 until the view
        // is created again.
        int percent = AppPrefs.getInstance().prefs.getInt("percent_key", 0);
        int fixed = AppPrefs.getInstance().prefs.getInt("fixed_key", 0);
        int mustEarn = AppPrefs.getInstance().prefs.getInt("must_earn_key", 0);

        String inviteDescription = String.format(resource.getString(R.string.invite_description), percent, fixed);
        String inputDescription = String.format(resource.getString(R.string.invite_input_description), fixed, mustEarn);

        TextView inviteDescriptionView = view.findViewById(R.id.invite_descr);
        TextView inputDescriptionView = view.findViewById(R.id.input_descr);

        // fromHtml(String, int) exists from API 24, and flag 0 is legacy mode, matching the
        // deprecated single-argument call used below it.
        if (Build.VERSION.SDK_INT >= 24) {
            inviteDescriptionView.setText(Html.fromHtml(inviteDescription, 0));
            inputDescriptionView.setText(Html.fromHtml(inputDescription, 0));

        } else {
            inviteDescriptionView.setText(Html.fromHtml(inviteDescription));
            inputDescriptionView.setText(Html.fromHtml(inputDescription));
        }

        inviteCodeView = view.findViewById(R.id.invite_code);
        inviteCodeView.setOnClickListener(v -> {
            // Reads the stored code at tap time, not the view's text; an empty code copies
            // nothing. The clip label is the code itself.
            String storedCode = AppPrefs.getInstance().getInviteKey();

            if (!storedCode.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(storedCode, storedCode);
                clipboard.setPrimaryClip(clip);
                AppUtils.showLongToast(activity, getResources().getString(R.string.copied));
            }
        });

        inviteLinkView = view.findViewById(R.id.invite_link);
        inviteLinkView.setOnClickListener(v -> {
            // Same as the code: the stored link is read at tap time, and nothing is copied when it
            // is empty.
            String storedLink = AppPrefs.getInstance().prefs.getString("invite_key_link", "");

            if (!storedLink.equals("")) {

                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(storedLink, storedLink);
                clipboard.setPrimaryClip(clip);
                AppUtils.showLongToast(activity, getResources().getString(R.string.link_copied));
            }
        });

        // If either value is missing, a fetch fills both the views and the prefs; otherwise the
        // stored pair is shown directly.
        if (inviteCode.equals("") || inviteLink.equals("")) {
            fetchInviteCode();
        } else {
            inviteCodeView.setText(inviteCode);
            inviteLinkView.setText(inviteLink);
        }

        Button inviteShareButton = view.findViewById(R.id.invite_share_btn);
        inviteShareButton.setOnClickListener(v -> {

            Resources res = getResources();
            // The message is formatted even for an empty code, but the share sheet opens only for
            // a non-empty one.
            String sharedCode = AppPrefs.getInstance().getInviteKey();
            int fixedReward = AppPrefs.getInstance().getFixedKey();
            String message = String.format(res.getString(R.string.invite_text), sharedCode, fixedReward);

            if (!sharedCode.equals("")) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.invite_subject));
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, res.getString(R.string.chooser_title)));
            }
        });

        inviteButton = view.findViewById(R.id.invite_input_btn);
        inviteButton.setOnClickListener(v -> {
            // inputField is assigned further down in onCreateView, but taps only come after it
            // returns. The text is sent as typed, with no empty check.
            String code = inputField.getText().toString();
            progressDialog = AppUtils.createProgressDialog(activity, getResources().getString(R.string.loading_message_input));
            try {
                progressDialog.show();
            } catch (Exception ignore) {
            }

            // On success the referrer code from the answer is stored and the input locked. The
            // server's message is shown either way, and a malformed answer is dropped without
            // feedback.
            Response.Listener<JSONObject> listener = response -> {
                progressDialog.dismiss();
                try {
                    boolean error = response.getBoolean("error");
                    String message = response.getString("message");

                    if (!error) {
                        String referrerCode = response.getString("referrer_code");
                        AppPrefs prefs = AppPrefs.getInstance();
                        prefs.editor.putString("fiend_invite_key", referrerCode);
                        prefs.editor.commit();
                        fillInviteInput(referrerCode);
                        activity.refreshMenu();
                    }

                    AppUtils.showMessageDialog(message, activity);

                } catch (Exception ignore) {
                }
            };

            Response.ErrorListener errorListener = error -> {
                progressDialog.dismiss();
                AppController.getInstance().handleError(error, activity);
            };

            String url = ApiEndpoints.urls[20];
            Map<String, String> params = new HashMap<>();
            ApiRequest request;
            params.put("code", code);
            request = new ApiRequest(Request.Method.POST, url, params, listener, errorListener, true);

            // Cancelled only in onDestroy, so an answer can still arrive while the fragment is
            // paused.
            AppController.getInstance().addToRequestQueue(request, "InviteFragment");
        });


        // A stored referrer code locks the input at once; inputField and inviteButton must be
        // assigned before this call.
        String referrerCode = AppPrefs.getInstance().prefs.getString("fiend_invite_key", "");
        inputField = view.findViewById(R.id.invite_input);

        if (!referrerCode.equals("")) {
            fillInviteInput(referrerCode);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelPendingRequests("InviteFragment");
    }

    /**
     * Disables the field and the button and shows the value, so a known referrer code can't be
     * submitted again.
     */
    public final void fillInviteInput(String value) {
        inputField.setEnabled(false);
        inviteButton.setEnabled(false);
        inputField.setText(value);
    }

    /**
     * Posts an empty map. On success it saves must_earn, percent and reward (as fixed_key), the
     * invite code and link, and the referrer code, then fills the views and locks the input when
     * the referrer code is non-empty. Error answers and network failures open showErrorDialog,
     * whose Retry calls this again.
     */
    public final void fetchInviteCode() {
        progressDialog = AppUtils.createProgressDialog(activity, getResources().getString(R.string.loading_message_code));
        try {
            progressDialog.show();
        } catch (Exception ignore) {
        }

        Response.Listener<JSONObject> listener = response -> {
            progressDialog.dismiss();
            try {
                boolean error = response.getBoolean("error");

                if (!error) {
                    String refCode = response.getString("ref_code");
                    String refLink = response.getString("ref_link");
                    String referrerCode = response.getString("referrer_code");

                    // Each put is followed by its own synchronous commit.
                    AppPrefs.getInstance().editor.putInt("must_earn_key", response.getInt("must_earn"));
                    AppPrefs.getInstance().editor.commit();
                    AppPrefs.getInstance().editor.putInt("percent_key", response.getInt("percent"));
                    AppPrefs.getInstance().editor.commit();
                    AppPrefs.getInstance().editor.putInt("fixed_key", response.getInt("reward"));
                    AppPrefs.getInstance().editor.commit();

                    inviteCodeView.setText(refCode);
                    inviteLinkView.setText(refLink);
                    AppPrefs.getInstance().editor.putString("invite_key", refCode);
                    AppPrefs.getInstance().editor.commit();
                    AppPrefs.getInstance().editor.putString("invite_key_link", refLink);
                    AppPrefs.getInstance().editor.commit();

                    AppPrefs.getInstance().editor.putString("fiend_invite_key", referrerCode);
                    AppPrefs.getInstance().editor.commit();

                    // An empty referrer code means none is set yet, so the input stays open.
                    if (!referrerCode.equals("")) {
                        fillInviteInput(referrerCode);
                    }
                } else {
                    String message = response.getString("message");
                    showErrorDialog(message);
                }
            } catch (Exception ignore) {
            }
        };

        Response.ErrorListener errorListener = error -> {
            String message = AppController.getInstance().getErrorMessage(error);
            progressDialog.dismiss();
            showErrorDialog(message);
        };

        String url = ApiEndpoints.urls[19];
        HashMap<String, String> params = new HashMap<>();
        ApiRequest request = new ApiRequest(Request.Method.POST, url, params, listener, errorListener, true);
        AppController.getInstance().addToRequestQueue(request, "InviteFragment");
    }

    /**
     * Not cancelable: the user must pick Retry, which starts a new fetch and may lead to this
     * dialog again, or Back, which only closes it.
     */
    public final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", (dialog, which) -> {
            dialog.dismiss();
            fetchInviteCode();
        });

        builder.setNegativeButton("Back", (dialog, which) -> dialog.dismiss());

        Dialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ignore) {
        }
    }
}
