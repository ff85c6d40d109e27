package app.task;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Calls {@link #onHalfLoaded()} once, when the page progress first passes 50%.
 */
public class ProgressClient extends WebChromeClient {
    public boolean halfLoaded;

    @Override
    public void onProgressChanged(WebView view, int percent) {
        // Only values strictly above 50 count. Since halfLoaded is never reset, this fires once
        // per instance, even across later page loads.
        if (percent > 50 && !halfLoaded) {
            halfLoaded = true;
            onHalfLoaded();
        }
        super.onProgressChanged(view, percent);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onHalfLoaded() {
    }
}
