// Stand-in for the ad-mediation SDK's provider config.
package app.sdk.network.bridge.model;

import java.util.Map;

public class AdConfig {
    public Map<String, Object> values;
}
