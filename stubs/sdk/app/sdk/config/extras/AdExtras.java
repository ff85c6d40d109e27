// Stand-in for the ad-mediation SDK's provider extras: empty.
package app.sdk.config.extras;

public class AdExtras {
    public <T> T get(String key, Class<T> type) {
        return null;
    }

    public void load() {
    }
}
