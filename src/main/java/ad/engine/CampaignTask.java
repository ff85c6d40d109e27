package ad.engine;

public class CampaignTask extends RestRequest {

    public ServerEnvironment campaignSource = null;

    public CampaignTask(ServerEnvironment env, String url) {

        this.campaignSource = env;
        this.url = url;
    }

}
