/*
 * Shows one store item (image, title and price) from the intent extras written by
 * startWithSharedImage, and lets the user redeem it or close the screen. The purchase button shows
 * a progress dialog and POSTs the item id and stock to the order URL taken from the extras. The
 * JSON reply then picks one of several follow-up dialogs. showResultDialog and the trade-URL
 * dialog move the user to another activity, and showNoSteamErrorDialog opens the Steam URL from
 * AppPrefs. The progress dialog is captured by both the response and error listeners so that
 * either one can close it.
 */
package net.jalvitro.steampowers.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import app.prefs.AppPrefs;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.HashMap;
import java.util.Map;

import app.net.ApiRequest;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONObject;

public class PurchaseActivity extends AppCompatActivity {

	/**
	 * Builds a custom-layout dialog for a reply flagged noSteamError. Its login view opens the
	 * Steam URL kept in AppPrefs, and its cancel button only closes the dialog.
	 */
	public final void showNoSteamErrorDialog() {
		AlertDialog.Builder loginDialog = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialoglayout =  inflater.inflate(R.layout.layout_no_steamerror_dialog, null, false);
		
		final TextView login = dialoglayout.findViewById(R.id.login);
        final Button cancel = dialoglayout.findViewById(R.id.cacel);
        loginDialog.setView(dialoglayout);
        
        // The dialog is created before the click listeners are set, so both handlers can close
        // this same instance.
        final AlertDialog dialog = loginDialog.create();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            }
        });
        
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openUrl(PurchaseActivity.this, AppPrefs.getInstance().getSteamUrl());
                dialog.dismiss();
            }
        });

        // Any exception from show() is caught and ignored, so in that case the dialog simply does
        // not appear.
        try {
            dialog.show();
        } catch (Exception e) {
        }
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView imageView = findViewById(R.id.thumbnail);

        // These extras are the ones written by startWithSharedImage. A missing price defaults to
        // -1 and is displayed as the text "-1".
        Intent intent = getIntent();

        imageView.setImageUrl(intent.getStringExtra("imageUrl"), imageLoader);
        ((TextView)findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        ((TextView)findViewById(R.id.pointTv)).setText(intent.getIntExtra("price", -1) + "");

        // A missing id or stock defaults to -1 and is then sent as the string "-1" in the order
        // request.
        final long itemId = intent.getLongExtra("id", -1);
        final int stock = intent.getIntExtra("stock", -1);
        final String orderUrl = intent.getStringExtra("orderUrl");

        ((TextView)findViewById(R.id.purchase_button))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The progress dialog is final so that the response and error listeners
                        // below can dismiss it when the request completes.
                        final ProgressDialog dialog = AppUtils.createProgressDialog(PurchaseActivity.this, "Processing ...");
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                        
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The reply must carry both "error" and "message". On error, the
                                // branch is chosen by which flag key is present, checked in the
                                // order noSteamError, noTradeUrl, notEnoughPoint, with a plain
                                // message dialog for anything else.
                                try {
                                    boolean error = response.getBoolean("error");
                                    final String message = response.getString("message");
                                    // Success and notEnoughPoint both end in showResultDialog,
                                    // with tab 3 and tab 0 respectively.
                                    if (!error) {
                                        //success
                                        showResultDialog(message, 3);
                                    } else {
                                        if(response.has("noSteamError")) {
                                        	showNoSteamErrorDialog();
                                        } else if(response.has("noTradeUrl")) {
                                            AlertDialog.Builder loginDialog = new AlertDialog.Builder(PurchaseActivity.this);
                                            loginDialog.setMessage(message);
                                            loginDialog.setPositiveButton("Add Trade Url",
                                                    new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(PurchaseActivity.this, NavdrawerSettingsActivity.class);
                                                    // REORDER_TO_FRONT brings an already running
                                                    // settings activity forward instead of stacking a
                                                    // new copy of it.
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                                    startActivity(intent);
                                                    dialog.dismiss();
                                                }
                                            });
                                            loginDialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            Dialog uiDialog = loginDialog.create();

                                            try {
                                                uiDialog.show();
                                            } catch (Exception e) {
                                            }
                                        } else if (response.has("notEnoughPoint")) {
                                            showResultDialog(message, 0);
                                        } else {
                                            AppUtils.showMessageDialog(message, PurchaseActivity.this);
                                        }
                                    }
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and HTTP failures go to AppController's shared handler
                                // with this activity as context, and then the progress dialog is
                                // closed.
                                AppController.getInstance().handleError(error, PurchaseActivity.this);
                                dialog.dismiss();
                            }
                        };
                        // Both values travel as decimal strings. For example, item 42 with stock 5
                        // gives itemId "42" and stock "5".
                        Map<String, String> params = new HashMap<>();
                        params.put("itemId", itemId + "");
                        params.put("stock", stock + "");
                        ApiRequest request = new ApiRequest(Request.Method.POST, orderUrl, params, listener,
                                errorListener, true);
                        // The request is queued under the fixed tag "RedeemItem", which every
                        // purchase screen shares; the tag is not unique per instance.
                        AppController.getInstance().addToRequestQueue(request, "RedeemItem");
                    }
                });

        ((TextView)findViewById(R.id.cancel_button))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finishAfterTransition plays the shared-element transition in reverse
                        // where the platform supports it, and otherwise just finishes.
                        ActivityCompat.finishAfterTransition(PurchaseActivity.this);
                    }
                });
    }

    /**
     * Shows the reply message with a single button. The button opens NavdrawerHomeActivity with
     * tab as the "FragmentSeq" extra and then finishes this screen. Tab 0 labels the button
     * "Earn"; any other value labels it "OK".
     */
    public final void showResultDialog(final String message, final int tab) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(PurchaseActivity.this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton((tab == 0) ? "Earn" :"OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(PurchaseActivity.this, NavdrawerHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("FragmentSeq", tab);
                        startActivity(intent);
                        dialog.dismiss();
                        // finish() removes the purchase screen, so going back from the home screen
                        // does not return here.
                        finish();
                    }
                });
        Dialog uiDialog = alertDialog.create();

        try {
            uiDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Starts PurchaseActivity with a shared-element animation on sharedView, matched by the
     * transition_shop_image name. The extra keys written here must match the keys that onCreate
     * reads.
     */
    public static void startWithSharedImage(Activity activity, View sharedView,
                                            long id, final String imageUrl, final String title, int price,
                                            int stock, String url) {
        String transitionName = activity.getString(R.string.transition_shop_image);
        //вызываем активити с анимацией
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, sharedView, transitionName);
        Intent intent = new Intent(activity, PurchaseActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("title", title);
        intent.putExtra("price", price);
        intent.putExtra("id", id);
        intent.putExtra("stock", stock);
        intent.putExtra("orderUrl", url);
        ContextCompat.startActivity(activity, intent, options.toBundle());
    }
}
