// Stand-in for the ad-mediation SDK's config value.
package app.sdk.network.bridge.model;

public class AdValue {
}
