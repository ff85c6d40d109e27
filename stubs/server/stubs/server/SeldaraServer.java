// Stand-in for the seldara SDK's server, base https://seldara.example/ (AdApiClient/ApiService, Seldara's offer wall).
package stubs.server;

import static stubs.server.AdNetworkServer.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SeldaraServer implements HttpHandler {
    static final String BASE = "https://seldara.example/";

    /** "GET /path?query" for every request, in arrival order (the device parameters ride in the query). */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Tracked events as "click:101", "videoplay:101", "videocomplete:101", "wallopen". */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** Salts of walls opened, and per salt the offer id taken on the wall page. */
    public final Set<String> wallSalts = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> completed = new ConcurrentHashMap<>();

    // cid, exit_delay, title, rewarded
    private static final Object[][] ADS = {{101L, 5, "Demo Puzzle", false}, {102L, -1, "Demo Racer", true}};
    // offer id, title, amount
    private static final Object[][] OFFERS = {{1, "Install Demo Puzzle", 50}, {2, "Reach level 5 in Demo Racer", 120}};

    private final byte[] video = mp4();

    /** Recorded requests starting with prefix, e.g. "GET /wallopen". */
    public List<String> matching(String prefix) {
        List<String> out = new ArrayList<>();
        for (String r : requests) if (r.startsWith(prefix)) out.add(r);
        return out;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath(), raw = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (raw == null ? "" : "?" + raw));
            body(ex);
            Map<String, List<String>> p = query(raw);
            String salt = first(p, "salt");
            switch (path) {
                case "/session":
                    json(ex, 200, "{\"status\":\"ok\",\"data\":{\"session_id\":\"" + UUID.randomUUID() + "\",\"skip_enabled\":false}}");
                    break;
                case "/cache": {
                    boolean standard = "true".equals(first(p, "standard")), rewarded = "true".equals(first(p, "rewarded"));
                    StringJoiner items = new StringJoiner(",", "[", "]");
                    for (Object[] a : ADS) {
                        if ((Boolean) a[3] ? !rewarded : !standard) continue;
                        items.add("{\"cid\":" + a[0] + ",\"exit_delay\":" + a[1] + ",\"video_url\":\"" + BASE + "video/" + a[0] + ".mp4\","
                                + "\"click_url\":\"market://details?id=com.example.seldara.ad" + a[0] + "\",\"title\":" + q((String) a[2]) + "}");
                    }
                    json(ex, 200, "{\"status\":\"ok\",\"data\":" + items + "}");
                    break;
                }
                case "/click": case "/videoplay": case "/videocomplete": {
                    String cid = first(p, "cid");
                    if (ad(cid) == null) { json(ex, 404, "{\"status\":\"error\",\"data\":null}"); break; }
                    events.add(path.substring(1) + ":" + cid);
                    json(ex, 200, "{\"status\":\"ok\",\"data\":null}");
                    break;
                }
                case "/statuscheck": {
                    String ids = first(p, "ids");
                    boolean ok = ids != null && !ids.isEmpty();
                    if (ok) for (String id : ids.split(",")) ok &= ad(id.trim()) != null;
                    json(ex, 200, "{\"status\":\"ok\",\"data\":" + ok + "}");
                    break;
                }
                case "/wallopen":
                    events.add("wallopen");
                    json(ex, 200, "{\"status\":\"ok\",\"data\":null}");
                    break;
                case "/checkforoffercompletion": {
                    Integer amount = salt == null ? null : completed.get(salt);
                    json(ex, 200, "{\"status\":\"ok\",\"data\":{\"completed\":" + (amount != null) + ",\"amount\":" + (amount == null ? 0 : amount) + "}}");
                    break;
                }
                case "/wall": {
                    if (salt == null || salt.isEmpty()) { html(ex, 400, "<html><body>Missing salt</body></html>"); break; }
                    wallSalts.add(salt);
                    StringBuilder b = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Offers</title></head><body><h3>Offers</h3><ul>\n");
                    for (Object[] o : OFFERS)
                        b.append("<li><a id=\"offer").append(o[0]).append("\" href=\"").append(BASE).append("wall/offer?salt=").append(URLEncoder.encode(salt, StandardCharsets.UTF_8))
                                .append("&amp;oid=").append(o[0]).append("\">").append(o[1]).append(" (+").append(o[2]).append(")</a></li>\n");
                    html(ex, 200, b.append("</ul></body></html>\n").toString());
                    break;
                }
                case "/wall/offer": {
                    Object[] offer = null;
                    for (Object[] o : OFFERS) if (String.valueOf(o[0]).equals(first(p, "oid"))) offer = o;
                    if (offer == null || salt == null || !wallSalts.contains(salt)) { html(ex, 404, "<html><body>Unknown offer</body></html>"); break; }
                    completed.put(salt, (Integer) offer[2]);
                    ex.getResponseHeaders().set("Location", "market://details?id=com.example.seldara.offer" + offer[0]);
                    send(ex, 302, "text/plain", new byte[0]);
                    break;
                }
                default:
                    if (path.startsWith("/video/") && path.endsWith(".mp4") && ad(path.substring(7, path.length() - 4)) != null)
                        serveFile(ex, video, "video/mp4");
                    else json(ex, 404, "{\"status\":\"error\",\"data\":null}");
            }
        } finally {
            ex.close();
        }
    }

    private static Object[] ad(String cid) {
        for (Object[] a : ADS) if (String.valueOf(a[0]).equals(cid)) return a;
        return null;
    }
}
