/*
 * Reasons an interstitial ad closed, passed to the listener's close callback.
 */
package app.ads.interstitial;

public enum InterstitialCloseReason {

    ReasonUnknown,
    ReasonUserClickedOnAd,
    ReasonUserClosedAd,
    ReasonVideoEnded,
    ReasonError,

}
