// Stand-in for the app's REST backend (host backend.example, app/net/ApiEndpoints.java): users, points, daily bonus, invites, stores, orders, history.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the requests the app makes (form-encoded POST bodies; auth = "username" + "token" params) with the JSON
 * fields it reads. All state is in memory and public so tests can read and seed it; every change goes through
 * synchronized methods.
 */
public class Backend implements HttpHandler {
    static final String PREFIX = "/app/RestService/SourceFiles/v2/";
    static final List<String> TRADE_STORES = List.of("dota2", "tf2", "tradingcard", "csgoshop");
    static final String TRADE_URL = "https://steamcommunity\\.com/tradeoffer/new/\\?partner=\\d+&token=[\\w-]+";
    static final SecureRandom RANDOM = new SecureRandom();

    public JSONObject config;
    /** username → user record (password, email, image, points, steamid, trade_url, ref_code, referrer, next_time, banned). */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    /** auth token → username. */
    public final Map<String, String> tokens = new HashMap<>();
    /** store key (dota2, tf2, tradingcard, cheap, csgoshop, giftcard) → items as the lists send them. */
    public final Map<String, List<JSONObject>> stores = new LinkedHashMap<>();
    /** order id → order row exactly as order_history_list sends it. */
    public final Map<Long, JSONObject> orders = new LinkedHashMap<>();
    public final Map<Long, String> orderOwner = new HashMap<>();
    /** username → point history rows (description, url, network, date, points), oldest first. */
    public final Map<String, List<JSONObject>> pointHistory = new HashMap<>();
    long nextOrderId, nextSteamId;
    final Path seed;

    public Backend() throws Exception {
        this(Paths.get(System.getProperty("stubs.seed", "stubs/server/seed.json")));
    }

    public Backend(Path seed) throws Exception {
        this.seed = seed;
        reset();
    }

    /** Back to the seed alone, in place (the tests' fresh state without a server restart). */
    public synchronized void reset() throws Exception {
        JSONObject s = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        config = s.getJSONObject("config");
        for (Map<?, ?> m : List.of(users, tokens, stores, orders, orderOwner, pointHistory)) m.clear();
        nextOrderId = 1001;
        nextSteamId = 76561190000001000L;
        JSONArray us = s.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            u.put("image", "https://cdn.example/img/avatar/" + u.getString("username") + ".png").put("referrer", "");
            users.put(u.getString("username"), u);
        }
        JSONObject st = s.getJSONObject("stores");
        for (Iterator<String> it = st.keys(); it.hasNext(); ) {
            String store = it.next();
            List<JSONObject> items = new ArrayList<>();
            JSONArray a = st.getJSONArray(store);
            for (int i = 0; i < a.length(); i++) {
                JSONObject item = a.getJSONObject(i);
                if (!item.has("pic")) item.put("pic", "https://cdn.example/img/" + store + "/" + item.getLong("id") + ".png");
                items.add(item);
            }
            stores.put(store, items);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            Map<String, String> p = new HashMap<>();
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String kv : form.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
            }
            String path = ex.getRequestURI().getRawPath();
            JSONObject out = path.startsWith(PREFIX) ? route(path.substring(PREFIX.length()), p) : null;
            if (out == null) { code = 404; out = err("Not found"); }
            body = out.toString();
        } catch (Exception e) {
            code = 500;
            body = "{\"error\":true,\"message\":\"Server error\"}";
            e.printStackTrace();
        }
        LocalServers.send(ex, code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public synchronized JSONObject route(String r, Map<String, String> p) throws Exception {
        switch (r) {
            case "login": return login(p.getOrDefault("username", ""), p.getOrDefault("password", ""));
            case "register": return register(p.getOrDefault("username", ""), p.getOrDefault("password", ""), p.getOrDefault("email", "").trim());
            case "resetpassword": return resetPassword(p.getOrDefault("email", "").trim());
        }
        String[] seg = r.split("/", -1);
        if (!r.startsWith("secure/")) return catalogue(seg);
        String name = tokens.get(p.get("token"));
        JSONObject u = name != null && name.equals(p.get("username")) ? users.get(name) : null;
        if (u == null) return err("Your session has expired. Please sign in again.").put("apikeyInvalid", true);
        if (u.optBoolean("banned")) return err("This account is banned.").put("banned", true);
        switch (r.substring(7)) {
            case "ping": return ping(u, p);
            case "user/point": return ok(null).put("points", u.getDouble("points"));
            case "dailyreward/status": return dailyStatus(u);
            case "dailyreward/collect": return dailyCollect(u);
            case "invite/info": return inviteInfo(u);
            case "invite/enter": return inviteEnter(u, p.getOrDefault("code", "").trim());
            case "user/history/points": return ok(null).put("point_history_list", newestFirst(pointHistory.getOrDefault(name, List.of())));
            case "user/history/orders": return orderHistory(name);
            case "update_trade_url": return updateTradeUrl(u, p.getOrDefault("trade_url", "").trim());
        }
        return seg.length == 3 && seg[1].equals("order") ? order(u, seg[2], p.getOrDefault("itemId", "-1")) : null;
    }

    JSONObject login(String name, String password) throws Exception {
        JSONObject u = users.get(name);
        if (u == null || !u.getString("password").equals(password)) return err("Wrong username or password.");
        if (u.optBoolean("banned")) return err("This account is banned.");
        return ok("Welcome back, " + name + "!").put("email", u.getString("email")).put("authToken", newToken(name))
                .put("image", u.getString("image")).put("points", u.getDouble("points"));
    }

    JSONObject register(String name, String password, String email) throws Exception {
        if (name.length() < 4 || name.length() > 30 || name.contains(" ")) return err("The username must be 4 to 30 characters without spaces.");
        if (password.length() < 5 || password.length() > 20 || !password.matches(".*\\d.*") || !password.matches(".*[A-Za-z].*"))
            return err("The password must be 5 to 20 characters with a letter and a digit.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return err("Please enter a valid e-mail address.");
        if (users.containsKey(name)) return err("That username is already taken.");
        if (userByEmail(email) != null) return err("That e-mail address is already registered.");
        // The app has no Steam-connect step, so a new account gets a Steam id at once (see the report's choices).
        JSONObject u = new JSONObject().put("username", name).put("password", password).put("email", email).put("points", 0)
                .put("steamid", String.valueOf(nextSteamId++)).put("trade_url", "").put("ref_code", code(8)).put("referrer", "")
                .put("image", "https://cdn.example/img/avatar/" + name + ".png");
        users.put(name, u);
        return ok("Welcome, " + name + "!").put("email", email).put("authToken", newToken(name)).put("image", u.getString("image")).put("points", 0);
    }

    JSONObject resetPassword(String email) throws Exception {
        JSONObject u = userByEmail(email);
        if (u == null) return err("No account uses that e-mail address.");
        u.put("reset_code", code(12));
        return ok("A link to reset your password was sent to " + email + ".");
    }

    JSONObject ping(JSONObject u, Map<String, String> p) throws Exception {
        // Config "update_link", when a test sets it, makes the ping ask for an update.
        String update = config.optString("update_link");
        JSONObject r = ok(update.isEmpty() ? null : "A new version is out. Please update.")
                .put("updateRequired", !update.isEmpty()).put("updateLink", update);
        if ("true".equals(p.get("updatelastactive"))) {
            u.put("lastactive", now());
            r.put("lastactiveupdated", true);
        }
        String steam = u.optString("steamid");
        r.put("steamconnected", !steam.isEmpty());
        if (steam.isEmpty()) r.put("steamconncetUrl", "https://rewards.example/steam/connect?user=" + u.getString("username"));
        else r.put("steamid", steam);
        String gcm = p.getOrDefault("gcmtoken", "");
        if (!gcm.isEmpty()) u.put("gcmtoken", gcm);
        return inviteFigures(r.put("gcmRegistered", !gcm.isEmpty())).put("trade_url", u.optString("trade_url")).put("active", true);
    }

    JSONObject inviteFigures(JSONObject r) throws Exception {
        return r.put("must_earn", config.getInt("must_earn")).put("percent", config.getInt("invite_percent")).put("reward", config.getInt("invite_reward"));
    }

    /** The bonus is taken while next_time (UTC, yyyy-MM-dd HH:mm:ss) lies in the future. */
    JSONObject dailyStatus(JSONObject u) throws Exception {
        String next = u.optString("next_time", null);
        JSONObject r = ok(null).put("recieved", next != null && next.compareTo(now()) > 0);
        return next == null ? r : r.put("nextTime", next);
    }

    JSONObject dailyCollect(JSONObject u) throws Exception {
        String next = u.optString("next_time", null);
        if (next != null && next.compareTo(now()) > 0) return err("You already collected today's bonus. Come back later!").put("nextTime", next);
        next = utc(System.currentTimeMillis() + 24 * 3600_000L);
        u.put("next_time", next);
        int bonus = config.getInt("daily_bonus");
        earn(u, bonus, "DailyBonus", "Daily bonus");
        return ok("You got " + bonus + " points!").put("nextTime", next).put("points", u.getDouble("points"));
    }

    JSONObject inviteInfo(JSONObject u) throws Exception {
        String code = u.getString("ref_code");
        return inviteFigures(ok(null).put("ref_code", code).put("ref_link", "https://rewards.example/invite/" + code).put("referrer_code", u.optString("referrer")));
    }

    JSONObject inviteEnter(JSONObject u, String code) throws Exception {
        if (!u.optString("referrer").isEmpty()) return err("You have already entered an invite code.");
        if (code.isEmpty()) return err("Please enter an invite code.");
        if (code.equalsIgnoreCase(u.getString("ref_code"))) return err("You can't enter your own invite code.");
        JSONObject owner = users.values().stream().filter(o -> code.equalsIgnoreCase(o.optString("ref_code"))).findFirst().orElse(null);
        if (owner == null) return err("That invite code does not exist.");
        String ref = owner.getString("ref_code");
        u.put("referrer", ref);
        int reward = config.getInt("invite_reward");
        earn(u, reward, "Invite", "Invite code " + ref);
        return ok("Invite code accepted: you got " + reward + " points!").put("referrer_code", ref).put("points", u.getDouble("points"));
    }

    JSONObject updateTradeUrl(JSONObject u, String url) throws Exception {
        if (!url.matches(TRADE_URL)) return err("Please enter a valid Steam trade URL.");
        u.put("trade_url", url);
        return ok("Trade URL saved.").put("trade_url", url);
    }

    JSONObject catalogue(String[] seg) throws Exception {
        String store = seg[0].equals("giftcards") ? "giftcard" : seg[0].equals("csgo") ? "csgoshop" : seg[0];
        List<JSONObject> items = stores.get(store);
        if (items == null) return null;
        if (seg.length == 1 && (store.equals("giftcard") || store.equals("csgoshop")))
            return ok(null).put(store.equals("giftcard") ? "giftitemslist" : "csgoshopitemslist", new JSONArray(items));
        if (seg.length != 3) return null;
        if (seg[1].equals("search")) {
            String q = dec(seg[2]).toLowerCase(Locale.ROOT).trim();
            JSONArray found = new JSONArray();
            for (JSONObject it : items) if (it.getString("name").toLowerCase(Locale.ROOT).contains(q)) found.put(it);
            return ok(null).put("searchList", found);
        }
        if (!seg[1].equals("items")) return null;
        int size = config.getInt("page_size"), page = seg[2].isEmpty() ? 1 : Integer.parseInt(seg[2]);
        int from = Math.min(Math.max(page - 1, 0) * size, items.size());
        return ok(null).put("gameList", new JSONArray(items.subList(from, Math.min(from + size, items.size()))))
                .put("page_count", (items.size() + size - 1) / size);
    }

    /** Trade stores need a Steam id and a trade URL; their orders are approved with a bot slot and wait for send-offer; giftcard and cheap deliver a key at once. */
    JSONObject order(JSONObject u, String store, String itemId) throws Exception {
        List<JSONObject> items = stores.get(store);
        if (items == null) return null;
        long id = Long.parseLong(itemId);
        JSONObject it = items.stream().filter(i -> i.optLong("id") == id).findFirst().orElse(null);
        if (it == null) return err("This item is no longer available.");
        boolean trade = TRADE_STORES.contains(store);
        if (trade && u.optString("steamid").isEmpty()) return err("Connect your Steam account to redeem this item.").put("noSteamError", true);
        if (trade && u.optString("trade_url").isEmpty()) return err("Add your Steam trade URL before redeeming this item.").put("noTradeUrl", true);
        if (it.has("Stock") && it.getInt("Stock") <= 0) return err("This item is out of stock.");
        int price = it.getInt("price");
        double missing = price - u.getDouble("points");
        if (missing > 0) return err("You need " + (int) Math.ceil(missing) + " more points for this item.").put("notEnoughPoint", true);
        if (it.has("Stock")) it.put("Stock", it.getInt("Stock") - 1);
        String name = it.getString("name");
        earn(u, -price, "Store", "Redeemed " + name);
        String image = store.equals("cheap") ? "https://store-host.example/img/game-thumbs/" + it.getString("productId") + ".jpg"
                : store.equals("csgoshop") ? "/img/csgoshop.jpg" : it.getString("pic");
        long oid = nextOrderId++;
        String placed = now();
        JSONObject o = new JSONObject().put("id", oid).put("game", name).put("tfimage", image).put("image", store)
                .put("botSteamId", trade ? "7656119800000000" + (oid % 3) : "").put("instant", trade ? 1 : 0)
                .put("key", trade ? "" : code(5) + "-" + code(5) + "-" + code(5))
                .put("slotNumber", trade ? String.valueOf(oid % 3 + 1) : "").put("approve_time", trade ? placed : "")
                .put("sentdate", trade ? "" : placed).put("price", String.valueOf(price)).put("date", placed)
                .put("status", trade ? "approved" : "sent").put("cancel_reason", "");
        orders.put(oid, o);
        orderOwner.put(oid, u.getString("username"));
        return ok("Your order for " + name + " was placed.").put("points", u.getDouble("points")).put("orderId", oid);
    }

    JSONObject orderHistory(String name) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        orders.forEach((id, o) -> { if (name.equals(orderOwner.get(id))) mine.add(o); });
        return ok(null).put("order_history_list", newestFirst(mine));
    }

    /**
     * The socket's send-offer: an "approved" order of a user with a trade URL becomes "sent".
     * Returns the "message" text and the "alert" trade-offer URL (null when nothing was sent).
     */
    public synchronized String[] sendOffer(long orderId, String botSteamId) throws Exception {
        JSONObject o = orders.get(orderId);
        if (o == null) return new String[]{"Order not found.", null};
        if (!o.getString("status").equals("approved")) return new String[]{"This order has no trade offer to send.", null};
        if (!o.getString("botSteamId").equals(botSteamId)) return new String[]{"Wrong bot for this order.", null};
        if (users.get(orderOwner.get(orderId)).optString("trade_url").isEmpty()) return new String[]{"Add your Steam trade URL first.", null};
        // Steam assigns a trade offer's id when the offer is made; here no offer is made and the
        // id is just 4000000000 plus the order id, so order 1001 gets 4000001001.
        long offer = 4000000000L + orderId;
        o.put("status", "sent").put("sentdate", now()).put("tradeofferid", String.valueOf(offer));
        return new String[]{"Trade offer sent for " + o.getString("game") + ".", "https://steamcommunity.com/tradeoffer/" + offer + "/"};
    }

    /** Adds points and a history row; a referred user's earnings also give the referrer "percent" of them. */
    void earn(JSONObject u, int points, String network, String description) throws Exception {
        u.put("points", u.getDouble("points") + points);
        pointHistory.computeIfAbsent(u.getString("username"), k -> new ArrayList<>()).add(new JSONObject()
                .put("description", description).put("url", "").put("network", network).put("date", now()).put("points", points));
        String ref = u.optString("referrer");
        if (points > 0 && !ref.isEmpty() && !network.equals("Invite")) {
            int share = points * config.getInt("invite_percent") / 100;
            for (JSONObject o : users.values())
                if (share > 0 && ref.equals(o.optString("ref_code"))) earn(o, share, "Referral", "Share of " + u.getString("username") + "'s points");
        }
    }

    public synchronized JSONObject user(String name) {
        return users.get(name);
    }

    JSONObject userByEmail(String email) {
        return users.values().stream().filter(u -> email.equalsIgnoreCase(u.optString("email"))).findFirst().orElse(null);
    }

    String newToken(String name) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, name);
        return t;
    }

    static String code(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        return b.toString();
    }

    static JSONArray newestFirst(List<JSONObject> rows) {
        List<JSONObject> l = new ArrayList<>(rows);
        Collections.reverse(l);
        return new JSONArray(l);
    }

    static String now() {
        return utc(System.currentTimeMillis());
    }

    static String utc(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static JSONObject ok(String message) throws Exception {
        JSONObject o = new JSONObject().put("error", false);
        return message == null ? o : o.put("message", message);
    }

    static JSONObject err(String message) throws Exception {
        return new JSONObject().put("error", true).put("message", message);
    }
}
