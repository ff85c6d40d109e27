// Stand-in for the ad-mediation SDK's ad events.
package app.sdk.ads.model;

public enum AdEvent {
    ValidationFill
}
