/*
 * Downloads a campaign's video url into the target location, passing the campaign hash as the file
 * name, and records the Boolean outcome in the shared results set; a throwable counts as false and
 * is reported to the api client.
 */
package ad.engine;

import app.util.AppUtils;

import java.io.File;
import java.util.Set;

public final class VideoDownloadTask implements Runnable {

    public final CampaignResponse.Campaign ad;
    public final File targetFile;
    public final Set results;

    public VideoDownloadTask(CampaignResponse.Campaign ad, File targetFile, Set results) {
        this.ad = ad;
        this.targetFile = targetFile;
        this.results = results;
    }

    @Override
    public void run() {
        boolean success;
        try {
            success = AppUtils.downloadFile(ad.videoUrl, targetFile, ad.hash);
        } catch (Throwable e) {
            success = false;
            SdkContext.getInstance().apiClient.postError(e, "Download video is failed");
        }

        results.add(success);
    }
}
