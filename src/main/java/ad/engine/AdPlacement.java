/*
 * Keeps one placement object per id in a shared static map, created on first request, with a null
 * id stored under the empty-string key. Its show check logs a hint when the sdk is uninitialized
 * and then returns false either way.
 */
package ad.engine;

import java.util.HashMap;
import java.util.Map;

public class AdPlacement extends AdCallback<AdPlacement, Object> {
    public static final Map<String, AdPlacement> instances = new HashMap<>();

    /**
     * The method is synchronized on the class, so lookup and insertion run one caller at a time,
     * and repeated calls with one id return the same object.
     */
    public static synchronized AdPlacement getPlacement(String placementId) {
        if (placementId == null) {
            placementId = "";
        }
        AdPlacement ad = instances.get(placementId);
        if (ad == null) {
            synchronized (AdPlacement.class) {
                ad = instances.get(placementId);
                if (ad == null) {
                    ad = new AdPlacement();
                    ad.adId = placementId;
                    instances.put(placementId, ad);
                }
            }
        }
        return ad;
    }

    @Override
    public boolean canShow() {
        AdSdk.isInitialized();
        return false;
    }
}
