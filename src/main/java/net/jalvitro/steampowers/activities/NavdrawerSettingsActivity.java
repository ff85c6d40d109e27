package net.jalvitro.steampowers.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import app.navdrawer.NavDrawerActivity;
import app.net.ApiEndpoints;
import app.net.ApiRequest;
import app.prefs.AppPrefs;
import app.util.AppUtils;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

/**
 * Edits the Steam trade URL, where the "Add Trade Url" buttons of the purchase screen and the
 * orders tab lead, and opens the consent dialog.
 */
public class NavdrawerSettingsActivity extends NavDrawerActivity {

    public interface ConsentCallback {
        void onResult(boolean consent);
    }

    public EditText tradeUrlField;

    @Override
    public int getCheckedItemId() {
        return R.id.nav_item_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        tradeUrlField = findViewById(R.id.trade_url);
        tradeUrlField.setText(AppPrefs.getInstance().getTradeUrl());
        findViewById(R.id.save_trade_url).setOnClickListener(v -> saveTradeUrl(tradeUrlField.getText().toString()));
        findViewById(R.id.consent_button).setOnClickListener(v -> AppUtils.showGdprDialog(this, null));
    }

    /**
     * Stored under "tradeurl", the key the orders tab reads (the ping also writes it), once the server accepts it.
     */
    public final void saveTradeUrl(final String tradeUrl) {
        final ProgressDialog dialog = AppUtils.createProgressDialog(this, "Saving ...");
        try {
            dialog.show();
        } catch (Exception e) {
        }
        Response.Listener<JSONObject> listener = response -> {
            dialog.dismiss();
            try {
                boolean error = response.getBoolean("error");
                String message = response.getString("message");
                if (!error) {
                    AppPrefs.getInstance().editor.putString("tradeurl", tradeUrl);
                    AppPrefs.getInstance().editor.commit();
                }
                AppUtils.showMessageDialog(message, this);
            } catch (Exception e) {
            }
        };
        Response.ErrorListener errorListener = error -> {
            dialog.dismiss();
            AppController.getInstance().handleError(error, this);
        };
        Map<String, String> params = new HashMap<>();
        params.put("trade_url", tradeUrl);
        ApiRequest request = new ApiRequest(Request.Method.POST, ApiEndpoints.urls[36], params, listener,
                errorListener, true);
        // Not this screen's tag, which onPause cancels: the progress dialog closes only on an answer.
        AppController.getInstance().addToRequestQueue(request, "TradeUrl");
    }
}
