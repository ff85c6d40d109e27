/*
 * Lazily created, process-wide holder for SDK state: the init flag, app id, config, API client,
 * preference store and settings. instance is volatile and created under the class lock after a
 * second null check, so concurrent first calls share one object. getCampaigns yields
 * config.placements, or null before a config is set.
 */
package ad.engine;

import app.task.PrefsStore;

import java.util.List;

import org.json.JSONObject;

public final class SdkContext {

    public boolean initialized;
    public String appId;
    public Initialization config;
    public final ApiClient apiClient = new ApiClient();
    public PrefsStore prefsStore;
    public JSONObject settings;

    public volatile static SdkContext instance;

    public static SdkContext getInstance() {
        if (null == instance) {
            synchronized (SdkContext.class) {
                if (null == instance) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    public List<Initialization.Placement> getCampaigns() {
        return null != config ? config.placements : null;
    }
}
