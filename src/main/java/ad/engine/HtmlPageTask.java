/*
 * Wraps the given html fragment in html and body tags, stores it as the campaign's tag, writes it
 * to index.html in the directory, and records in the shared results set whether that write
 * succeeded.
 */
package ad.engine;

import app.util.AppUtils;

import java.io.File;
import java.util.Set;

public final class HtmlPageTask implements Runnable {

    public final String html;
    public final CampaignResponse.Campaign ad;
    public final File directory;
    public final Set results;

    public HtmlPageTask(String html, CampaignResponse.Campaign ad, File directory, Set results) {
        this.html = html;
        this.ad = ad;
        this.directory = directory;
        this.results = results;
    }

    @Override
    public void run() {
        ad.tag = "<html><body>" + html + "</body></html>";
        final boolean success = AppUtils.appendLine(ad.tag, directory, "index.html");

        results.add(success);
    }
}
