/*
 * Wraps the given content in html and body tags, stores the wrapped text on the campaign's tag,
 * appends it to index.html in the target directory, and adds the write outcome to the shared
 * results set.
 */
package ad.engine;

import app.util.AppUtils;

import java.io.File;
import java.util.Set;

public final class HtmlWriteTask implements Runnable {

    public final String content;
    public final CampaignResponse.Campaign campaign;
    public final File targetDir;
    public final Set<Boolean> results;

    public HtmlWriteTask(String content, CampaignResponse.Campaign campaign, File targetDir, Set<Boolean> results) {
        this.content = content;
        this.campaign = campaign;
        this.targetDir = targetDir;
        this.results = results;
    }

    @Override
    public void run() {
        StringBuilder builder = new StringBuilder();
        builder.append("<html><body>");
        builder.append(content);
        builder.append("</body></html>");
        String result = builder.toString();
        campaign.tag = result;
        // appendLine adds to any existing index.html, and a false outcome is recorded too, so one
        // failed write makes the set hold two values.
        boolean ok = AppUtils.appendLine(result, targetDir, "index.html");
        results.add(ok);
    }
}
