/*
 * Holds the parameters of a campaign request and flattens them into a ParamsMap of string entries
 * for use as query parameters. Only values that are set become entries, and the cached ids become
 * one repeated entry per non-empty id.
 */
package ad.engine;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import app.util.AppUtils;

public class CampaignRequest {

    public String connectionType;
    public String placementId;
    public Integer numOfCampaigns;
    public List<String> cachedCampaignIds;

    public CampaignRequest(String connectionType, String placementId, Integer numOfCampaigns, List<String> cachedCampaignIds) {
        this.connectionType = connectionType;
        this.placementId = placementId;
        this.numOfCampaigns = numOfCampaigns;
        this.cachedCampaignIds = cachedCampaignIds;
    }

    /**
     * Builds a new map on each call, adding entries in a fixed order: connection type, placement
     * id, count, then cached ids. Empty or null strings and a null count are left out, so a
     * request with nothing set gives a map with no entries. For example, ids ["a", "", "b"] add
     * two cachedCampaignIds entries, "a" and then "b".
     */
    public ParamsMap<String, Object> toQueryParams() {
        ParamsMap<String, Object> params = new ParamsMap();
        if(!TextUtils.isEmpty(this.connectionType)) {
            params.entries.add(params.new Entry("connectionType", this.connectionType));
        }

        if(!TextUtils.isEmpty(this.placementId)) {
            params.entries.add(params.new Entry("placementId", this.placementId));
        }

        if(this.numOfCampaigns != null) {
            params.entries.add(params.new Entry("numOfCampaigns", this.numOfCampaigns.toString()));
        }

        if(AppUtils.isCollectionNotEmpty(this.cachedCampaignIds)) {
            Iterator<String> idIterator = this.cachedCampaignIds.iterator();

            // Each cached campaign id is added as its own repeated parameter
            while(idIterator.hasNext()) {
                String id = idIterator.next();
                if(!TextUtils.isEmpty(id)) {
                    params.entries.add(params.new Entry("cachedCampaignIds", id));
                }
            }
        }

        return params;
    }

}
