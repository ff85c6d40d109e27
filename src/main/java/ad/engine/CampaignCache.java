/*
 * Keeps a per-instance cache of campaigns keyed by getId, which hashes the campaign's hash string,
 * and picks a current campaign from it. A static map shared by all instances answers isCached
 * separately from the local cache.
 */
package ad.engine;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import app.util.AppUtils;

public final class CampaignCache {

    /**
     * Shared across every cache instance; isCached checks this map, not localCache.
     */
    public final static ConcurrentHashMap<Integer,CampaignResponse.Campaign> campaignsById = new ConcurrentHashMap<Integer, CampaignResponse.Campaign>();

    public final SparseArray<CampaignResponse.Campaign> localCache = new SparseArray<CampaignResponse.Campaign>();


    public CampaignResponse.Campaign current = null;

    public static volatile boolean enabled = true;

    public final boolean isReady() {
        final CampaignResponse.Campaign campaign = getCurrent();
        // With no current campaign the cache counts as ready; otherwise it follows the campaign's
        // ready flag.
        return campaign == null || campaign.ready;
    }

    public final CampaignResponse.Campaign getCurrent() {
        // Lazily picks the entry at index 0, which in a SparseArray is the one with the smallest
        // key, and keeps it until current is reset.
        if (current == null && AppUtils.isSparseArrayNotEmpty(localCache))
            current = localCache.valueAt(0);
        return current;
    }

    public final void addCampaign(final CampaignResponse.Campaign campaign) {
        // A campaign whose id is already present is skipped, so the first one added with a given
        // hash wins.
        if (!containsCampaign(campaign)) {
            localCache.put(campaign.getId(), campaign);
            SdkLog.debug("CAMPAIGNS", "added Entry to local cache: " + campaign.getId());
        }
    }

    public boolean containsCampaign(final CampaignResponse.Campaign campaign) {
        return campaign != null && localCache.get(campaign.getId()) != null;
    }

    public List<String> getCampaignIds() {

        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < localCache.size(); i++) {
            CampaignResponse.Campaign campaign = localCache.valueAt(i);
            // Null campaigns and empty campaign ids are left out, so the list can be shorter than
            // localCache.
            if (campaign != null && !TextUtils.isEmpty(campaign.campaignId))
                ids.add(campaign.campaignId);
        }
        return ids;
    }

    public boolean isCached(final CampaignResponse.Campaign campaign) {
        return campaign != null && campaignsById.containsKey(campaign.getId());
    }
}
