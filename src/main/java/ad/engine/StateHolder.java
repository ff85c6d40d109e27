package ad.engine;

public abstract class StateHolder<B> {
    public int attemptsLeft = 0;
    public int committedAttempts = 0;
    public B value;
    public boolean success = false;

    /**
     * Commits the current state
     */
    public final void commit() {
        // Copies attemptsLeft into committedAttempts. value and success are left unchanged.
        committedAttempts = attemptsLeft;
    }
}
