/*
 * Callbacks for an interstitial request that is shown, clicked, closed with a reason, or fails
 * with an error message.
 */
package app.ads.interstitial;

public interface InterstitialListener {

    void onAdClicked(InterstitialRequest request);

    void onAdClosed(InterstitialRequest request, InterstitialCloseReason reason);

    void onAdFailed(InterstitialRequest request, String error);

    void onAdShown(InterstitialRequest request);

}
