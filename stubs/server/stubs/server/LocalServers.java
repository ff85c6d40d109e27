// Stand-in for the app's servers: one HTTPS server on 127.0.0.1:443 for every host name the code uses, plus the orders socket.io server on :3000.
package stubs.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The hosts file (-Djdk.net.hosts.file=src/test/hosts) maps the app's host names to 127.0.0.1 and the trust store
 * holds the certificate of target/tls/server.p12, so the app's own URLs reach these servers unchanged.
 */
public final class LocalServers {
    /** A 16x16 solid grey PNG, served for every image on store-host.example and cdn.example. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mNIqO0mCTGMahjVMHw1AAA4WWgQR4yV9gAAAABJRU5ErkJggg==");
    static final String STOP_KEY = "stubs.server.LocalServers.stop";

    public static Backend backend;
    public static AdNetworkServer adNetwork;
    public static SeldaraServer seldara;
    static HttpsServer https;
    static SocketIOServer socketIo;

    private LocalServers() {}

    /**
     * Starts both servers once per class loader. Robolectric gives each sandbox its own class loader: a second
     * sandbox first stops the servers the first one started (the stopper is kept in the JVM-wide system properties).
     */
    public static synchronized void start() throws Exception {
        if (backend != null) return;
        Object old = System.getProperties().get(STOP_KEY);
        if (old instanceof Runnable) ((Runnable) old).run();
        String tls = System.getProperty("test.tls.dir", "target/tls");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tls + "/server.p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // Inside Robolectric, Conscrypt is the first provider and SunJSSE fails its handshakes (BUILD.md, answer 3).
        SSLContext ctx = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        Backend b = new Backend();
        Map<String, HttpHandler> hosts = new HashMap<>();
        hosts.put("backend.example", b);
        HttpHandler image = ex -> send(ex, 200, "image/png", PNG);
        hosts.put("store-host.example", image);
        hosts.put("cdn.example", image);
        AdNetworkServer ads = new AdNetworkServer();
        SeldaraServer sel = new SeldaraServer();
        hosts.put("sdk.adnetwork.example", ads);
        hosts.put("adnetwork.example", ads);
        hosts.put("seldara.example", sel);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-https");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            HttpHandler h = hosts.get(host);
            try {
                if (h != null) h.handle(ex);
                else send(ex, 404, "text/plain", ("no server for " + host).getBytes());
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                throw e;
            }
        });

        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(3000);
        // A restart must not wait out the TIME_WAIT of the connections the last server closed.
        c.getSocketConfig().setReuseAddress(true);
        c.setKeyStoreFormat("PKCS12");
        c.setKeyStore(new FileInputStream(tls + "/server.p12"));
        c.setKeyStorePassword("changeit");
        c.setSSLProtocol("TLS");
        SocketIOServer io = new SocketIOServer(c);
        // OrderHistoryFragment emits send-offer {orderId, botSteamId} and listens for "message" and "alert" ({message}).
        io.addEventListener("send-offer", Map.class, (client, data, ack) -> {
            Object id = data.get("orderId");
            String[] r = b.sendOffer(id instanceof Number ? ((Number) id).longValue() : Long.parseLong(String.valueOf(id)),
                    String.valueOf(data.get("botSteamId")));
            client.sendEvent("message", Map.of("message", r[0]));
            if (r[1] != null) client.sendEvent("alert", Map.of("message", r[1]));
        });

        server.start();
        try {
            io.start();
        } catch (RuntimeException e) {
            server.stop(0);
            throw e;
        }
        https = server;
        socketIo = io;
        backend = b;
        adNetwork = ads;
        seldara = sel;
        System.getProperties().put(STOP_KEY, (Runnable) LocalServers::stop);
    }

    public static synchronized void stop() {
        if (backend == null) return;
        https.stop(0);
        socketIo.stop();
        backend = null;
        System.getProperties().remove(STOP_KEY);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
