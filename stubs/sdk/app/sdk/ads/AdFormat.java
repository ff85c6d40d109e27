// Stand-in for the ad-mediation SDK's ad format.
package app.sdk.ads;

public enum AdFormat {
    BANNER, INTERSTITIAL
}
