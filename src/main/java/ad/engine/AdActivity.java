/*
 * Full-screen activity that shows an ad's content in a WebView and exposes its
 * @JavascriptInterface methods to the page under the name "Android". onCreate marks the ad active
 * and then calls setUp. setUp runs the subclass prepare hook, builds a root RelativeLayout, lets
 * addContent create and load the WebView, overlays a test-mode label and sets the layout as
 * content. Play Store links clicked in the page are sent to the store app instead of loading in
 * place. onDestroy tears down the WebView, marks the ad inactive and then notifies the ad through
 * onAdDismissed.
 */
package ad.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.task.ProgressClient;
import app.util.AppUtils;

/**
 * AD is the ad type this activity shows. getAd must return it by the time onCreate runs, because
 * onCreate calls setActive on it before any layout is built.
 */
public abstract class AdActivity<AD extends BaseAd> extends Activity {


    /**
     * Null until setupWebView runs and again after destroyWebView; the loaders check for null and
     * do nothing in that case.
     */
    public WebView webView;

    public AD ad;


    public RelativeLayout rootLayout;
    public TextView testLabel = null;
    public ProgressBar progressBar;

    /**
     * Called from onDestroy after super.onDestroy, so the ad hears of the dismissal only once the
     * activity's own teardown is done.
     */
    public void onAdDismissed() {
        getAd().onMainThread();
    }

    public void setUp(Bundle savedInstanceState) {
        prepare();


        // The theme is set before setContentView so the full-screen, no-title style applies to the
        // views added below.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);


        rootLayout = new RelativeLayout(this);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // addContent runs before showTestLabel, so the label is added later and drawn above the
        // WebView.
        addContent(rootLayout, savedInstanceState);


        showTestLabel();

        setContentView(rootLayout);

    }


    /**
     * Loads the ad content as a URL by default. setupWebView calls this before the WebView is
     * attached, so an override switching to loadAdData or loadAdHtml changes how every ad is
     * loaded.
     */
    public void reloadAd() {
        loadAdUrl();
    }

    public WebViewClient createWebViewClient() {
        return new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLog.debug("shouldOverrideUrlLoading: " + url);
                if (AppUtils.isPlayStoreUrl(url)) {
                    openUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }


        };
    }

    @Deprecated
    @JavascriptInterface
    public void click() {
        reportClick();
    }

    /**
     * Empty hook. It is called on the WebView's JavaScript thread, not the UI thread, so overrides
     * must post any view work.
     */
    @JavascriptInterface
    public void reportClick() {


    }

    @JavascriptInterface
    public void closeAd() {
        // finish leads to onDestroy, which destroys the WebView and marks the ad inactive.
        finish();
    }


    public WebChromeClient createChromeClient() {

        return new ProgressClient() {


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {


                SdkLog.info("chromium", consoleMessage.message() + " at " + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber());
                // Returning true marks the message as handled, so it is only logged here.
                return true;
            }
        };
    }

    @Deprecated
    @JavascriptInterface
    public void doAction(String label, String url) {
        // Both arguments are ignored; the call only triggers replay.
        replay();
    }

    @JavascriptInterface
    public void replay() {

    }

    public void loadAdUrl() {
        if (webView != null) {
            String adUrl = getAd().getAdContent();
            // Empty ad content ends the activity rather than leaving a blank page.
            if (TextUtils.isEmpty(adUrl)) finish();
            else {
                webView.loadUrl(adUrl);
            }
        }
    }

    public void loadAdData() {
        if (webView != null) {
            String data = getAd().getAdContent();
            if (TextUtils.isEmpty(data)) finish();
            else {
                // Loads the content as inline HTML in UTF-8 against a fixed base URL, unlike
                // loadAdHtml, which uses loadData without a base URL.
                webView.loadDataWithBaseURL("fake://not/needed", data, "text/html", "UTF-8", "");
            }
        }
    }

    public void loadAdHtml() {
        if (webView != null) {
            String adHtml = getAd().getAdContent();
            if (TextUtils.isEmpty(adHtml)) finish();
            else {
                webView.loadData(adHtml, "text/html", "UTF-8");
            }
        }
    }


    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void showTestLabel() {
        // show test label if the activity was started in test mode
        if (testLabel == null) {
            testLabel = new TextView(this);

            testLabel.setText("TEST MODE");
            testLabel.setTextColor(Color.WHITE);
            testLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            testLabel.setShadowLayer(1.5f, 5.0f, 5.0f, Color.BLACK);

            // Translucent grey background so the label stays readable over the ad.
            testLabel.setBackgroundColor(Color.parseColor("#59c0c0c0"));
        }


        // Needs both the root layout and a loaded config whose test flag is set; otherwise the
        // label is built but never shown.
        if (rootLayout != null && SdkContext.getInstance().config != null && SdkContext.getInstance().config.test) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.addView(testLabel, layoutParams);
        }
    }

    /**
     * Clears history and cache before destroy, then nulls the field so later loader calls do
     * nothing and a second call is a no-op.
     */
    public void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 138 triggers onReturnFromStore; other results are passed to the
        // default handling alone.
        if (requestCode == 138) {
            onReturnFromStore();
        }
    }




    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with setActive(false) in onDestroy, so the ad counts as active for the whole life
        // of this activity.
        getAd().setActive(true);
        setUp(savedInstanceState);


    }

    @JavascriptInterface
    public void skipAd() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy and before the ad is told of the
        // dismissal.
        destroyWebView();
        final AD ad = getAd();
        if (ad != null) {
            ad.setActive(false);
        }
        super.onDestroy();
        onAdDismissed();
    }

    public void onReturnFromStore() {

    }

    public void setupWebView(RelativeLayout main) {
        RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        webView = new WebView(this);

        if (webView != null) {
            // Remote inspection of the web content is turned on only for debuggable builds on
            // KitKat or later, where the call exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The setter exists from Jelly Bean on, hence the version guard.
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // LOAD_NO_CACHE makes every load fetch from the network.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setDomStorageEnabled(true);

            webView.setScrollbarFadingEnabled(true);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalFadingEdgeEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Makes this activity's @JavascriptInterface methods callable from page scripts as
            // Android.closeAd(), Android.skipAd() and so on.
            webView.addJavascriptInterface(this, "Android");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        }

        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createChromeClient());

        // Content starts loading before the WebView is added to the layout.
        reloadAd();
        main.addView(webView, webViewLayoutParams);
    }

    /**
     * Can be called off the UI thread, for example from a JavaScript callback, since the work is
     * posted to the WebView's thread. Empty URLs are ignored.
     */
    public void loadUrlOnUi(final String url) {
        if (TextUtils.isEmpty(url)) return;
        webView.post(new Runnable() {

            @Override
            public void run() {

                webView.setBackgroundColor(Color.WHITE);


                webView.loadUrl(url);

            }
        });
    }

    public void addContent(RelativeLayout main, final Bundle savedInstanceState) {


        setupWebView(main);

        // progressBar is set only if addProgressBar ran earlier. bringToFront keeps it above the
        // full-size WebView added by setupWebView.
        if (this.progressBar != null) {
            this.progressBar.bringToFront();
        }

    }

    /**
     * The bar starts hidden; showProgress and hideProgress toggle it later.
     */
    public void addProgressBar(RelativeLayout main) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(getApplicationContext());
        progressBar.setLayoutParams(params);
        progressBar.setVisibility(View.GONE);
        main.addView(progressBar);
    }


    public void openUrl(final String targetUrl) {

        // open the store page by its id, otherwise fall back to opening the url itself
        try {
            // Lookbehind captures the value after "?id=" or "&id=" up to the next "&" or newline,
            // so a query of "?id=com.example.game&hl=en" yields "com.example.game".
            Pattern pattern = Pattern.compile("(?<=[?&]id=)[^&\\n]+");
            Matcher matcher = pattern.matcher(targetUrl);
            // When there is no id parameter, find returns false and group throws, which sends
            // control to the fallback below.
            matcher.find();
            String id = matcher.group(0);
            openGooglePlay(id);
        } catch (Throwable e) {
            try {
                // Falls back to opening the raw URL; if that also fails, the error is posted to
                // the API client instead of being rethrown.
                AppUtils.openUrl(this, targetUrl);
            } catch (Throwable e1) {
                SdkContext.getInstance().apiClient.postError(e1, "Google Play opening failed with url: " + targetUrl);
            }
        }


    }

    public void openGooglePlay(final String androidAppId) {
        try {
            // Store failures are reported to the API client and not rethrown to the caller.
            AppUtils.openPlayStore(this, androidAppId);

        } catch (Throwable e) {
            SdkContext.getInstance().apiClient.postError(e, "Google Play opening failed with androidAppId: " + androidAppId);
        }
    }

    /**
     * Empty hook for the page to signal it has finished; like the other interface methods, it runs
     * on the JavaScript thread.
     */
    @JavascriptInterface
    public void reportFinished() {

    }

    /**
     * Runs first in setUp, before the theme and any views are set up.
     */
    public abstract void prepare();

    public abstract AD getAd();
}
