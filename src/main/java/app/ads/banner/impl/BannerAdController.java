/*
 * Banner form of the ad manager. It builds a BannerCommand.ShowAction for each event and creates
 * banner requests from the bridge placement, passing itself as both the result type and the event
 * listener. handleEvent does nothing with banner events.
 */
package app.ads.banner.impl;

import app.ads.banner.BannerRequest;
import app.ads.banner.event.BannerEvent;
import app.sdk.ads.model.AdEvent;
import app.ads.model.AdResultType;
import app.ads.AdManager;
import app.sdk.command.AdCommand;
import app.sdk.command.AdPayload;
import app.sdk.command.banner.BannerCommand;

public final class BannerAdController extends AdManager<BannerRequest> implements BannerEventMarker, BannerEventListener, AdResultType<Object>{

    public final void handleEvent(BannerEvent event) {

    }

    @Override
    public final AdCommand.Builder<? extends AdPayload, ? extends AdCommand.Builder<?, ?>> createEventBuilder(AdEvent event) {
        return new BannerCommand.ShowAction(event);
    }

    @Override
    public final BannerRequest createRequest() {
        return new BannerRequest(bridge.placement, this, this);
    }

}
