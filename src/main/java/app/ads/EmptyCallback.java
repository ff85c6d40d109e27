package app.ads;

import r1.b.b.a.a;

/**
 * Stateless no-op callback; use the shared INSTANCE.
 */
public final class EmptyCallback implements a.c {

    public static final EmptyCallback INSTANCE = new EmptyCallback();

    private EmptyCallback() {
    }

    @Override
    public final void k() {
    }

}
