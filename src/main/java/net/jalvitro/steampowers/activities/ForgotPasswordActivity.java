/*
 * The reset button first checks only that the e-mail field is not empty, then hands the text to
 * sendReset. sendReset shows a progress dialog and posts the address under the fixed tag
 * "ForgotPassword". On a reply the dialog closes and the reply's "message" is shown. On a network
 * error AppController.handleError shows a dialog for the failure. Up navigation simply finishes
 * the screen.
 */
package net.jalvitro.steampowers.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiEndpoints;
import app.net.ApiRequest;
import app.util.AppUtils;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

/**
 * Posts an e-mail address for a password reset and shows the server's answer.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    public EditText emailField;
    public TextInputLayout emailLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        setSupportActionBar(findViewById(R.id.toolbar_actionbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emailField = findViewById(R.id.email);
        emailLayout = findViewById(R.id.emailWrapper);
        findViewById(R.id.reset_button).setOnClickListener(v -> {
            // Clears the error from an earlier tap, so a retry after typing an address shows no
            // stale message.
            emailLayout.setError(null);
            String email = emailField.getText().toString();
            // TextUtils.isEmpty is true only for null or an empty string, so an address of spaces
            // passes and is sent as typed.
            if (TextUtils.isEmpty(email)) {
                emailLayout.setError(getResources().getString(R.string.required));
                emailField.requestFocus();
                return;
            }
            sendReset(email);
        });
    }

    public final void sendReset(String email) {
        final ProgressDialog dialog = AppUtils.createProgressDialog(this, "Sending ...");
        // Wrapped so that an exception from showing the dialog does not stop the request from
        // being sent.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        Response.Listener<JSONObject> listener = response -> {
            dialog.dismiss();
            try {
                // A reply with no string "message" throws here and is ignored; the dialog is
                // already dismissed, so the user sees nothing further.
                AppUtils.showMessageDialog(response.getString("message"), this);
            } catch (Exception e) {
            }
        };
        Response.ErrorListener errorListener = error -> {
            dialog.dismiss();
            AppController.getInstance().handleError(error, this);
        };
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiEndpoints.urls[2], params, listener,
                errorListener, false);
        // The fixed tag lets AppController.cancelPendingRequests("ForgotPassword") cancel this one
        // request without touching others.
        AppController.getInstance().addToRequestQueue(request, "ForgotPassword");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
