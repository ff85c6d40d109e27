// Stand-in for the ad-mediation SDK's network bridge.
package app.sdk.network.bridge;

public class AdBridge {
    public String placement;
}
