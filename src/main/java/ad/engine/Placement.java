/*
 * Placement kept in a static registry, with no campaign caching: getPlacement returns one instance
 * per id, maps null to the empty id, and creates the instance on first use under the class lock.
 * It can show whenever the SDK is initialized and the id is non-empty, but its content and
 * campaign id are always null.
 */
package ad.engine;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Placement extends AdCallback<Placement, Object> {
    public static final Map<String, Placement> placements = new HashMap<>();

    public static synchronized Placement getPlacement(String placementId) {
        if (null == placementId) {
            placementId = "";
        }
        Placement placement = placements.containsKey(placementId) ? placements.get(placementId) : null;
        if (null == placement) {
            synchronized (Placement.class) {
                Placement existing = placements.containsKey(placementId) ? placements.get(placementId) : null;
                if (null == existing) {
                    placement = new Placement();
                    placement.adId = placementId;
                    placements.put(placementId, placement);
                } else {
                    placement = existing;
                }
            }
        }
        return placement;
    }

    @Override
    public boolean canShow() {
        return AdSdk.isInitialized() && !TextUtils.isEmpty(adId);
    }

    @Override
    public final String getAdContent() {
        return null;
    }

    public String getCampaignId() {
        return null;
    }
}
