package ad.engine;

import android.text.TextUtils;

import app.util.AppUtils;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Set;

/**
 * Downloads campaign.zippedUrl into targetDir and unpacks it there. The outcome of both is added
 * to the shared results set.
 */
public final class FileDownloadTask implements Runnable {

    public final CampaignResponse.Campaign campaign;
    public final File targetDir;
    public final Set<Boolean> results;

    public FileDownloadTask(CampaignResponse.Campaign campaign, File targetDir, Set<Boolean> results) {
        this.campaign = campaign;
        this.targetDir = targetDir;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            String url = campaign.zippedUrl;
            // The URL is percent-decoded once for the file name; the URL as given is downloaded.
            String itemUrl = URLDecoder.decode(url, "UTF-8");
            URL objURL = new URL(itemUrl);
            String fileName = AppUtils.getFileName(itemUrl);
            String query = objURL.getQuery();
            // A "?query" suffix is removed from the file name, so "a.zip?v=2" becomes "a.zip".
            if (!TextUtils.isEmpty(query)) {
                StringBuilder bld = new StringBuilder("?");
                bld.append(query);
                fileName = fileName.replace(bld.toString(), "");
            }
            boolean res = AppUtils.downloadFile(url, targetDir, fileName);
            if (res) {
                // A failed unzip is printed and recorded as a failure.
                try {
                    File itemFile = new File(targetDir, fileName);
                    AppUtils.unzip(itemFile.getAbsolutePath(), targetDir.getAbsolutePath());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    res = false;
                }
            }
            results.add(res);
        } catch (Throwable ex) {
            results.add(false);
            SdkContext.getInstance().apiClient.postError(ex, "Download playable file is failed");
        }

    }
}
