// Stand-in for the ad-mediation SDK's banner commands.
package app.sdk.command.banner;

import app.sdk.ads.model.AdEvent;
import app.sdk.command.AdCommand;
import app.sdk.command.AdPayload;

public class BannerCommand {
    public static class ShowAction extends AdCommand.Builder<AdPayload, ShowAction> {
        public ShowAction(AdEvent event) {
        }
    }
}
