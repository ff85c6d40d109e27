/*
 * A single mutable muted flag, false until something sets it.
 */
package ad.engine;

public class MuteState {
    public boolean muted;
}
