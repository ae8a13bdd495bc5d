// A stand-in for the app's own server, written from the app's callers: the monitors' uploads
// (monitors/api/Send*) and the summary, alert and profile-insight classes that read the answers
// (logdogmonitorstate/accountdata, companionmanager). Every summary is computed from stored uploads.
package com.quataza.stubserver;

import static com.quataza.stubserver.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

/** The users' monitored accounts, what their monitors uploaded, and the alerts drawn from it. */
final class Monitors {
    private long trainingMs = 7 * DAY;

    /** One monitored account (monitor name + account id) of one user; fields by monitor kind. */
    static final class Account {
        final String service, id;
        long added = now();
        boolean registered;
        final Map<String, String> params = new LinkedHashMap<>();
        final List<Map<String, Object>> alerts = new ArrayList<>(), events = new ArrayList<>();
        // service accounts (sessions seen on the service's pages)
        boolean baselineDone;
        String accountName;
        JsonArray sessions;
        final Set<String> sessionIds = new HashSet<>(), isps = new HashSet<>(), appIds = new HashSet<>(), contentIds = new HashSet<>();
        List<Object> apps;
        Boolean recovery;
        final Map<String, Integer> locations = new HashMap<>(), deviceCounts = new HashMap<>();
        final Map<String, Map<String, String>> devices = new HashMap<>();
        // card guard, device monitors, data breaches
        JsonObject card;
        long lastScan;
        Boolean atRisk;
        final Map<String, Boolean> checks = new HashMap<>();
        Map<String, Object> wifiCurrent;
        final Map<String, Object[]> networks = new LinkedHashMap<>(); // ssid -> {security, last, count}
        int wifiSamples;
        List<Object> harmful = List.of(), secure = List.of();
        final Set<String> breaches = new HashSet<>();

        Account(String service, String id) {
            this.service = service;
            this.id = id;
        }
    }

    private final Services services;
    private final Map<String, Map<String, Account>> accounts = new HashMap<>(); // user -> "service/id"
    private final Map<String, List<Map<String, Object>>> notes = new HashMap<>(); // user -> notifications

    Monitors(Services services) {
        this.services = services;
    }

    Res route(User u, Req r) {
        if (r.is("POST", "service/client/monitors/v2/add")) {
            String service = r.p("service"), id = r.p("monitor_id");
            if (service == null || id == null) return err(400, "service and monitor_id are required");
            // The OAuth service is added only with a code its authorize page gave (state 1: not added).
            String authorized = services.exchange(lower(service), r.p("oauth2code"));
            if (Services.OAUTH.equals(lower(service)) && authorized == null) return json(200, obj("state", 1));
            Account a = account(u, service, id);
            if (authorized != null) a.accountName = authorized;
            a.registered = true;
            a.added = now();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                if (!Set.of("user_id", "sid", "service", "monitor_id").contains(e.getKey())) {
                    a.params.put(e.getKey(), str(r.body, e.getKey()));
                }
            }
            return json(200, obj("state", 0, "service", a.service, "monitor_id", id));
        }
        if (r.is("POST", "service/client/monitors/v2/remove")) {
            String key = lower(r.p("service")) + "/" + r.p("monitor_id");
            boolean removed = accounts(u).remove(key) != null;
            notes(u).removeIf(n -> key.equals(n.get("key")));
            return json(200, obj("removed", removed));
        }
        if (r.is("POST", "service/daa/monitors/data_breaches/breached_account_report")) return breachReport(u, r);
        if (r.is("POST", "service/daa/monitors/*/session_activities")) return activities(u, r, lower(r.seg[3]));
        if (r.is("POST", "service/daa/monitors/*/alerts/*")) {
            return handle(u, r.seg[5], r.p("handle_type"), bool(r.body, "dismiss_similar_alerts"), 202);
        }
        if (r.is("POST", "service/daa/alerts/*/*/*")) {
            return handle(u, r.seg[5], "dismiss", bool(r.body, "dismiss_similar_alerts"), 200);
        }
        if (r.is("POST", "service/client/monitors/card_protector/alerts/*")) return handle(u, r.seg[5], "dismiss", false, 200);
        if (r.is("POST", "service/card_guard/card_guard_data/*")) return cardScan(u, r, r.seg[3]);
        if (r.is("GET", "service/client/monitors/card_guard/*/summary")) {
            Account a = accounts(u).get("card_guard/" + r.seg[4]);
            return a == null ? err(404, "unknown card account") : json(200, cardSummary(a));
        }
        if (r.is("GET", "service/client/notifications")) {
            return json(200, obj("all_notifications", notes(u).stream().filter(n -> !n.containsKey("answer"))
                    .map(n -> obj("notification_id", n.get("notification_id"), "content", n.get("content")))
                    .collect(Collectors.toList())));
        }
        if (r.is("GET", "service/client/notifications/*")) {
            Map<String, Object> n = note(u, r.seg[3]);
            return n == null ? err(404, "unknown notification") : json(200, n.get("content"));
        }
        if (r.is("POST", "service/client/notifications/*")) {
            Map<String, Object> n = note(u, r.seg[3]);
            if (n == null) return err(404, "unknown notification");
            Object answer = r.p("label") != null ? (Object) r.p("label") : r.p("is_frequent");
            if (answer == null) return err(400, "label or is_frequent required");
            n.put("answer", answer);
            return json(200, obj("notification_id", r.seg[3], "answer", answer));
        }
        if (r.is("GET", "service/client/*/account_summary")) {
            Account a = accounts(u).get(lower(r.seg[2]) + "/" + r.p("osp_account_id"));
            return a == null ? err(404, "unknown account") : json(200, summary(u, a));
        }
        if (r.is("GET", "service/client/*/all_account_summaries")) {
            Map<String, Object> all = new LinkedHashMap<>();
            for (Account a : accounts(u).values()) {
                if (a.service.equals(lower(r.seg[2]))) all.put(a.id, summary(u, a));
            }
            return json(200, obj("accounts", all));
        }
        return null;
    }

    /** The training period of the user's first service account, or null when there is none. */
    Map<String, Object> training(User u) {
        return accounts(u).values().stream().filter(a -> a.registered && Services.OSP.contains(a.service))
                .min(Comparator.comparingLong(a -> a.added))
                .map(a -> obj("end_date_milli", a.added + trainingMs, "assisted_duration", trainingMs,
                        "account_id", a.id, "monitor_name", a.service)).orElse(null);
    }

    void setTrainingPeriod(long ms) {
        trainingMs = ms;
    }

    private Map<String, Account> accounts(User u) {
        return accounts.computeIfAbsent(u.id, k -> new LinkedHashMap<>());
    }

    private Account account(User u, String service, String id) {
        return accounts(u).computeIfAbsent(lower(service) + "/" + id, k -> new Account(lower(service), id));
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    // ---- uploads ----

    /** SendActivityData: {name: {daa_name: data (Base64 gzip or plain), account_id}, contextual_data}. */
    private Res activities(User u, Req r, String monitor) {
        JsonObject part = child(r.body, monitor);
        String acc = str(part, "account_id");
        if (acc == null) return err(400, "no " + monitor + ".account_id");
        Account a = account(u, monitor, acc);
        String hashed = str(r.body, "hashed_value");
        for (String daa : part.keySet()) {
            if (daa.equals("account_id")) continue;
            if (hashed != null && !hashed.equals("-1")) u.hashes.put(monitor + "|" + daa + "|" + acc, hashed);
            String data = unpack(str(part, daa));
            switch (monitor) {
                case "device_lock":
                    JsonObject lock = parse(data);
                    if (lock == null) return err(400, "device_lock data is not JSON");
                    deviceEvent(a, !bool(lock, "has_lock"), "Your device has no screen lock",
                            "Anyone holding your phone can open it. Set a PIN, pattern, password or fingerprint.",
                            "Set a screen lock", "Your device is locked", "A screen lock protects this device.");
                    break;
                case "jailbreak_monitor":
                    if (!jailbreak(a, daa, data)) return err(400, "unreadable " + daa + " data");
                    break;
                case "wifi":
                    if (!wifi(a, parse(data))) return err(400, "wifi data is not JSON");
                    break;
                case "pha":
                    if (!pha(a, parse(data))) return err(400, "pha data is not JSON");
                    break;
                default:
                    JsonObject page = parse(data);
                    if ("account".equals(str(page, "ld_page")) ? !account(u, a, page) : !sessions(u, a, page)) {
                        return err(400, "no sessions or account page in the activity data");
                    }
            }
        }
        a.lastScan = now();
        return json(200, obj("status", "ok"));
    }

    /** The data of a DAA: Base64 (with line breaks) of gzip when compressed, else the text itself. */
    private static String unpack(String data) {
        if (data == null) return "";
        try {
            byte[] b = Base64.getMimeDecoder().decode(data);
            if (b.length > 2 && b[0] == (byte) 0x1f && b[1] == (byte) 0x8b) {
                try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(b))) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // not compressed
        }
        return data;
    }

    /** A service's session list: a session with a device, location or provider not seen before is an alert. */
    private boolean sessions(User u, Account a, JsonObject page) {
        JsonArray list = list(page, "sessions");
        if (list == null) return false;
        List<JsonObject> sorted = new ArrayList<>();
        list.forEach(e -> sorted.add(e.getAsJsonObject()));
        sorted.sort(Comparator.comparingLong(s -> num(s, "created")));
        a.accountName = str(page, "account");
        for (JsonObject s : sorted) {
            if (!a.sessionIds.add(String.valueOf(str(s, "id")))) continue;
            String ip = String.valueOf(str(s, "ip")), loc = location(u, ip), isp = isp(ip);
            Map<String, String> dev = device(str(s, "user_agent"));
            String devKey = String.join("|", dev.values());
            boolean newLoc = !a.locations.containsKey(loc), newDev = !a.devices.containsKey(devKey), newIsp = a.isps.add(isp);
            a.locations.merge(loc, 1, Integer::sum);
            a.deviceCounts.merge(devKey, 1, Integer::sum);
            a.devices.putIfAbsent(devKey, dev);
            if (a.baselineDone) {
                String type = newLoc ? "location" : newDev && newIsp ? "isp_and_device"
                        : newIsp ? "isp" : newDev ? "device" : null;
                if (type != null) a.alerts.add(trained(u, a, sessionAlert(a, type, s, dev, loc, isp)));
            }
            if (newLoc) addNote(u, a, "location", loc, a.baselineDone);
            if (newDev) addNote(u, a, "device", describe(dev), a.baselineDone);
        }
        a.sessions = list;
        a.baselineDone = true;
        return true;
    }

    private Map<String, Object> sessionAlert(Account a, String type, JsonObject s, Map<String, String> dev,
                                             String loc, String isp) {
        long t = num(s, "created");
        String ip = str(s, "ip"), who = a.service + " account " + (a.accountName == null ? "" : a.accountName + " ");
        String[] w = type.equals("location") ? new String[]{"Sign-in from a new location", "New location", loc}
                : type.equals("isp_and_device") ? new String[]{"Sign-in from a new device and provider", "New device", describe(dev) + " via " + isp}
                : type.equals("isp") ? new String[]{"Sign-in through a new provider", "New provider", isp}
                : new String[]{"Sign-in from a new device", "New device", describe(dev)};
        String severity = type.equals("device") || type.equals("isp") ? "warning" : "alert";
        String text = "Your " + who + "was signed in to from " + loc + " (" + ip + ") on " + describe(dev) + ".";
        Map<String, Object> message = obj("title", w[0], "text", text, "severity", severity, "alert_type", type,
                "alert_desc", w[1] + ": " + w[2], "time", iso(t), "location", loc, "ip", ip, "isp", isp,
                "os", dev.get("os"), "app", dev.get("app"), "category", dev.get("category"), "osp", a.service,
                "screen1_header", w[0], "screen1_time", t, "screen1_title1", "Sign-in details",
                "screen1_text1", text, "screen1_title2", "Was it you?",
                "screen1_text2", GSON.toJson(List.of("If it was you, tap <b>It was me</b>.",
                        "If not, change your password and sign out the other sessions.")),
                "screen1_cause_field", w[1], "screen1_cause_value", w[2], "screen1_button1", "It was me",
                "screen1_button2", "Protect me", "screen_summary_description", w[0],
                "alert_details_text", text, "more_info", "Compared with the sessions seen on this account before.");
        message.putAll(secondScreen(w[0], "If you don't know this sign-in, change your " + a.service + " password: it signs out every other session.",
                "Change password"));
        return obj("id", hex(8), "time", iso(t), "location", loc, "ip", ip, "device", dev, "sub_type", "session",
                "description", w[0], "dismissed", false, "handled", false, "message", message);
    }

    /** The second alert screen (AlertDetailsFragment): what to do, each with its button. */
    private static Map<String, Object> secondScreen(String header, String fix, String fixButton) {
        return obj("screen2_header", header, "screen2_title", "What should I do?", "screen2_text1", fix,
                "screen2_button1", fixButton, "screen2_text2", "Not sure? Keep the alert and we will warn you if it happens again.",
                "screen2_button2", "Ignore for now", "screen2_text3", "If it was you, it's fine: tell us and we will learn it.",
                "screen2_button3", "It was me");
    }

    /**
     * During the account's training period (the one the data sync sends) an alert is a training
     * alert: flagged, with the training screens' texts in place of its message.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> trained(User u, Account a, Map<String, Object> alert) {
        Map<String, Object> t = training(u);
        if (t == null || !a.id.equals(t.get("account_id")) || !a.service.equals(t.get("monitor_name"))
                || now() >= (Long) t.get("end_date_milli")) {
            return alert;
        }
        Map<String, Object> m = (Map<String, Object>) alert.remove("message");
        String title = (String) m.get("title");
        alert.put("is_training_alert", true);
        alert.put("trainingAlertMessage", obj("title", title, "text", m.get("text"), "severity", m.get("severity"),
                "alert_type", m.get("alert_type"), "isp", m.get("isp"), "screen_summary_description", m.get("screen_summary_description"),
                "main_alert_screen_title", title, "main_alert_screen_dynamic_text", "On $$time$$: " + m.get("text"),
                "main_alert_screen_static_text", "We are still learning how $$user_name$$ is used, so tell us whether this was you.",
                "main_alert_screen_question_to_user_text", "Was it you?", "main_alert_screen_ok_button_text", "It was me",
                "main_alert_screen_protect_button_text", "Protect me", "main_alert_screen_ignore_button_text", "Not sure",
                "its_ok_alert_screen_title", "Thanks", "its_ok_alert_screen_static_text", "We will not warn you about this again.",
                "its_ok_alert_screen_main_button_text", "Done",
                "ignore_alert_screen_title", "Not sure?", "ignore_alert_screen_static_text", "If you don't recognise it, protect your account.",
                "ignore_alert_screen_main_button_text", "It was me", "ignore_alert_screen_secondary_button_text", "Remind me later",
                "protect_me_alert_screen_title", "Protect your account",
                "protect_me_alert_screen_dynamic_text", "Someone else may use your " + a.service + " account: " + m.get("text"),
                "protect_me_alert_screen_text1", "Sign out the other sessions.", "protect_me_alert_screen_text2", "Then change your password.",
                "protect_me_alert_screen_main_button_text", "Change password", "protect_me_alert_screen_secondary_button_text", "Sign out others"));
        return alert;
    }

    /**
     * The account page (connected apps, recovery setting, mailbox): an app first seen after the
     * first upload is an alert; a missing recovery e-mail and a card number in a message are
     * profile insights that lead to the settings and content pages.
     */
    private boolean account(User u, Account a, JsonObject page) {
        JsonArray apps = list(page, "apps"), mail = list(page, "messages");
        if (apps == null || mail == null) return false;
        a.accountName = str(page, "account");
        List<Object> connected = new ArrayList<>();
        for (JsonElement e : apps) {
            JsonObject app = e.getAsJsonObject();
            List<String> perms = new ArrayList<>();
            if (list(app, "permissions") != null) list(app, "permissions").forEach(x -> perms.add(x.getAsString()));
            connected.add(obj("app_name", str(app, "name"), "permissions", perms, "added_time", iso(num(app, "added"))));
            if (a.appIds.add(String.valueOf(str(app, "id"))) && a.apps != null) a.alerts.add(trained(u, a, appAlert(a, app, perms)));
        }
        a.apps = connected;
        boolean recovery = bool(child(page, "recovery"), "email_set");
        String where = a.service + (a.accountName == null ? "" : " (" + a.accountName + ")");
        if (!recovery && a.recovery == null) {
            addGenericNote(u, a, "recovery", "recovery", null, "Your " + where + " account has no recovery e-mail",
                    "Without a recovery e-mail nobody can help $$user_name$$ back in after a takeover.", "Add one now");
        }
        a.recovery = recovery;
        for (JsonElement e : mail) {
            JsonObject m = e.getAsJsonObject();
            String id = String.valueOf(str(m, "id"));
            if (cardNumber(String.valueOf(str(m, "text"))) && a.contentIds.add(id)) {
                addGenericNote(u, a, "content_alert_credit_card", "content", id, "A card number sits in your " + where + " mail",
                        "The message \"" + str(m, "subject") + "\" from " + str(m, "from") + " holds a card number. Delete it.", "Review it");
            }
        }
        return true;
    }

    private Map<String, Object> appAlert(Account a, JsonObject app, List<String> perms) {
        long t = num(app, "added");
        String name = String.valueOf(str(app, "name")), header = "A new app was connected";
        String text = name + " was connected to your " + a.service + " account $$user_name$$ on $$time$$.";
        Map<String, Object> message = obj("title", header, "text", name + " was connected to your " + a.service + " account.",
                "severity", "warning", "alert_type", "third_party_app_connected", "alert_desc", "New app: " + name,
                "time", iso(t), "osp", a.service, "third_party_app_name", name, "third_party_app_permissions", perms,
                "screen1_header", header, "screen1_time", t, "screen1_title1", "Connected app", "screen1_text1", text,
                "screen1_title2", "Was it you?", "screen1_text2", GSON.toJson(List.of("If you connected it, tap <b>It was me</b>.",
                        "If not, remove it from the apps connected to your account.")),
                "screen1_cause_field", "New app", "screen1_cause_value", name, "screen1_button1", "It was me",
                "screen1_button2", "Protect me", "screen_summary_description", header + ": " + name,
                "alert_details_text", text, "more_info", "Compared with the apps connected to this account before.");
        message.putAll(secondScreen(header, "If you don't know " + name + ", remove it from your account's connected apps.",
                "Manage connected apps"));
        return obj("id", hex(8), "time", iso(t), "sub_type", "third_party_app", "description", header,
                "dismissed", false, "handled", false, "message", message);
    }

    /** 13 to 19 digits (spaces or dashes between them) that pass the Luhn check. */
    private static boolean cardNumber(String text) {
        Matcher m = Pattern.compile("\\b\\d(?:[ -]?\\d){12,18}\\b").matcher(text);
        while (m.find()) {
            String d = m.group().replaceAll("[ -]", "");
            int sum = 0;
            for (int i = 0; i < d.length(); i++) {
                int x = d.charAt(d.length() - 1 - i) - '0';
                sum += i % 2 == 1 ? (x * 2 > 9 ? x * 2 - 9 : x * 2) : x;
            }
            if (sum % 10 == 0) return true;
        }
        return false;
    }

    private Res breachReport(User u, Req r) {
        JsonObject part = child(r.body, "data_breaches");
        String acc = str(part, "account_id");
        JsonObject page = parse(unpack(str(part, "hibp_daa")));
        if (acc == null || list(page, "breaches") == null) return err(400, "no breach data");
        Account a = account(u, "data_breaches", acc);
        String email = String.valueOf(str(page, "account"));
        for (JsonElement e : list(page, "breaches")) {
            JsonObject b = e.getAsJsonObject();
            String title = String.valueOf(str(b, "title"));
            if (!a.breaches.add(String.valueOf(str(b, "name")))) continue;
            List<String> classes = new ArrayList<>();
            JsonArray dc = list(b, "data_classes");
            if (dc != null) dc.forEach(x -> classes.add(x.getAsString()));
            a.alerts.add(obj("alert_id", hex(8), "reviewed", false, "opened", false, "message", obj(
                    "time_created", iso(now()), "screen_summary_description", "Found in the " + title + " breach",
                    "alert_screen_title", email + " was in the " + title + " breach",
                    "alert_screen_details_text", "The " + title + " breach of " + str(b, "breach_date")
                            + " exposed: " + String.join(", ", classes) + ".",
                    "alert_screen_button_text", "Change my password",
                    "more_info_text", "Change the password of every account that used this address and password.")));
        }
        a.lastScan = now();
        return json(200, obj("status", "ok", "breaches", a.breaches.size()));
    }

    /** A daily card scan: the card's name, zip and country compared with the stolen-card listing. */
    private Res cardScan(User u, Req r, String acc) {
        JsonObject card = child(r.body, "card_guard_data");
        if (card == null) return err(400, "card_guard_data missing");
        Account a = account(u, "card_guard", acc);
        a.card = card;
        a.lastScan = now();
        for (Map<String, String> c : services.stolenCards) {
            boolean match = c.get("name").trim().equalsIgnoreCase(String.valueOf(str(card, "name")).trim())
                    && c.get("zip").equals(str(card, "zip")) && c.get("country").equalsIgnoreCase(String.valueOf(str(card, "country")));
            boolean known = a.alerts.stream().anyMatch(x -> c.get("id").equals(x.get("record")));
            if (!match || known) continue;
            a.alerts.add(obj("alert_id", hex(8), "record", c.get("id"), "severity", "alert", "scan_time", now(),
                    "dismissed", false, "alert_type", "Card offered for sale",
                    "screen1_first_title", "A card in your name is offered for sale",
                    "screen1_explanation_title", "A stolen-card listing holds a card issued to " + c.get("name")
                            + " at " + c.get("zip") + ", " + c.get("country") + ".",
                    "screen1_header", "Card alert", "screen1_button1", "Call my bank", "screen1_button2", "Dismiss",
                    "country", c.get("country"), "zip_code", c.get("zip"), "bin", c.get("bin"),
                    "expiration_date", c.get("expiration"), "card_price", c.get("price")));
        }
        return json(200, obj("status", "ok"));
    }

    /** Root checks: RootBeer sends "true"/"false", SafetyNet {"attestation_jws"} (payload read, not verified). */
    private boolean jailbreak(Account a, String daa, String data) {
        if (daa.contains("root_beer")) {
            a.checks.put("root", data.trim().equalsIgnoreCase("true"));
        } else {
            String jws = str(parse(data), "attestation_jws");
            String[] parts = jws == null ? new String[0] : jws.split("\\.");
            JsonObject payload = parts.length < 2 ? null
                    : parse(new String(Base64.getUrlDecoder().decode(parts[1].replace("=", "")), StandardCharsets.UTF_8));
            if (payload == null) return false;
            a.checks.put("safetynet", !(bool(payload, "ctsProfileMatch") && bool(payload, "basicIntegrity")));
        }
        deviceEvent(a, a.checks.containsValue(true), "Your device is rooted",
                "Apps can get around Android's protections on a rooted device.", "How to fix it",
                "Your device is not rooted", "No root access was found on this device.");
        return true;
    }

    /** A new status event when the risk changes; events that the change fixes become handled. */
    private static void deviceEvent(Account a, boolean risk, String riskTitle, String riskText, String button,
                                    String okTitle, String okText) {
        if (a.atRisk != null && a.atRisk == risk) return;
        if (!risk) a.events.forEach(e -> e.put("handled", true));
        a.events.add(0, obj("alert_id", a.service + "-" + hex(6), "is_at_risk", risk, "handled", false,
                "opened", false, "time", now(), "message", obj("alert_screen_title", risk ? riskTitle : okTitle,
                        "alert_screen_details_text", risk ? riskText : okText, "alert_screen_button_text", risk ? button : "OK")));
        a.atRisk = risk;
    }

    /** {ssid, is_connected, capabilities}: WPA/RSN/SAE/EAP networks are secure ("0"), open or WEP ones not ("1"). */
    private static boolean wifi(Account a, JsonObject o) {
        if (o == null) return false;
        String ssid = str(o, "ssid"), caps = str(o, "capabilities");
        boolean connected = bool(o, "is_connected") && ssid != null && !ssid.isEmpty();
        String security = !connected || caps == null ? "2"
                : caps.matches(".*(WPA|RSN|SAE|EAP).*") ? "0" : "1";
        a.wifiCurrent = obj("is_connected", connected, "wifi_security", security, "last_updated_at", now(),
                "ssid", ssid, "message", obj("title", !connected ? "Not connected to Wi-Fi"
                                : security.equals("0") ? "Your Wi-Fi is secure" : "Your Wi-Fi is not secure",
                        "description", !connected ? "No Wi-Fi network is connected." : security.equals("0")
                                ? ssid + " encrypts its traffic." : ssid + " does not encrypt its traffic (" + caps + ")."));
        a.wifiSamples++;
        if (connected) {
            Object[] n = a.networks.computeIfAbsent(ssid, k -> new Object[]{security, 0L, 0});
            n[0] = security;
            n[1] = now();
            n[2] = (Integer) n[2] + 1;
        }
        return true;
    }

    /** {harmful_apps, all_apps}: the harmful ones as alerts, the other launcher apps as secure. */
    private static boolean pha(Account a, JsonObject o) {
        JsonArray harmful = list(o, "harmful_apps"), all = list(o, "all_apps");
        if (harmful == null || all == null) return false;
        Set<String> bad = new HashSet<>();
        List<Object> h = new ArrayList<>(), s = new ArrayList<>();
        for (JsonElement e : harmful) {
            JsonObject app = e.getAsJsonObject();
            String pkg = str(app, "package_name"), name = str(app, "app_name");
            bad.add(pkg);
            h.add(obj("name", name == null || name.isEmpty() ? pkg : name, "package_name", pkg,
                    "install_time_milli", num(app, "install_time_milli"), "is_installed", true,
                    "message", obj("description", harmCategory((int) num(app, "harmful_category")))));
        }
        for (JsonElement e : all) {
            JsonObject app = e.getAsJsonObject();
            String pkg = str(app, "package_name");
            if (bad.add(pkg)) {
                s.add(obj("name", str(app, "app_name"), "package_name", pkg,
                        "install_time_milli", num(app, "install_time_milli"), "is_installed", true));
            }
        }
        a.harmful = h;
        a.secure = s;
        return true;
    }

    private static String harmCategory(int c) {
        String[] names = {"Potentially harmful app", "Ransomware", "Phishing", "Trojan", "Uncommon app", "Fraudware",
                "Toll fraud", "WAP fraud", "Call fraud", "Backdoor", "Spyware", "Malware", "Harmful site",
                "Windows malware", "Hostile downloader", "Non-Android threat", "Rooting app", "Privilege escalation",
                "Tracking", "Spam", "Denial of service", "Data collection"};
        return (c > 0 && c < names.length ? names[c] : names[0]) + " reported by Google Play Protect.";
    }

    // ---- summaries ----

    private Map<String, Object> summary(User u, Account a) {
        switch (a.service) {
            case "data_breaches":
                long breached = accounts(u).values().stream()
                        .filter(x -> x.service.equals("data_breaches") && !x.breaches.isEmpty()).count();
                return obj("total_breached_accounts", breached, "alerts", a.alerts);
            case "device_lock":
            case "jailbreak_monitor":
                return obj("events", a.events);
            case "wifi":
                List<Object> nets = new ArrayList<>();
                a.networks.forEach((ssid, n) -> nets.add(obj("ssid", ssid, "wifi_security", n[0],
                        "is_connected", a.wifiCurrent != null && ssid.equals(a.wifiCurrent.get("ssid"))
                                && Boolean.TRUE.equals(a.wifiCurrent.get("is_connected")),
                        "last_connected_at", n[1], "usage_weight", (Integer) n[2] / (float) a.wifiSamples)));
                return obj("current_status", a.wifiCurrent, "networks", nets);
            case "pha":
                return obj("harmful_apps", a.harmful, "secure_apps", a.secure);
            case "card_guard":
                return cardSummary(a);
            default:
                return serviceSummary(u, a);
        }
    }

    private Map<String, Object> serviceSummary(User u, Account a) {
        Map<String, Object> s = obj("alerts", a.alerts, "session_count_total", a.sessions == null ? 0 : a.sessions.size(),
                "third_party_apps", a.apps, "recovery", a.recovery == null ? null : obj("activated", a.recovery));
        if (a.sessions == null) return s;
        s.put("frequent_locations", byCount(a.locations).stream().map(l -> obj("id", l)).collect(Collectors.toList()));
        s.put("frequent_devices", byCount(a.deviceCounts).stream().map(a.devices::get).collect(Collectors.toList()));
        JsonObject last = null;
        for (JsonElement e : a.sessions) {
            if (last == null || num(e.getAsJsonObject(), "last_active") > num(last, "last_active")) last = e.getAsJsonObject();
        }
        if (last != null) {
            String ip = str(last, "ip"), ua = str(last, "user_agent");
            Map<String, String> dev = device(ua);
            Matcher v = Pattern.compile(dev.get("app") + "/([0-9.]+)").matcher(ua == null ? "" : ua);
            s.put("last_activity", obj("time", iso(num(last, "last_active")), "location", location(u, ip), "ip", ip,
                    "isp", isp(ip), "browser", dev.get("app"), "browserVersion", v.find() ? v.group(1) : "unknown",
                    "platform", dev.get("os"), "device_category", dev.get("category"), "activity_type", "session"));
        }
        return s;
    }

    private Map<String, Object> cardSummary(Account a) {
        String zip = str(a.card, "zip"), country = str(a.card, "country");
        long nearby = services.stolenCards.stream()
                .filter(c -> c.get("zip").equals(zip) && c.get("country").equalsIgnoreCase(String.valueOf(country))).count();
        return obj("last_scan_time", a.lastScan, "total_card_count", (long) services.stolenCards.size(),
                "nearby_card_count", nearby, "alerts", a.alerts);
    }

    private static List<String> byCount(Map<String, Integer> counts) {
        return counts.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .map(Map.Entry::getKey).collect(Collectors.toList());
    }

    // ---- alert handling ----

    private Res handle(User u, String alertId, String how, boolean similar, int okCode) {
        for (Account a : accounts(u).values()) {
            for (Map<String, Object> alert : a.alerts) {
                if (!alertId.equals(alert.get("id")) && !alertId.equals(alert.get("alert_id"))) continue;
                switch (how == null ? "" : how) {
                    case "dismiss":
                        for (Map<String, Object> x : a.alerts) {
                            if (x == alert || similar && Objects.equals(field(x, "alert_type"), field(alert, "alert_type"))
                                    && Objects.equals(field(x, "screen1_cause_value"), field(alert, "screen1_cause_value"))) {
                                x.put("dismissed", true);
                            }
                        }
                        break;
                    case "change_password":
                        a.alerts.stream().filter(x -> !String.valueOf(field(x, "alert_type")).startsWith("third_party_app"))
                                .forEach(x -> x.put("handled", true));
                        break;
                    case "kill_sessions":
                        alert.put("handled", true);
                        break;
                    default:
                        return err(400, "unknown handle_type " + how);
                }
                return json(okCode, obj("alert_id", alertId, "handle_type", how));
            }
        }
        return err(404, "unknown alert " + alertId);
    }

    @SuppressWarnings("unchecked")
    private static Object field(Map<String, Object> alert, String key) {
        Object m = alert.containsKey("message") ? alert.get("message") : alert.get("trainingAlertMessage");
        return m instanceof Map ? ((Map<String, Object>) m).get(key) : null;
    }

    // ---- profile insights: one question per location or device first seen on an account ----

    private List<Map<String, Object>> notes(User u) {
        return notes.computeIfAbsent(u.id, k -> new ArrayList<>());
    }

    private Map<String, Object> note(User u, String id) {
        return notes(u).stream().filter(n -> id.equals(n.get("notification_id"))).findFirst().orElse(null);
    }

    private void addNote(User u, Account a, String kind, String value, boolean suspicious) {
        boolean loc = kind.equals("location");
        String where = a.service + (a.accountName == null ? "" : " (" + a.accountName + ")");
        Map<String, Object> c = obj("notification_msg_type", "location_device_notification_msg",
                "notification_type", kind, "sub_type", (suspicious ? "new_" : "first_") + kind,
                "monitor_name", a.service, "account_id", a.id, "found_suspicious", suspicious,
                "notification_bar_message", (loc ? "New place on " : "New device on ") + where,
                "more_info_screen_text", "Telling us which places and devices are yours makes alerts more precise.",
                "first_screen_first_title_text", loc ? "Where is this?" : "Is this your device?",
                "first_screen_first_details_text", value,
                "first_screen_second_title_text", "Seen on " + where,
                "first_screen_explanation_text", (loc ? "Your account was used from " : "Your account was used on ") + value + ".",
                "first_screen_positive_button_text", loc ? "Label it" : "Yes, it's mine",
                "first_screen_negative_button_text", loc ? "Not now" : "No",
                "choosed_option_screen_explanation_text", "Thanks, we noted it.",
                "choosed_option_screen_details_text", value, "choosed_option_screen_button_text", "Done",
                "updated_profile_screen_title", "Profile updated",
                "updated_profile_screen_details_text", value + " is now part of your profile.",
                "updated_profile_screen_button_text", "OK");
        if (loc) {
            c.putAll(obj("label_location_screen_title", "Label this place",
                    "label_location_screen_explanation_text", value,
                    "label_location_screen_first_option", "Home", "label_location_screen_first_option_value", "1",
                    "label_location_screen_second_option", "Work", "label_location_screen_second_option_value", "2",
                    "label_location_screen_third_option", "Other", "label_location_screen_third_option_value", "3"));
        }
        notes(u).add(obj("notification_id", "n" + hex(6), "key", a.service + "/" + a.id, "content", c));
    }

    /** A generic insight (ProfileInsightsGenericNotificationData) whose button leads to the type's screen. */
    private void addGenericNote(User u, Account a, String type, String subType, String content, String title, String details,
                                String button) {
        notes(u).add(obj("notification_id", "n" + hex(6), "key", a.service + "/" + a.id, "content", obj(
                "notification_msg_type", "generic_notification_msg", "notification_type", type, "sub_type", subType,
                "monitor_name", a.service, "account_id", a.id, "found_suspicious", true, "link_to_content", content,
                "notification_bar_message", title, "title_text", title, "title_text_color", "#202020",
                "details_text", details, "details_text_color", "#505050", "first_button_text", button,
                "first_button_text_color", "#FFFFFF", "first_button_background", "#2E7D32", "first_button_shadow", "#1B5E20",
                "second_button_text", "Why this matters", "second_button_text_color", "#2E7D32",
                "more_info_screen_text", "Fixing it makes the account harder to take over.")));
    }

    // ---- what an IP address and a user agent tell (no geo-IP data: network blocks stand for places) ----

    private static String location(User u, String ip) {
        String known = u.ipLocations.get(ip);
        if (known != null) return known;
        String[] p = ip.split("\\.");
        if (ip.startsWith("127.") || ip.equals("::1") || ip.equals("0:0:0:0:0:0:0:1")) return "This computer";
        if (p.length != 4) return "IPv6 network " + String.join(":", List.of(ip.split(":")).subList(0, Math.min(2, ip.split(":").length)));
        return (isPrivate(p) ? "Local network " : "Network ") + p[0] + "." + p[1] + ".0.0/16";
    }

    private static String isp(String ip) {
        String[] p = ip.split("\\.");
        if (ip.startsWith("127.") || ip.contains(":") && ip.endsWith(":1") && !ip.contains(".")) return "Loopback";
        if (p.length != 4) return "IPv6 provider " + ip.split(":")[0];
        return isPrivate(p) ? "Private network" : "Provider of " + p[0] + ".0.0.0/8";
    }

    private static boolean isPrivate(String[] p) {
        int b = p[1].matches("\\d+") ? Integer.parseInt(p[1]) : -1;
        return p[0].equals("10") || p[0].equals("192") && b == 168 || p[0].equals("172") && b >= 16 && b <= 31;
    }

    private static Map<String, String> device(String ua) {
        String s = ua == null ? "" : ua;
        String os = s.contains("Android") ? "Android" : s.matches(".*(iPhone|iPad).*") ? "iOS"
                : s.contains("Windows") ? "Windows" : s.contains("CrOS") ? "Chrome OS"
                : s.contains("Mac OS X") ? "macOS" : s.contains("Linux") ? "Linux" : "unknown";
        String category = s.matches(".*(iPad|Tablet).*") ? "tablet" : s.matches(".*(Mobile|iPhone|Android).*") ? "phone"
                : os.equals("unknown") ? "unknown" : "computer";
        String app = s.contains("Edg/") ? "Edge" : s.contains("OPR/") ? "OPR" : s.contains("Chrome/") ? "Chrome"
                : s.contains("Firefox/") ? "Firefox" : s.contains("Safari/") ? "Safari"
                : s.isEmpty() ? "unknown" : s.split("[/ ]")[0];
        Matcher m = Pattern.compile("Android [^;)]*; ([^;)]+?)(?: Build/[^;)]*)?\\)").matcher(s);
        String hw = m.find() ? m.group(1) : s.contains("iPhone") ? "iPhone" : s.contains("iPad") ? "iPad" : "unknown";
        Map<String, String> d = new LinkedHashMap<>();
        d.put("os", os);
        d.put("category", category);
        d.put("app", app);
        d.put("hw", hw);
        return d;
    }

    private static String describe(Map<String, String> d) {
        return (d.get("os").equals("unknown") ? "" : d.get("os") + " ") + d.get("category")
                + (d.get("hw").equals("unknown") ? "" : " (" + d.get("hw") + ")")
                + (d.get("app").equals("unknown") ? "" : " using " + d.get("app"));
    }
}
