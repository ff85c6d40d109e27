/*
 * Ad event types, each of which prints as its lowercase label, such as interaction.
 */
package app.ads.model;

public enum AdEventType {

    Interaction("interaction")
    ;

    public final String label;

    AdEventType(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }
}
