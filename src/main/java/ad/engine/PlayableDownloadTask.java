/*
 * Downloads one playable file into the target location, using the campaign's base url as the
 * suffix that fixes the local subpath, and records the Boolean outcome in the shared results set.
 * A throwable records false and is reported to the api client.
 */
package ad.engine;

import java.io.File;
import java.util.Set;

public final class PlayableDownloadTask implements Runnable {

    public final String url;
    public final File targetFile;
    public final CampaignResponse.Campaign campaign;
    public final Set results;

    public PlayableDownloadTask(String url, File targetFile, CampaignResponse.Campaign campaign, Set results) {
        this.url = url;
        this.targetFile = targetFile;
        this.campaign = campaign;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            final boolean success = new ResourceDownloader(url, targetFile).downloadWithSuffix(campaign.baseUrl);
            results.add(success);
        } catch (Throwable e) {
            // An exception adds false, so the caller still sees a failed outcome.
            results.add(false);
            SdkContext.getInstance().apiClient.postError(e, "Download playable file is failed");
        }
    }
}
