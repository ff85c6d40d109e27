/*
 * Full-screen activity that shows an offer wall page in a WebView, with a centered spinner until
 * loading passes halfway. start packs an optional category and ViewConfig into the intent.
 * onCreate reads them back, styles or hides the action bar, builds the page URL from
 * OfferwallConfig values plus the category, and loads it. Market links go to other apps through an
 * ACTION_VIEW intent, the back key walks the page history first, and the active flag stops
 * progress callbacks from touching the spinner after onDestroy.
 */
package com.ixtarel.sdk;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import offerwall.core.config.OfferwallConfig;

public class IxtarelOffersActivity extends Activity {
    public ProgressBar progressBar;
    public WebView webView;
    public boolean active = true;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a non-activity context such as the application; a null
     * category or config is left out of the extras.
     */
    public static void start(Context context, String category, ViewConfig config) {
        Intent intent = new Intent(context, IxtarelOffersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (category != null) {
            intent.putExtra("category", category);
        }
        if (config != null) {
            intent.putExtra("VIEW_CONFIG_PARAMS", config);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String category = null; ViewConfig config = null;
        if (extras != null) {
            category = extras.getString("category");
            // A missing extra gives null here and leads to the untitled window.
            config = (ViewConfig) extras.getSerializable("VIEW_CONFIG_PARAMS");
        }

        // Styling applies only when customized is set; otherwise the color and title fields are
        // ignored.
        if (config != null && config.customized) {
            ActionBar actionBar = getActionBar();

            // An empty title falls back to a fixed default.
            String title = TextUtils.isEmpty(config.title) ? "Bountywall" : config.title;
            actionBar.setTitle(title);

            if (!TextUtils.isEmpty(config.titleColor)) {
                try {
                    // The color string is placed in a font color attribute; if this throws, the
                    // plain title set above stays.
                    actionBar.setTitle(Html.fromHtml("<font color=\"" + config.titleColor + "\">" + title + "</font>"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(config.actionBarColor)) {
                try {
                    // Color.parseColor throws IllegalArgumentException on an unknown color string;
                    // it is printed and the default bar background stays.
                    actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(config.actionBarColor)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            // requestWindowFeature has to run before setContentView, which is why this branch
            // comes first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        RelativeLayout mainLayout = new RelativeLayout(this);
        setContentView(mainLayout);

        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        webView = new WebView(this);
        webView.setLayoutParams(mainParams);
        // The WebView is added before the progress bar, so the bar draws on top of it.
        mainLayout.addView(webView);

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(progressParams);
        mainLayout.addView(progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else
                    return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner goes away once progress passes 50 of 100, not when the page
                // finishes; isActive keeps this from running after onDestroy.
                if (newProgress > 50 && isActive()) {
                    hideProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        active = true;
        showProgress();
        OfferwallConfig settings = OfferwallConfig.getInstance();

        // Required parameters come first, then each optional value only when non-null. Example:
        // with no subId2 or advertising id, category games and the rest unset, the query holds
        // apiKey, userId, og=andsdk and category=games.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("apiKey", settings.apiKey));
        params.add(new BasicNameValuePair("userId", settings.userId));
        params.add(new BasicNameValuePair("og", "andsdk"));
        if (settings.getSubId2() != null) {
            params.add(new BasicNameValuePair("subId2", settings.getSubId2()));
        }

        if (settings.getAdvertisingId() != null) {
            params.add(new BasicNameValuePair("aid", settings.getAdvertisingId()));
        }

        if (category != null) {
            params.add(new BasicNameValuePair("category", category));
        }

        if (settings.getAge() != null) {
            params.add(new BasicNameValuePair("age", String.valueOf(settings.getAge())));
        }

        if (settings.getGender() != null) {
            // Gender is sent through its value field.
            params.add(new BasicNameValuePair("gender", settings.getGender().value));
        }

        if (settings.getLocale() != null) {
            params.add(new BasicNameValuePair("locale", settings.getLocale()));
        }

        URI uri;
        try {
            // Port -1 means the scheme's default port; the parameters are URL-encoded as UTF-8
            // into the query.
            uri = URIUtils.createURI("https", "wall.bountywall.example", -1, "/wall", URLEncodedUtils.format(params, "UTF-8"), null);
        } catch (URISyntaxException ex) {
            // A bad URI fails onCreate outright with IllegalArgumentException.
            throw new IllegalArgumentException("Invalid URI syntax");
        }
        // HttpGet is used here only to turn the URI into its ASCII string.
        String url = new HttpGet(uri).getURI().toASCIIString();

        webView.loadUrl(url);
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history while it has any, and leaves the activity only
        // from the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button, shown as up when customized, finishes the activity; every item is
        // reported handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Serializable so it can travel as an intent extra.
     */
    public static class ViewConfig implements Serializable {
        public String actionBarColor;
        public String title;
        public String titleColor;
        public boolean customized;
    }
}
