package ad.engine;

import app.task.PrefsStore;

import java.util.List;

public final class SdkContext {

    public boolean initialized;
    public String appId;
    public InitResponse config;
    public final RestClient2 eventLogger = new RestClient2();
    public PrefsStore networkClient;

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance.
     */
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

    public List<InitResponse.Placement> getCampaigns() {
        // Null until a config has been set.
        return null != config ? config.placements : null;
    }
}
