/*
 * Builds a local copy of a campaign's first end card: it fetches the end card html, downloads the
 * campaign's custom image and each listed asset into the directory, swaps their urls in the html
 * for local file urls, and writes the result to index.html there. Each run records a Boolean
 * outcome in the shared results set, except when there is no end card, no assets or no html, in
 * which case nothing is recorded.
 */
package ad.engine;

import android.text.TextUtils;

import app.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class EndCardDownloadTask implements Runnable {

    public final CampaignResponse.Campaign ad;
    public final File directory;
    public final Set results;

    public EndCardDownloadTask(CampaignResponse.Campaign ad, File directory, Set results) {
        this.ad = ad;
        this.directory = directory;
        this.results = results;
    }

    @Override
    public void run() {
        try {
            final List<CampaignResponse.EndCard> endCards = ad.endCards;

            // Bulk end card download
            if (null != endCards && !endCards.isEmpty()) {
                // Only the first end card is used; any later ones in the list are ignored.
                final CampaignResponse.EndCard endCard = endCards.get(0);
                if (null != endCard) {
                    final String endCardHtml = SdkContext.getInstance().apiClient.fetchEndCard(endCard.url);
                    // Download all assets
                    if (AppUtils.isCollectionNotEmpty(endCard.assets) && !TextUtils.isEmpty(endCardHtml)) {
                        final ResourceDownloader imgDownloader = new ResourceDownloader(ad.customImage, directory);
                        // A failed custom image download leaves the placeholder in the html but
                        // does not stop the asset loop, since success is reassigned for each asset
                        // below.
                        boolean success = imgDownloader.download();
                        // Replacing image placeholder with real downloaded image local url
                        String finalHtml = success ? endCardHtml.replaceAll(Pattern.quote("{{customImage}}"), imgDownloader.getLocalUrl()) : endCardHtml;
                        for (final String assetUrl : endCard.assets) {
                            final ResourceDownloader resourceDownloader = new ResourceDownloader(assetUrl, directory);
                            // The first asset that fails stops the loop, and false is added to
                            // results instead of writing index.html.
                            success = resourceDownloader.download();
                            if (success) {
                                finalHtml = finalHtml.replaceAll(Pattern.quote(assetUrl), resourceDownloader.getLocalUrl());
                            } else {
                                break;
                            }
                        }
                        if (success) {
                            // The outcome recorded is whether index.html was written, not only
                            // whether the downloads succeeded.
                            final boolean writingSuccess = AppUtils.appendLine(finalHtml, directory, "index.html");
                            results.add(writingSuccess);
                        } else {
                            results.add(false);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any throwable, from fetching, downloading or writing, records false and reports the
            // error.
            results.add(false);
            SdkContext.getInstance().apiClient.postError(e, "Download end cards is failed");
        }
    }
}
