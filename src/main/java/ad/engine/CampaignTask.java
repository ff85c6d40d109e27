/*
 * Request that records the target URL and the server environment it is aimed at.
 */
package ad.engine;

public class CampaignTask extends RestRequest {

    public ServerEnvironment environment = null;

    public CampaignTask(ServerEnvironment env, String url) {

        this.environment = env;
        this.url = url;
    }

}
