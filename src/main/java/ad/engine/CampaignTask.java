package ad.engine;

public class CampaignTask extends RestRequest {

    public Environment2 campaignSource = null;

    public CampaignTask(Environment2 env, String url) {

        this.campaignSource = env;
        this.url = url;
    }

}
