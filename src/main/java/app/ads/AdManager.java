/*
 * Picks which provider offer to use and sends show commands whose builders come from subclasses.
 * showAd builds a command for the event, attaches the action name, the extras and the offer from
 * selectOffer, then runs it. selectOffer scans providers only while currentIndex is -1 and keeps
 * the first offer whose PROVIDER_STATUS is 0. If that index differs from a previousIndex that is
 * not -1, it also sends a ValidationFill show command with the provider's config values before
 * returning the offer; with no match it returns null.
 */
package app.ads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.ads.model.AdEvent;
import app.ads.model.AdOffer;
import app.sdk.ads.model.AdParams;
import app.sdk.command.AdCommand;
import app.sdk.command.AdPayload;
import app.sdk.config.AdConfigRepository;
import app.sdk.network.bridge.AdBridge;
import app.sdk.network.bridge.model.AdConfig;
import app.sdk.network.bridge.model.AdValue;

public abstract class AdManager<A extends AdRequest<A, ?>> {

    /**
     * A value of -1 means there was no earlier provider, so no switch is reported.
     */
    public int previousIndex;
    public int currentIndex;

    public List<AdOffer> providers;
    public boolean validationPending;
    public AdBridge bridge;
    public A adRequest;

    public final void showAd(AdEvent event, String openAction, Map<String, String> extras) {
        createEventBuilder(event)
                .withName(openAction)
                .withParams(extras)
                .withOffer(selectOffer())
                .execute();
    }

    public final AdOffer selectOffer() {
        boolean adProviderSwitched = false;
        // An index already set is reused as it is, so no switch is detected and no ValidationFill
        // command is sent.
        if (currentIndex == -1) {
            // take the first provider whose PROVIDER_STATUS is 0
            int size = providers.size();
            for (int i = 0; i < size; i++) {
                AdOffer candidate = providers.get(i);
                if (candidate == null) {
                    continue;
                }
                Integer status = candidate.getParams().get("PROVIDER_STATUS", Integer.class);
                // A missing status counts as -1, so that offer is skipped.
                if (status == null) {
                    status = -1;
                }
                if (status == 0) {
                    currentIndex = i;
                    break;
                }
            }
            adProviderSwitched = currentIndex != previousIndex && previousIndex != -1;
        }
        if (currentIndex != -1){
            AdOffer offer = providers.get(currentIndex);
            if (adProviderSwitched){
                Map<String, String> params = new HashMap<>();
                // The request is created once and kept, because its format selects the provider
                // config.
                if (adRequest == null) {
                    adRequest = createRequest();
                }
                AdConfig config = AdConfigRepository.instance.findConfig(offer.provider, adRequest.getFormat());
                if (config != null){
                    offer.getParams().load();
                    params.putAll(AdParams.extract(0, (AdValue) config.values.get("")));
                }
                createEventBuilder(AdEvent.ValidationFill)
                        .withName("show")
                        .withParams(params)
                        .withOffer(offer)
                        .execute();
            }
            return offer;
        }
        return null;
    }

    public abstract A createRequest();

    public abstract AdCommand.Builder<? extends AdPayload, ? extends AdCommand.Builder<?, ?>> createEventBuilder(AdEvent event);

}
