package net.jalvitro.steampowers;

import app.prefs.AppGcmPrefs;
import app.prefs2.AppPrefs;
import stubs.server.Backend;
import stubs.server.LocalServers;

/**
 * A signed-out app and a backend holding only its seed, like TestSupport.freshServers, without its restart:
 * stopping the socket.io server takes about 4 s, so a running backend gets its seed state back in place instead.
 */
public final class FreshState {

    private FreshState() {}

    public static void reset() throws Exception {
        Backend b = LocalServers.backend;
        if (b == null) {
            LocalServers.start();
        } else {
            Backend seed = new Backend();
            synchronized (b) {
                b.users.clear();
                b.users.putAll(seed.users);
                b.tokens.clear();
                b.stores.clear();
                b.stores.putAll(seed.stores);
                b.orders.clear();
                b.orderOwner.clear();
                b.pointHistory.clear();
                for (java.util.Iterator<String> it = seed.config.keys(); it.hasNext(); ) {
                    String k = it.next();
                    b.config.put(k, seed.config.get(k));
                }
            }
        }
        // Both caches hold the previous test's Application's preferences.
        AppPrefs.instance = null;
        AppGcmPrefs.instance = null;
    }
}
