// Stand-in for the ad-mediation SDK's parameter extraction: no parameters.
package app.sdk.ads.model;

import java.util.HashMap;
import java.util.Map;

import app.sdk.network.bridge.model.AdValue;

public class AdParams {
    public static Map<String, String> extract(int index, AdValue value) {
        return new HashMap<>();
    }
}
