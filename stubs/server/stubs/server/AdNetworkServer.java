// Stand-in for the bundled ad engine's servers: sdk.adnetwork.example/api (ServerEnvironment.PROD) and adnetwork.example (PERSONA).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.*;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;
import java.util.zip.*;

public class AdNetworkServer implements HttpHandler {
    static final String SDK = "https://sdk.adnetwork.example", WALL = "https://adnetwork.example";
    public static final String VIDEO_PLACEMENT = "rv-demo", PLAYABLE_PLACEMENT = "pl-demo", WALL_PLACEMENT = "YOUR_OFFERWALL_ID";

    /** "METHOD /path?query[ body]" for every request, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Bodies of POST /api/logError. */
    public final List<String> errors = new CopyOnWriteArrayList<>();
    /** Tokens handed out by /api/init; later calls must carry one as "Authorization: Bearer". */
    public final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public final Set<String> started = ConcurrentHashMap.newKeySet(), finished = ConcurrentHashMap.newKeySet(),
            clicked = ConcurrentHashMap.newKeySet();

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> campaigns = new LinkedHashMap<>(); // impressionId -> campaign JSON
    private final Map<String, String> campaignIds = new HashMap<>();     // impressionId -> campaignId
    private final Map<String, List<String>> byPlacement = new HashMap<>();

    private static final String[][] OFFERS = {{"wall-1", "Install Demo Puzzle", "50"}, {"wall-2", "Reach level 5 in Demo Racer", "120"}};
    private static final String PLAYABLE_TAG = "<div id=\"score\">0</div><img id=\"star\" src=\"img/star.png\" width=\"96\" height=\"96\">"
            + "<button id=\"install\">Install</button><script src=\"game.js\"></script>";
    private static final String GAME_JS = "var n=0;\n"
            + "document.getElementById('star').onclick=function(){n++;document.getElementById('score').textContent=n;if(n==3){Android.reportFinished();}};\n"
            + "document.getElementById('install').onclick=function(){Android.reportClick();};\n";

    public AdNetworkServer() {
        byte[] star = png(255, 200, 0), mp4 = mp4();
        files.put("/files/vid-demo-1.mp4", mp4);
        files.put("/files/playzip-demo-1.zip", zip(star));
        files.put("/playables/pa1/game.js", GAME_JS.getBytes(StandardCharsets.UTF_8));
        files.put("/playables/pa1/img/star.png", star);
        files.put("/assets/ec1/custom.png", png(40, 120, 220));
        files.put("/assets/ec1/logo.png", png(220, 40, 40));
        files.put("/assets/ec1/style.css", "body{margin:0;font-family:sans-serif;text-align:center}img.hero{width:100%}img.logo{width:64px}\n"
                .getBytes(StandardCharsets.UTF_8));
        files.put("/endcards/ec1.html", ("<html><head><link rel=\"stylesheet\" href=\"" + SDK + "/assets/ec1/style.css\"></head><body>\n"
                + "<img class=\"hero\" src=\"{{customImage}}\"><img class=\"logo\" src=\"" + SDK + "/assets/ec1/logo.png\">\n"
                + "<p>Demo Game</p><p id=\"imp\">{{impressionId}}</p>\n"
                + "<button onclick=\"Android.reportClick()\">Install</button><button onclick=\"Android.replay()\">Replay</button>"
                + "<button onclick=\"Android.closeAd()\">Close</button>\n</body></html>\n").getBytes(StandardCharsets.UTF_8));
        campaign(VIDEO_PLACEMENT, "imp-video-1", "cmp-video-1", "\"hash\":\"vid-demo-1\",\"type\":\"rewardedVideo\",\"adUnitType\":\"rewarded_video\","
                + "\"videoUrl\":\"" + SDK + "/files/vid-demo-1.mp4\",\"customImage\":\"" + SDK + "/assets/ec1/custom.png\","
                + "\"endUrl\":[\"" + SDK + "/endcards/ec1.html\"],\"endAssets\":[[\"" + SDK + "/assets/ec1/style.css\",\"" + SDK + "/assets/ec1/logo.png\"]],"
                + "\"androidPackageId\":\"com.example.demogame\",\"rewardAmount\":10,\"rewardMethod\":\"server\"");
        campaign(PLAYABLE_PLACEMENT, "imp-playzip-1", "cmp-playzip-1", "\"hash\":\"playzip-demo-1\",\"type\":\"playable\",\"adUnitType\":\"video_interstitial\","
                + "\"zippedUrl\":\"" + SDK + "/files/playzip-demo-1.zip\",\"tag\":" + q(PLAYABLE_TAG) + ",\"androidPackageId\":\"com.example.stargame\"");
        campaign(PLAYABLE_PLACEMENT, "imp-playlist-1", "cmp-playlist-1", "\"hash\":\"playlist-demo-1\",\"type\":\"playable\",\"adUnitType\":\"video_interstitial\","
                + "\"tag\":" + q(PLAYABLE_TAG) + ",\"baseUrl\":\"" + SDK + "/playables/pa1\",\"playableAssetsUrls\":[\"" + SDK + "/playables/pa1/game.js\",\""
                + SDK + "/playables/pa1/img/star.png\"],\"androidPackageId\":\"com.example.stargame\"");
    }

    private void campaign(String placement, String imp, String cid, String rest) {
        campaigns.put(imp, "{\"impressionId\":\"" + imp + "\",\"campaignId\":\"" + cid + "\",\"preparedTrackingUrl\":\"" + SDK + "/track/" + cid + "\"," + rest + "}");
        campaignIds.put(imp, cid);
        byPlacement.computeIfAbsent(placement, k -> new ArrayList<>()).add(imp);
    }

    /** Recorded requests starting with prefix, e.g. "POST /api/impressions/imp-video-1/click". */
    public List<String> matching(String prefix) {
        List<String> out = new ArrayList<>();
        for (String r : requests) if (r.startsWith(prefix)) out.add(r);
        return out;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String body = body(ex);
            requests.add(method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body));
            Map<String, List<String>> params = query(query);
            String[] seg = path.split("/");
            boolean api = seg.length > 2 && seg[1].equals("api");
            if (files.containsKey(path)) {
                serveFile(ex, files.get(path), type(path));
            } else if (path.equals("/api/init") && method.equals("POST")) {
                Matcher m = Pattern.compile("\"appId\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
                if (!m.find()) { json(ex, 400, "{\"status\":\"error\",\"error\":\"appId is required\"}"); return; }
                String token = "tok-" + UUID.randomUUID();
                tokens.add(token);
                json(ex, 200, "{\"status\":\"ok\",\"error\":\"\",\"token\":\"" + token + "\",\"isTest\":true,\"settings\":{},\"placements\":["
                        + "{\"id\":\"" + VIDEO_PLACEMENT + "\",\"type\":\"rewarded_video\"},{\"id\":\"" + PLAYABLE_PLACEMENT + "\",\"type\":\"video_interstitial\"},"
                        + "{\"id\":\"" + WALL_PLACEMENT + "\",\"type\":\"app_wall\"}]}");
            } else if (path.equals("/api/logError") && method.equals("POST")) {
                errors.add(body);
                json(ex, 200, "{\"status\":\"ok\"}");
            } else if (api && !authorized(ex)) {
                json(ex, 401, "{\"status\":\"error\",\"error\":\"unauthorized\"}");
            } else if (path.equals("/api/campaigns") && method.equals("GET")) {
                List<String> imps = byPlacement.get(first(params, "placementId"));
                if (imps == null) { json(ex, 404, "{\"status\":\"error\",\"error\":\"unknown placement\"}"); return; }
                int n = Math.max(1, Math.min(3, parseInt(first(params, "numOfCampaigns"), 1)));
                List<String> cached = params.getOrDefault("cachedCampaignIds", Collections.emptyList()), out = new ArrayList<>();
                for (String imp : imps) if (out.size() < n && !cached.contains(campaignIds.get(imp))) out.add(campaigns.get(imp));
                json(ex, 200, "{\"status\":\"ok\",\"error\":\"\",\"numOfCampaigns\":" + out.size() + ",\"data\":[" + String.join(",", out) + "]}");
            } else if (api && (seg.length == 4 || seg.length == 5) && seg[2].equals("impressions") && method.equals("POST")) {
                String imp = seg[3];
                if (!campaigns.containsKey(imp)) { json(ex, 404, "{\"status\":\"error\",\"error\":\"unknown impression\"}"); return; }
                String what = seg.length == 4 ? "" : seg[4];
                if (what.isEmpty()) started.add(imp);
                else if (what.equals("finished")) finished.add(imp);
                else if (what.equals("click")) clicked.add(imp);
                else { json(ex, 404, "{\"status\":\"error\",\"error\":\"not found\"}"); return; }
                json(ex, 200, "{\"status\":\"ok\",\"error\":\"\"}");
            } else if (api && seg.length == 4 && seg[2].equals("canReward") && method.equals("GET")) {
                send(ex, 200, "text/plain", String.valueOf(finished.contains(seg[3])).getBytes(StandardCharsets.UTF_8));
            } else if (seg.length == 3 && seg[1].equals("track") && campaignIds.containsValue(seg[2])) {
                html(ex, 200, "<html><body><p>Click on " + seg[2] + " recorded.</p></body></html>");
            } else if (seg.length == 3 && seg[1].equals("go") && Arrays.stream(OFFERS).anyMatch(o -> o[0].equals(seg[2]))) {
                ex.getResponseHeaders().set("Location", "market://details?id=com.example." + seg[2].replace("-", ""));
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.equals("/androidwidget/") || path.equals("/androidwidget")) {
                if (!WALL_PLACEMENT.equals(first(params, "appid"))) { html(ex, 404, "<html><body>Unknown offer wall</body></html>"); return; }
                StringBuilder b = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>Offers</h3><ul>\n");
                for (String[] o : OFFERS) {
                    String json = "{&quot;campaignId&quot;:&quot;" + o[0] + "&quot;,&quot;trackingUrl&quot;:&quot;" + WALL + "/go/" + o[0] + "&quot;}";
                    b.append("<li><a href=\"#\" id=\"").append(o[0]).append("\" onclick=\"Android.reportClick('").append(json).append("');return false;\">")
                            .append(o[1]).append(" (+").append(o[2]).append(")</a></li>\n");
                }
                html(ex, 200, b.append("</ul><button onclick=\"Android.closeAd()\">Close</button></body></html>\n").toString());
            } else {
                json(ex, 404, "{\"status\":\"error\",\"error\":\"not found\"}");
            }
        } finally {
            ex.close();
        }
    }

    private boolean authorized(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") && tokens.contains(h.substring(7).trim());
    }

    // ---- helpers shared with SeldaraServer ----

    static String body(HttpExchange ex) throws IOException { return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8); }

    static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (!p.isEmpty()) m.computeIfAbsent(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8), x -> new ArrayList<>())
                    .add(i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String first(Map<String, List<String>> m, String k) { return m.containsKey(k) ? m.get(k).get(0) : null; }

    static int parseInt(String s, int dflt) { try { return Integer.parseInt(s); } catch (RuntimeException e) { return dflt; } }

    /** JSON string literal. */
    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""; }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length); // always a Content-Length, never chunked
        try (OutputStream os = ex.getResponseBody()) { os.write(data); }
    }

    static void json(HttpExchange ex, int code, String s) throws IOException { send(ex, code, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }

    static void html(HttpExchange ex, int code, String s) throws IOException { send(ex, code, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8)); }

    /** 200 with Content-Length, or 206 for "Range: bytes=N-" (416 past the end). */
    static void serveFile(HttpExchange ex, byte[] data, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = m.find() ? parseInt(m.group(1), 0) : -1;
        if (from >= data.length) ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
        else if (from >= 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        send(ex, from < 0 ? 200 : from >= data.length ? 416 : 206, type, from < 0 ? data : Arrays.copyOfRange(data, Math.min(from, data.length), data.length));
    }

    static String type(String path) {
        switch (path.substring(path.lastIndexOf('.') + 1)) {
            case "mp4": return "video/mp4";
            case "png": return "image/png";
            case "zip": return "application/zip";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "html": return "text/html; charset=UTF-8";
            default: return "application/octet-stream";
        }
    }

    /** A placeholder MP4: ftyp + moov/mvhd (1 s at timescale 1000), no tracks. */
    static byte[] mp4() {
        ByteBuffer b = ByteBuffer.allocate(28 + 116);
        b.putInt(28).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200).put(ascii("isomiso2mp41"));
        b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(1000)
                .putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]);
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int v : matrix) b.putInt(v);
        b.put(new byte[24]).putInt(1);
        return b.array();
    }

    /** A 1x1 RGB PNG. */
    static byte[] png(int r, int g, int bl) {
        Deflater def = new Deflater();
        def.setInput(new byte[]{0, (byte) r, (byte) g, (byte) bl});
        def.finish();
        byte[] z = new byte[64], idat = Arrays.copyOf(z, def.deflate(z));
        ByteBuffer b = ByteBuffer.allocate(8 + 25 + 12 + idat.length + 12).put(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(b, "IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(b, "IDAT", idat);
        return chunk(b, "IEND", new byte[0]).array();
    }

    private static ByteBuffer chunk(ByteBuffer b, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(ascii(type));
        crc.update(data);
        return b.putInt(data.length).put(ascii(type)).put(data).putInt((int) crc.getValue());
    }

    /** The zipped playable: game.js, img/ and img/star.png (directory entry first; no index.html). */
    static byte[] zip(byte[] star) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("game.js"));
            z.write(GAME_JS.getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("img/"));
            z.putNextEntry(new ZipEntry("img/star.png"));
            z.write(star);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static byte[] ascii(String s) { return s.getBytes(StandardCharsets.US_ASCII); }
}
