package ad.engine;

public abstract class StateHolder<B> {
    public int current = 0;
    public int committed = 0;
    public B value;
    public boolean dirty = false;

    /**
     * Commits the current state
     */
    public final void commit() {
        // Copies current into committed. value and dirty are left unchanged.
        committed = current;
    }
}
