/*
 * Shows an offer wall in a WebView with a progress bar on top. addContent builds both views and
 * reports the impression. The progress bar is hidden when the page finishes, fails or is half
 * loaded, and the half-loaded case also makes the WebView visible. Play Store links leave the
 * WebView through openUrl. Methods marked JavascriptInterface are callable from the page and
 * mostly defer to the base activity. reportClick with a JSON argument checks for a campaign and a
 * tracking URL before reporting the click and loading that URL. prepare ends the activity when the
 * ad cannot be shown.
 */
package ly.persona.sdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.util.AppUtils;

import ad.engine.AdActivity;
import ad.engine.AdCallback;
import ad.engine.OfferWallAd;
import ad.engine.BaseAd;
import ad.engine.SdkLog;
import ad.engine.UrlPair;
import app.task.ProgressClient;

import org.json.JSONObject;

/**
 * App Wall UI activity
 */
public class AppWallActivity extends AdActivity {

  @Override
  public void addContent(RelativeLayout layout, Bundle savedInstanceState) {
    addProgressBar(layout);
    setupWebView(layout);
    // The bar is added first, so without this the WebView added after it would draw over it.
    if (progressBar != null) {
      progressBar.bringToFront();
    }

    loadAd();
  }

  @Override
  public void reloadAd() {
    showProgress();
    loadAdUrl();
  }

  // Creates a client to wait for full render
  @Override
  public WebViewClient createWebViewClient() {
    return new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideProgress();
      }

      // ignore error
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hideProgress();
      }

      @Override
      public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        SdkLog.debug("shouldOverrideUrlLoading: " + url);
        // Returning true stops the WebView from loading the store link itself once openUrl has
        // handled it.
        if (AppUtils.isPlayStoreUrl(url)) {
          openUrl(url);
          return true;
        } else {
          return super.shouldOverrideUrlLoading(view, url);
        }
      }
    };
  }

  @Override
  @JavascriptInterface
  @Deprecated
  public void click() {
    super.click();
  }

  @Override
  @JavascriptInterface
  public void closeAd() {
    super.closeAd();
  }

  @Override
  public WebChromeClient createChromeClient() {
    return new ProgressClient() {
      @Override
      public void onHalfLoaded() {
        AppWallActivity.this.showContent();
        AppWallActivity.this.hideProgress();
      }

      // Logs console messages of the WebView
      @Override
      public boolean onConsoleMessage(ConsoleMessage cmsg) {
        SdkLog.info("chromium",
            cmsg.message() + " at " + cmsg.sourceId() + ":" + cmsg.lineNumber());
        // Returning true marks the message as handled after it is logged with its source and line.
        return true;
      }
    };
  }

  @Override
  @JavascriptInterface
  @Deprecated
  public void doAction(String message, String data) {
    super.doAction(message, data);
  }

  @Override
  public BaseAd getAd() {
    return getAppWallAd();
  }

  // Gets the app wall ad, resolving it from the intent on first use
  public OfferWallAd getAppWallAd() {
    // The placement is looked up from the "OfferWallAd" intent extra on the first call and then
    // reused.
    if (ad == null) {
      ad = OfferWallAd.getOfferWallAd(getIntent().getStringExtra("OfferWallAd"));
    }
    return (OfferWallAd) ad;
  }

  public void showContent() {
    webView.setVisibility(View.VISIBLE);
  }

  // Reports the impression and that the ad is showing
  public void loadAd() {
    AdCallback placement = getAppWallAd();
    // getAppWallAd caches the ad, so the impression and showing callbacks reach the same object.
    getAppWallAd().onImpressionTracked();
    placement.onAdShowing(null);
  }

  @Override
  @JavascriptInterface
  public void replay() {
    super.replay();
  }


  @Override
  @JavascriptInterface
  public void reportClick() {
    super.reportClick();
  }

  @JavascriptInterface
  public void reportClick(String json) {
    UrlPair urlPair = null;

    // A null or empty argument, invalid JSON, or a missing key all end with no report. optString
    // gives an empty string for an absent key, and that fails the check below.
    if (!TextUtils.isEmpty(json)) {
      try {
        JSONObject jsonObject = new JSONObject(json);

        urlPair = new UrlPair();

        urlPair.campaignId = jsonObject.optString("campaignId");
        urlPair.trackingUrl = jsonObject.optString("trackingUrl");
      } catch (Throwable e) {
        e.printStackTrace();
        urlPair = null;
      }
    }

    boolean isValid = urlPair != null && !TextUtils.isEmpty(urlPair.campaignId) && !TextUtils.isEmpty(urlPair.trackingUrl);

    if (isValid) {
      AdCallback placement = getAppWallAd();
      String campaignId = urlPair.campaignId;
      getAppWallAd().onImpressionTracked();
      placement.onAdClick(campaignId, null);
      // The tracking URL is loaded only after the impression and click callbacks have run.
      loadUrlOnUi(urlPair.trackingUrl);
    }
  }

  @Override
  @JavascriptInterface
  public void reportFinished() {
    super.reportFinished();
  }

  @Override
  @JavascriptInterface
  public void skipAd() {
    super.skipAd();
  }

  @Override
  public void prepare() {
    // When the ad reports it cannot be shown, the progress bar is hidden and the activity finishes
    // with a log asking for load before show.
    if (!getAppWallAd().canShow()) {
      hideProgress();
      SdkLog.info("Use load() first before show()");
      finish();
    }
  }
}
