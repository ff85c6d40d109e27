/*
 * Kinds of interstitial creative: video, static, or not defined.
 */
package app.ads.interstitial.creative;

public enum CreativeType {

    VIDEO,
    STATIC,
    UNDEFINED

}
