// Stand-in for the ad-mediation SDK's config repository: holds no configs.
package app.sdk.config;

import app.sdk.ads.AdFormat;
import app.sdk.network.bridge.model.AdConfig;

public class AdConfigRepository {
    public static AdConfigRepository instance = new AdConfigRepository();

    public AdConfig findConfig(String provider, AdFormat format) {
        return null;
    }
}
