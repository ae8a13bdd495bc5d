// A stand-in for the app's own server, written from the app's callers (the request classes under
// src/main/java and the code that parses their answers). Nothing here comes from the real server.
package com.quataza.stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-memory stand-in for the app's server on 127.0.0.1. Paths under /service are the app's API;
 * paths under /pages are the stand-in's small copies of the monitored services' own pages.
 * Every request runs under one lock, which is enough for the few concurrent calls the app makes.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final long DAY = 86_400_000L;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** One installation of the app, created by /client/setup. */
    static final class User {
        final String id = UUID.randomUUID().toString();
        final long created = now();
        String sid = hex(16), secret = hex(20), locale, pushId;
        long sidIssued = created, secretIssued = created;
        int counter, logReports;
        long lastScan;
        final List<JsonObject> feedback = new ArrayList<>();
        JsonObject heartbeat, campaign, deviceData;
        final List<Map<String, Object>> purchases = new ArrayList<>();
        final Map<String, String> tokens = new HashMap<>(), hashes = new HashMap<>(), ipLocations = new HashMap<>();
    }

    private final Object lock = new Object();
    private final Map<String, User> users = new HashMap<>();
    private final PrivateKey signingKey = loadKey();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(8);
    private final Services services;
    private final Monitors monitors;
    private long renewAfterMs = 3_600_000L, sidLifetimeMs = DAY, upgradeAfterMs = 30 * DAY;
    /** The newest app version (system property stubserver.newest_version_code); an older app is asked to update. */
    private final int newestVersionCode = Integer.getInteger("stubserver.newest_version_code", 0);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        services = new Services("http://127.0.0.1:" + getPort());
        monitors = new Monitors(services);
    }

    /** Binds 127.0.0.1:port (0 picks a free port) and returns once it accepts requests. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8731);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort() + "/service");
        Thread.currentThread().join();
    }

    /** Session timing: a sid older than renewAfter asks for renewal, one older than lifetime is refused. */
    public void setSessionTimes(long renewAfterMs, long sidLifetimeMs, long upgradeAfterMs) {
        synchronized (lock) {
            this.renewAfterMs = renewAfterMs;
            this.sidLifetimeMs = sidLifetimeMs;
            this.upgradeAfterMs = upgradeAfterMs;
        }
    }

    /** How long the first service account's alerts are training alerts after it is added. */
    public void setTrainingPeriod(long ms) {
        synchronized (lock) {
            monitors.setTrainingPeriod(ms);
        }
    }

    /** Adds a record to the stand-in breach directory that the data-breach monitor's page reads. */
    public void addBreach(String email, String name, String breachDate, String... dataClasses) {
        synchronized (lock) {
            services.addBreach(email, name, breachDate, dataClasses);
        }
    }

    /** Adds a record to the stand-in stolen-card listing that card-guard scans compare with. */
    public void addStolenCard(String nameOnCard, String zip, String countryIso, String bin, String expiration, String price) {
        synchronized (lock) {
            services.addStolenCard(nameOnCard, zip, countryIso, bin, expiration, price);
        }
    }

    /** The body of the last heartbeat the user sent (a copy), or null if none came. */
    public JsonObject lastHeartbeat(String userId) {
        synchronized (lock) {
            User u = users.get(userId);
            return u == null || u.heartbeat == null ? null : u.heartbeat.deepCopy();
        }
    }

    /** The feedback the user sent (copies), oldest first. */
    public List<JsonObject> feedback(String userId) {
        synchronized (lock) {
            List<JsonObject> sent = new ArrayList<>();
            User u = users.get(userId);
            if (u != null) {
                u.feedback.forEach(f -> sent.add(f.deepCopy()));
            }
            return sent;
        }
    }

    // ---- HTTP plumbing ----

    static final class Req {
        final String method, ip, userAgent;
        final String[] seg;
        final Map<String, String> query, form, cookies = new HashMap<>();
        final JsonObject body;

        Req(String method, String[] seg, Map<String, String> query, Map<String, String> form, JsonObject body,
            String ip, String userAgent, String cookieHeader) {
            this.method = method;
            this.seg = seg;
            this.query = query;
            this.form = form;
            this.body = body;
            this.ip = ip;
            this.userAgent = userAgent;
            if (cookieHeader != null) {
                for (String c : cookieHeader.split(";")) {
                    int eq = c.indexOf('=');
                    if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                }
            }
        }

        /** A parameter from the query string, else from the JSON body (the app uses both). */
        String p(String key) {
            String v = query.get(key);
            return v != null ? v : str(body, key);
        }

        /** Matches the path against a pattern; a "*" segment matches any one segment. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!m.equals(method) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            }
            return true;
        }
    }

    static final class Res {
        final int code;
        final String type;
        final byte[] data;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int code, String type, String text) {
            this.code = code;
            this.type = type;
            this.data = text.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            Res res;
            try {
                Req req = read(ex);
                synchronized (lock) {
                    res = route(req);
                }
            } catch (RuntimeException e) {
                res = err(500, "stand-in error: " + e);
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            res.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            ex.sendResponseHeaders(res.code, res.data.length == 0 ? -1 : res.data.length);
            if (res.data.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(res.data);
                }
            }
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = parse(text); // JSON whatever the declared type; otherwise a form
        String[] seg = Arrays.stream(ex.getRequestURI().getRawPath().split("/"))
                .filter(s -> !s.isEmpty()).map(StubServer::decode).toArray(String[]::new);
        String forwarded = ex.getRequestHeaders().getFirst("X-Forwarded-For");
        String ip = forwarded != null ? forwarded.split(",")[0].trim()
                : ex.getRemoteAddress().getAddress().getHostAddress();
        return new Req(ex.getRequestMethod(), seg, form(ex.getRequestURI().getRawQuery()),
                body == null ? form(text) : new HashMap<>(), body, ip,
                ex.getRequestHeaders().getFirst("User-Agent"), ex.getRequestHeaders().getFirst("Cookie"));
    }

    private Res route(Req r) {
        if (r.seg.length > 1 && r.seg[0].equals("pages")) return services.route(r);
        if (r.seg.length < 2 || !r.seg[0].equals("service")) return err(404, "not found");
        if (r.is("POST", "service/client/setup")) return setup(r);
        if (r.is("GET", "service/client/time")) return json(200, obj("time_ms", now()));
        if (r.is("POST", "service/client/renew_session")) return renew(r);
        User u = users.get(r.p("user_id"));
        String sid = r.p("sid");
        if (u == null || sid == null || !sid.equals(u.sid) || now() - u.sidIssued > sidLifetimeMs) {
            Res res = err(401, "unknown user or session");
            if (u != null) res.headers.put("X-QuataZa-Session-Renew", "true");
            return res;
        }
        Res res = routeUser(u, r);
        if (res == null) res = monitors.route(u, r);
        if (res == null) return err(404, "not found");
        if (now() - u.sidIssued > renewAfterMs) res.headers.put("X-QuataZa-Session-Renew", "true");
        if (now() - u.secretIssued > upgradeAfterMs) res.headers.put("X-QuataZa-Session-Upgrade", "true");
        return res;
    }

    private Res routeUser(User u, Req r) {
        if (r.is("POST", "service/client/upgrade_session")) {
            u.counter++;
            u.sid = hex(16);
            u.secret = hex(20);
            u.sidIssued = u.secretIssued = now();
            return json(200, obj("new_sid", u.sid, "counter", u.counter, "secret_key", u.secret));
        }
        if (r.is("GET", "service/client/data_sync")) return json(200, dataSync(u));
        if (r.is("GET", "service/client/request_token")) {
            String token = hex(16);
            u.tokens.put(r.p("monitor_name") + "/" + r.p("monitor_id"), token);
            return json(200, obj("token", token));
        }
        if (r.is("POST", "service/client/user_locale")) {
            if (r.p("locale") == null) return err(400, "locale missing");
            u.locale = r.p("locale");
            return json(200, obj("locale", u.locale));
        }
        if (r.is("POST", "service/client/update_push_id")) {
            u.pushId = r.p("user_reg_id");
            return json(200, obj("status", "ok"));
        }
        if (r.is("GET", "service/client/ui_config")) {
            Map<String, Object> cfg = obj("dont_show_invite_page", true, "max_monitors_number", 10);
            if (r.p("version_code") != null && Integer.parseInt(r.p("version_code")) < newestVersionCode) {
                cfg.put("need_update", true);
            }
            // Every user is on the free program, which has ads: each ad place is shown.
            cfg.put("interval_between_interstitials_in_minutes", 5);
            for (String place : List.of("back_from_osp_summary", "main_screen_detective_pressed",
                    "main_screen_card_protector_pressed", "after_alert_ad", "second_training_period_ad",
                    "close_offer_page_ad", "banner_in_main_screen", "banner_in_osp_summary")) {
                cfg.put(place + "_visible", true);
            }
            cfg.put("hash_revision", sha256(GSON.toJson(cfg)).substring(0, 16));
            return json(200, cfg);
        }
        if (r.is("POST", "service/client/is/campaign_data")) {
            u.campaign = child(r.body, "campaign_data");
            return json(200, obj("status", "ok"));
        }
        if (r.is("POST", "service/client/v2/google_play_purchase")) return purchase(u, r);
        if (r.is("POST", "service/promo_code_service/activate_promo/v2")) {
            // As a licence server the stand-in knows no valid promo code: state 1 is "invalid code".
            return json(200, obj("state", 1));
        }
        if (r.is("POST", "service/log_report/client")) return logReport(u, r);
        if (r.is("POST", "service/daa/heartbeat")) {
            u.heartbeat = r.body;
            return json(200, obj("status", "ok"));
        }
        if (r.is("POST", "service/daa/should_send_data")) {
            String key = r.p("osp") + "|" + r.p("daa_name") + "|" + r.p("acc_id");
            return json(200, obj("is_equal", r.p("hashed_data") != null && r.p("hashed_data").equals(u.hashes.get(key))));
        }
        if (r.is("POST", "service/daa/device_data")) {
            u.deviceData = child(r.body, "device_data");
            String city = str(u.deviceData, "city"), country = str(u.deviceData, "country");
            if (country != null && !country.isEmpty()) {
                u.ipLocations.put(r.ip, (city == null || city.isEmpty() ? "" : city + ", ") + country);
            }
            return json(200, obj("status", "ok"));
        }
        if (r.is("POST", "service/client/feedback")) {
            String email = r.p("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.p("message") == null) {
                return err(400, "e-mail and message needed");
            }
            u.feedback.add(r.body);
            return json(200, obj("status", "ok"));
        }
        if (r.is("GET", "service/client/scan_eligibility")) {
            // One detective scan a day: the token names the user and the scan's time.
            long next = u.lastScan + DAY;
            if (now() < next) return json(200, obj("allowed", false, "future_scans_available_after", next));
            u.lastScan = now();
            return json(200, obj("allowed", true, "jwt", u.id + "." + u.lastScan + "." + hex(8),
                    "future_scans_available_after", u.lastScan + DAY));
        }
        if (r.is("GET", "service/monitoring-configuration/android")) {
            if (services.configRevision.equals(r.p("hash_revision"))) return json(200, obj("need_update", false));
            return json(200, obj("configuration_string", services.configString,
                    "signature", sign(services.configString), "configuration_hash_revision", services.configRevision));
        }
        return null;
    }

    private Res setup(Req r) {
        User u = new User();
        u.pushId = r.p("user_reg_id");
        users.put(u.id, u);
        return json(200, obj("user_id", u.id, "sid", u.sid, "secret_key", u.secret));
    }

    private Res renew(Req r) {
        User u = users.get(r.p("user_id"));
        String token = r.p("token");
        long time;
        try {
            time = new BigDecimal(r.p("time_ms")).longValue();
        } catch (RuntimeException e) {
            return err(403, "time_ms missing");
        }
        boolean valid = false;
        for (long step = time / 30_000L - 1; u != null && token != null && step <= time / 30_000L + 1; step++) {
            valid |= MessageDigest.isEqual(token.getBytes(StandardCharsets.UTF_8),
                    totp(u.secret, step).getBytes(StandardCharsets.UTF_8));
        }
        if (!valid) return err(403, "invalid token");
        u.sid = hex(16);
        u.sidIssued = now();
        return json(200, obj("new_sid", u.sid));
    }

    /** RFC 6238: HMAC-SHA1 over the 8-byte big-endian step, key = the secret's UTF-8 bytes, 6 digits. */
    static String totp(String secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1_000_000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The free program, active for life, and the catalogue it upsells to; no paid subscription. */
    private Map<String, Object> dataSync(User u) {
        Map<String, Object> sync = obj(
                "access_authorization", obj("subscription", obj("source", "free", "free_subscription_source", "free",
                        "subscription_state", "activated", "date", -1L, "start_date", u.created)),
                "subscription_manager", obj("subscription_programs_list", List.of(
                        program("free", "free", false, false, 3, "premium", List.of()),
                        program("plus", "paid", true, false, 6, "premium", offers("plus")),
                        program("premium", "paid", true, true, -1, "", offers("premium")))),
                "in_app_billing", obj("subscription", obj()),
                "referral_program", obj("referrals", List.of()));
        Map<String, Object> training = monitors.training(u);
        if (training != null) sync.put("training_period_manager", training);
        return sync;
    }

    private static Map<String, Object> program(String name, String type, boolean noAds, boolean plus, int count,
                                               String upsale, List<Object> offers) {
        return obj("name", name, "type", type, "services", obj("no_ads", noAds, "accounts_plus", plus,
                        "monitors_count", count, "authorized", true), "iab_data", offers, "upsale", upsale,
                "special", false, "is_preferred_subscription", name.equals("premium"), "sale_milliseconds", 0L);
    }

    private static List<Object> offers(String program) {
        return List.of(obj("id", 1, "product_id", program + "_annual", "period", "annually"),
                obj("id", 2, "product_id", program + "_monthly", "period", "monthly"));
    }

    /** Purchases are recorded as received; the stand-in cannot verify them, so none becomes paid. */
    private Res purchase(User u, Req r) {
        JsonArray data = list(r.body, "iab_data");
        if (data == null) return err(400, "iab_data missing");
        for (JsonElement e : data) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonObject p = parse(str(item, "response_data"));
            u.purchases.add(obj("product_id", str(p, "productId"), "purchase_token", str(p, "purchaseToken"),
                    "purchase_state", str(p, "purchaseState"), "signature", str(item, "sig"), "received", now()));
        }
        return json(200, obj("recorded", data.size(), "verified", false, "subscription", "free"));
    }

    private Res logReport(User u, Req r) {
        String logs = r.p("logs_data");
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(logs)))) {
            int bytes = in.readAllBytes().length;
            u.logReports++;
            return json(200, obj("status", "ok", "bytes", bytes));
        } catch (IOException | RuntimeException e) {
            return err(400, "logs_data is not Base64 gzip");
        }
    }

    private String sign(String text) {
        try {
            Signature s = Signature.getInstance("SHA256withRSA");
            s.initSign(signingKey);
            s.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static PrivateKey loadKey() {
        try (InputStream in = StubServer.class.getResourceAsStream("/signing_key.pk8.b64")) {
            byte[] b64 = in != null ? in.readAllBytes()
                    : Files.readAllBytes(Path.of("stubs/server/resources/signing_key.pk8.b64"));
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            throw new IllegalStateException("signing_key.pk8.b64 not found on the class path", e);
        }
    }

    // ---- small helpers shared by the other files ----

    static long now() {
        return System.currentTimeMillis();
    }

    static String iso(long ms) {
        return ISO.format(Instant.ofEpochMilli(ms));
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An ordered JSON object from key/value pairs; null values are left out. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Res json(int code, Object o) {
        return new Res(code, "application/json; charset=utf-8", GSON.toJson(o));
    }

    static Res err(int code, String message) {
        return json(code, obj("error", message));
    }

    static JsonObject parse(String s) {
        try {
            JsonElement e = s == null ? null : new JsonParser().parse(s);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return null;
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equalsIgnoreCase(str(o, k));
    }

    static long num(JsonObject o, String k) {
        try {
            return new BigDecimal(str(o, k)).longValue();
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    static JsonObject child(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray list(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : null;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            else if (!pair.isEmpty()) m.put(decode(pair), "");
        }
        return m;
    }
}
