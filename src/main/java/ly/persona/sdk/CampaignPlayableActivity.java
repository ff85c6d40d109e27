/*
 * Shows a campaign inside the inherited web view, with a close button that stays hidden while a
 * countdown runs for campaigns without video. The campaign is looked up lazily from the intent and
 * reused by the JavaScript bridge methods, which mostly delegate to the parent. startCountdown
 * drives the shared CountdownTimer: its ticks update the text and ring, and its finish shows the
 * close button. onPause and onResume freeze and restart the timer by moving its stop time.
 * addContent fixes the setup order: web view, button size, close overlay, orientation, then the
 * first countdown. On destroy the current cache entry is dropped.
 */
package ly.persona.sdk;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.CountdownTimer;
import app.util.AppUtils;

import ad.engine.Ad;
import ad.engine.AdActivity;
import ad.engine.CampaignCache;
import net.jalvitro.steampowers.R;
import ad.engine.SdkLog;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import java.util.concurrent.TimeUnit;

public class CampaignPlayableActivity extends AdActivity {
    public ImageView closeButton;

    public float density;

    public int buttonWidth;

    public int buttonHeight;

    public CircularProgressView progressRing;

    public TextView countdownText;

    /**
     * Routed through onCloseClicked so a subclass can change what close does without replacing
     * this listener.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onCloseClicked();
        }
    };

    public CountdownTimer countdown = new CountdownTimer() {
        @Override
        public void onTick(long millisLeft) {
            // Truncates to whole seconds, so 4999 ms left shows 4 on both the text and the ring.
            int left = (int) (millisLeft / 1000);
            countdownText.setText(String.valueOf(left));
            progressRing.setProgress(left);
        }

        @Override
        public void onFinish() {
            // Hiding the ring and text and showing the close button together is the end state that
            // finishCountdown also forces.
            progressRing.setVisibility(View.GONE);
            setCloseVisible(true);
            countdownText.setVisibility(View.GONE);
        }
    };

    public void onCloseClicked() {
        closeAd();
    }

    /**
     * Stops the timer at once: removing pending message 1 ends its tick loop, stopped is set, and
     * onFinish is run by hand to show the close button. Video campaigns return early here, as they
     * do in every countdown method of this class.
     */
    private void finishCountdown() {
        if (getCampaign().hasVideo()) {
            return;
        }

        // The timer's views belong to the UI thread, and this can be reached from reportFinished,
        // a JavaScript bridge method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countdown.handler.removeMessages(1);
                countdown.stopped = true;
                countdown.onFinish();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void skipAd() {
        super.skipAd();
    }

    @Override
    public Ad getAd() {
        return getCampaign();
    }

    public Ad getCampaign() {
        // Resolved once from the placement name in the CampaignAd extra and kept in the inherited
        // ad field; later calls reuse it.
        if (ad == null) {
            ad = Ad.getPlacement(getIntent().getStringExtra("CampaignAd"));
        }

        return (Ad) ad;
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
    @JavascriptInterface
    @Deprecated
    public void doAction(String action, String params) {
        super.doAction(action, params);
    }

    @Override
    @JavascriptInterface
    public void reportClick() {
        // Records the click, then loads the current cache entry's tracking URL, or null when the
        // campaign can no longer be shown.
        getCampaign().onAdClick(null, getCampaign().getCampaignId());

        Ad campaign = getCampaign();
        loadUrlOnUi(campaign.canShow() ? campaign.campaignCache.getCurrent().preparedTrackingUrl : null);

        // When the current entry carries a package id, the store is opened for it as well;
        // hasRedirectUrl uses the same non-empty check.
        if (hasRedirectUrl()) {
            Ad redirectCampaign = getCampaign();
            openGooglePlay(redirectCampaign.canShow() ? redirectCampaign.campaignCache.getCurrent().packageId : null);
        }
    }

    @Override
    @JavascriptInterface
    public void replay() {
        super.replay();
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        // Once the web content reports it finished, the countdown is ended early so the close
        // button appears at once.
        getCampaign().onAdFinished(getCampaign().getCampaignId());
        finishCountdown();
    }

    public void replayAd() {
        // Reports a showing and restarts the countdown; addContent calls it for the first display.
        getCampaign().onAdShowing(getCampaign().getCampaignId());
        startCountdown();
    }

    /**
     * Rewarded campaigns count down 30 s (30000 ms), all others 5 s. The ring's maximum is in
     * seconds, so it matches the whole seconds passed to onTick.
     */
    public void startCountdown() {
        if (getCampaign().hasVideo()) {
            return;
        }

        // Any timer still running is stopped first. On the UI thread this runs at once and shows
        // the close button, so the next line hides it again.
        finishCountdown();
        closeButton.setVisibility(View.GONE);
        progressRing.setVisibility(View.VISIBLE);
        countdownText.setVisibility(View.VISIBLE);

        int max = getCampaign().isRewarded() ? 30 : 5;
        progressRing.setMaxProgress(max);
        // Starts the ring full, for example 5 of 5 for a campaign that is not rewarded.
        progressRing.setProgress(progressRing.getMaxProgress());

        countdown.millisInFuture = TimeUnit.SECONDS.toMillis(max);
        countdown.start();
    }

    public void pauseCountdown() {
        if (getCampaign().hasVideo()) {
            return;
        }

        // Remaining time is saved as stop time minus now: a stop time of 10000 ms at 7000 ms saves
        // 3000.
        countdown.pausedRemaining = countdown.stopTimeMillis - SystemClock.elapsedRealtime();
        countdown.paused = true;
    }

    public void resumeCountdown() {
        if (getCampaign().hasVideo()) {
            return;
        }

        if (countdown.paused) {
            // The saved remainder is added to the current clock, so paused time is not counted:
            // resuming at 20000 ms with 3000 saved sets the stop time to 23000.
            countdown.stopTimeMillis = SystemClock.elapsedRealtime() + countdown.pausedRemaining;
            countdown.paused = false;
            Handler handler = countdown.handler;
            // Message 1 restarts the timer's tick loop; it is the same message finishCountdown
            // removes.
            handler.sendMessage(handler.obtainMessage(1));
        }
    }

    public void applyOrientation() {
        // With no ort extra the orientation is left as it is; an unknown value falls back to the
        // currentOrt extra, or to sensor rotation if that is absent.
        String orientation = getIntent().getStringExtra("ort");
        if (orientation != null) {
            switch (orientation) {
                case "all":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case "landscape":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case "portrait":
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    setRequestedOrientation(getIntent().getIntExtra("currentOrt", ActivityInfo.SCREEN_ORIENTATION_SENSOR));
                    break;
            }
        }
    }

    public void computeButtonSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Dots per inch from density: density 3 gives 480.
        double dpi = metrics.density * 160f;
        double widthInches = Math.pow(metrics.widthPixels / dpi, 2);
        double heightInches = Math.pow(metrics.heightPixels / dpi, 2);
        // Diagonal in inches from the squared width and height. A 1080x1920 screen at density 3
        // gives 2.25 by 4 inches, a diagonal near 4.6; a 1600x2560 screen at density 2 gives 5 by
        // 8 inches, near 9.4.
        double screenInches = Math.sqrt(widthInches + heightInches);
        density = getResources().getDisplayMetrics().density;
        // Above 6 inches the scale doubles, so the second screen uses 4 instead of 2; the ring
        // thickness also uses this scaled value.
        if (screenInches > 6) {
            density *= 2;
        }

        // A 27 dp square: 81 px on the first screen, 108 px on the second.
        buttonWidth = (int) (27 * density);
        buttonHeight = (int) (27 * density);
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLog.debug("RedirectUrl: " + url);
                // Play Store links are always consumed here and never loaded in the web view. They
                // are opened only when there is no package redirect and the activity is still
                // usable.
                if (AppUtils.isPlayStoreUrl(url)) {
                    if (hasRedirectUrl()) {
                        SdkLog.debug("Redirecting finished");
                    } else if (AppUtils.isActivityInvalid(CampaignPlayableActivity.this)) {
                        SdkLog.debug("Activity is Finishing, Redirecting finished");
                    } else {
                        openUrl(url);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }

    @Override
    public void onReturnFromStore() {
        finish();
    }

    @Override
    public void destroyWebView() {
        // Views are detached before the parent tears down the web view, and the countdown is
        // stopped last so its ticks end along with the content.
        rootLayout.removeAllViews();
        super.destroyWebView();
        finishCountdown();
    }

    @Override
    public void prepare() {
        // Without a showable cache entry the activity reports dismissal and closes.
        if (!getCampaign().canShow()) {
            onAdDismissed();
            SdkLog.info("Use load() first before show()");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Equivalent to: back closes only when the campaign is not rewarded or the close button is
        // showing. Otherwise back is ignored.
        if (!getCampaign().isRewarded()
                || (closeButton.getVisibility() == View.VISIBLE && getCampaign().isRewarded())
        ) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Ad campaign = getCampaign();
        if (campaign != null) {
            CampaignCache cache = campaign.campaignCache;
            // Drops the shown entry from the local cache by its id and clears current; an empty
            // cache is left alone.
            if (AppUtils.isSparseArrayNotEmpty(cache.localCache)) {
                cache.localCache.remove(cache.getCurrent().getId());
                cache.current = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeCountdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Freezes the countdown while the activity is hidden; onResume restarts it with the saved
        // remainder.
        pauseCountdown();
    }

    @Override
    public void addContent(RelativeLayout rootLayout, Bundle savedInstanceState) {
        setupWebView(rootLayout);
        // Keeps the inherited loading indicator above the web view just added.
        if (progressBar != null) {
            progressBar.bringToFront();
        }
        // Must run before addCloseButton, which sizes the ring and its thickness from these
        // values.
        computeButtonSize();
        addCloseButton(rootLayout);
        // Hidden until the countdown ends.
        setCloseVisible(false);
        applyOrientation();
        // Starts the first countdown; the close overlay must already exist because startCountdown
        // touches its views.
        replayAd();

        getCampaign().reload();
    }

    public void setCloseVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        closeButton.setVisibility(visibility);
        // Disabling as well as hiding keeps a hidden button from taking clicks.
        closeButton.setEnabled(visible);
    }

    public final boolean hasRedirectUrl() {
        Ad campaign = getCampaign();
        // The current entry's package id serves as the redirect target; a null or empty id, or a
        // campaign that cannot show, gives false.
        String redirectUrl = campaign.canShow() ? campaign.campaignCache.getCurrent().packageId : null;
        return !TextUtils.isEmpty(redirectUrl);
    }

    public void addCloseButton(RelativeLayout layout) {
        // One overlay in the parent's top-right corner, 15 px from the edges, holds the close
        // button, countdown text and ring, all centred so they share one spot.
        RelativeLayout overlay = new RelativeLayout(getApplicationContext());

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.setMargins(0, 15, 15, 0);

        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        countdownParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        closeButton = new ImageView(this.getApplicationContext());
        closeButton.setImageResource(R.drawable.close);
        closeButton.setBackgroundResource(R.drawable.close);
        closeButton.setOnClickListener(closeClickListener);
        closeButton.setVisibility(View.VISIBLE);
        overlay.addView(closeButton, countdownParams);

        countdownText = new TextView(getApplicationContext());
        countdownText.setBackgroundColor(Color.TRANSPARENT);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setShadowLayer(1.5f, -1, 1, Color.LTGRAY);
        // Starts at 5, the length for campaigns that are not rewarded; the timer's ticks replace
        // it.
        countdownText.setText(String.valueOf(5));
        countdownText.setVisibility(View.GONE);
        overlay.addView(countdownText, countdownParams);

        progressRing = new CircularProgressView(getApplicationContext());
        RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        ringParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        overlay.addView(progressRing, ringParams);
        progressRing.setIndeterminate(false);
        progressRing.setColor(Color.WHITE);
        // Line width scales with density but never drops below 1 px: density 3 gives 5 px, and
        // density 0.5 gives 0, which is raised to 1.
        int thickness = (int) (1.7 * density);
        progressRing.setThickness(thickness < 1 ? 1 : thickness);

        layout.addView(overlay, closeParams);
    }
}
