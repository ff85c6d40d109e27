/*
 * Drives AdManager's provider choice through a Manager subclass whose event builder is a Recorder.
 * Each event the mediation layer executes therefore lands in the executed list as a string instead
 * of reaching a provider. The test steers selectOffer by setting providers and the two indexes
 * directly. It shows null entries, a missing status and statuses 1 and 2 passed over, and status 0
 * taken.
 */
package app.ads;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.ads.interstitial.InterstitialRequest;
import app.ads.model.AdOffer;
import app.sdk.ads.model.AdEvent;
import app.sdk.command.AdCommand;
import app.sdk.command.AdPayload;
import app.sdk.config.extras.AdExtras;
import org.junit.Test;

/** The mediation layer's provider choice and the validation event of a provider switch. */
public class AdManagerTest {

    /**
     * Filled by Recorder.execute in call order, so assertions compare whole event sequences.
     */
    private final List<String> executed = new ArrayList<>();

    /** Records what the mediation layer would execute: "event:name:provider". */
    private class Recorder extends AdCommand.Builder<AdPayload, Recorder> {
        final AdEvent event;
        String name;
        AdOffer offer;

        Recorder(AdEvent event) { this.event = event; }
        @Override public Recorder withName(String name) { this.name = name; return this; }
        @Override public Recorder withOffer(AdOffer offer) { this.offer = offer; return this; }
        /**
         * A missing offer is written as "null" in the provider slot.
         */
        @Override public void execute() { executed.add(event + ":" + name + ":" + (offer == null ? null : offer.provider)); }
    }

    private class Manager extends AdManager<InterstitialRequest> {
        @Override public InterstitialRequest createRequest() { return new InterstitialRequest("placement", null); }
        @Override public Recorder createEventBuilder(AdEvent event) { return new Recorder(event); }
    }

    private static AdOffer offer(String provider, Integer status) {
        AdOffer offer = new AdOffer();
        offer.provider = provider;
        offer.params = new AdExtras() {
            // Answers only the PROVIDER_STATUS key, cast to the requested type; every other key
            // yields null, so a null status means "no status".
            @Override public <T> T get(String key, Class<T> type) { return "PROVIDER_STATUS".equals(key) ? type.cast(status) : null; }
        };
        return offer;
    }

    @Test
    public void selectOfferPicksTheFirstReadyProviderAndValidatesASwitch() {
        Manager manager = new Manager();
        // Entry 0 is null, entry 1 has no status and entry 2 is busy, so b at index 3 is the first
        // ready provider.
        manager.providers = Arrays.asList(null, offer("nostatus", null), offer("busy", 1), offer("b", 0), offer("c", 0));
        manager.previousIndex = manager.currentIndex = -1; // nothing chosen yet
        assertEquals("b", manager.selectOffer().provider);
        // The second call returns b again because currentIndex was set by the first call.
        assertEquals("b", manager.selectOffer().provider); // kept without a rescan
        assertTrue(executed.isEmpty()); // a first pick is no switch

        // b stops filling: the layer asks again and c takes over
        manager.providers.set(3, offer("b", 2));
        // Moving the current index into previousIndex and clearing currentIndex makes the next
        // selection compare against b.
        manager.previousIndex = manager.currentIndex;
        manager.currentIndex = -1;
        manager.showAd(AdEvent.ValidationFill, "open", Map.of());
        // showAd first executes a "show" event for the switch from b to c, then the named "open"
        // event, both carrying c.
        assertEquals(List.of("ValidationFill:show:c", "ValidationFill:open:c"), executed);

        manager.previousIndex = manager.currentIndex; // the same provider again is no switch
        manager.currentIndex = -1;
        assertEquals("c", manager.selectOffer().provider);
        // With b and c both at status 2, no entry is ready.
        manager.providers.set(4, offer("c", 2)); // nobody ready: null, no event
        manager.previousIndex = manager.currentIndex;
        manager.currentIndex = -1;
        assertNull(manager.selectOffer());
        // Picking c again and finding no provider both leave the two earlier events as the only
        // ones.
        assertEquals(2, executed.size());
    }
}
