// Stand-in for the ad-mediation SDK's commands: building and executing does nothing.
package app.sdk.command;

import java.util.Map;

import app.ads.model.AdOffer;

public class AdCommand {
    public abstract static class Builder<P extends AdPayload, B extends Builder<P, B>> {
        @SuppressWarnings("unchecked")
        public B withName(String name) {
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B withParams(Map<String, String> params) {
            return (B) this;
        }

        @SuppressWarnings("unchecked")
        public B withOffer(AdOffer offer) {
            return (B) this;
        }

        public void execute() {
        }
    }
}
