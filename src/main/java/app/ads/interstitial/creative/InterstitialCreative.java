/*
 * Interstitial creative type that adds nothing to the base creative class.
 */
package app.ads.interstitial.creative;

import app.sdk.creative.CreativeBase;

public final class InterstitialCreative extends CreativeBase {
}
