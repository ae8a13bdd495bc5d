// A stand-in for the app's own server, written from the app's callers: here, the small copies of
// the monitored services' own pages (sign-in, OAuth authorization, sessions, password, connected
// apps, recovery setting, mail) and the signed monitoring configuration whose entries point the
// app's login, DAA, kill-sessions and manage-apps/content/settings code at them.
package com.quataza.stubserver;

import static com.quataza.stubserver.StubServer.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.stream.Collectors;

/** Outside services as seen by the monitors: a tiny web account per service and user name. */
final class Services {
    static final List<String> OSP = List.of("facebook", "google", "dropbox", "twitter", "yahoo", "evernote",
            "instagram", "linkedin", "microsoft", "slack");
    /** The one service whose login configuration enables OAuth. */
    static final String OAUTH = "microsoft";
    static final String UA = "Mozilla/5.0 (Linux; Android 9; QuataZa Monitor) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/74.0.3729.157 Mobile Safari/537.36";

    /** A signed-in browser session on one service account. */
    static final class Session {
        final String token = hex(16), id = hex(6), service, user, ip, userAgent;
        final long created = now();
        long lastActive = created;
        boolean alive = true;

        Session(String service, String user, String ip, String userAgent) {
            this.service = service;
            this.user = user;
            this.ip = ip;
            this.userAgent = userAgent == null ? "unknown" : userAgent;
        }
    }

    static final class Account {
        String password, recovery;
        final List<Session> sessions = new ArrayList<>();
        final List<Map<String, Object>> apps = new ArrayList<>(), messages = new ArrayList<>();
    }

    final String configString, configRevision;
    private final String base;
    private final Map<String, String> codes = new HashMap<>(); // OAuth code -> "service/user"
    private final Map<String, Account> accounts = new HashMap<>(); // "service/user" -> account
    private final Map<String, Session> sessions = new HashMap<>(); // cookie token -> session
    private final Map<String, List<Map<String, Object>>> breaches = new HashMap<>(); // email -> breaches
    final List<Map<String, String>> stolenCards = new ArrayList<>();

    Services(String base) {
        this.base = base;
        List<Object> entries = new ArrayList<>();
        for (String s : OSP) {
            String page = base + "/pages/" + s, authorize = page + "/oauth/authorize?client_id=quataza&response_type=code";
            boolean oauth = s.equals(OAUTH);
            entries.add(obj(
                    "http_web_view_login_config", obj("service_name", s, "url_format", oauth
                                    ? authorize + "&redirect_uri=" + enc(page + "/oauth/callback") : page + "/login",
                            "user_agent", UA, "javascript_config", "javascript:" + oneLine(LOGIN_JS),
                            "oauth_url", oauth ? authorize + "&login_hint=$$email$$&redirect_uri=" + enc("safenest://oauth2finish") : "",
                            "oauth_enabled", oauth),
                    "monitor_silent_login_config", obj("service_name", s, "url_format", page + "/login",
                            "user_agent", UA, "login_url", "javascript:" + oneLine(SILENT_LOGIN_JS),
                            "javascript_config", "javascript:" + oneLine(SILENT_LOGIN_JS)),
                    "http_client_daa_config", List.of(obj("name", s + "_sessions_daa", "service_name", s,
                            "monitor_name", s, "user_agent", UA, "connect_type", "http", "url", page + "/api/sessions",
                            "monitor_interval", 600_000L, "javascript_config", RHINO_LIB
                                    + "LDDelegate.getRequest('" + page + "/api/sessions', [], function (r) { ldDone(r, true); });\n"),
                            obj("name", s + "_account_daa", "service_name", s, "monitor_name", s, "user_agent", UA,
                                    "connect_type", "http", "url", page + "/api/account", "monitor_interval", 600_000L,
                                    "javascript_config", RHINO_LIB + "LDDelegate.getRequest('" + page
                                            + "/api/account', [], function (r) { ldDone(r, true); });\n")),
                    "monitor_kill_sessions_config", obj("name", s + "_kill_sessions", "service_name", s,
                            "user_agent", UA, "use_clean_session", false, "connect_type", "http",
                            "url_format", page + "/api/sessions/kill_others", "javascript_config", RHINO_LIB
                                    + "LDDelegate.postRequest('" + page + "/api/sessions/kill_others', [], '{}', "
                                    + "'application/json', function (r) { ldDone(r, false); });\n"),
                    "monitor_change_password_config", obj("service_name", s, "url_format", page + "/password",
                            "user_agent", UA, "javascript_config", "javascript:" + oneLine(CHANGE_PASSWORD_JS),
                            "use_clean_session", false),
                    "monitor_manage_third_party_config", obj("service_name", s, "url_format", page + "/apps",
                            "user_agent", UA, "javascript_config", "javascript:" + oneLine(APPS_JS), "manage_url", page + "/apps"),
                    "monitor_manage_content_config", List.of(obj("service_name", s, "url", page + "/content/$$content_id$$",
                            "user_agent", UA, "javascript_config", "javascript:" + oneLine(SHOW_JS), "use_clean_session", false)),
                    "monitor_manage_settings_config", List.of(obj("service_name", s, "settings_type", "recovery",
                            "url", page + "/settings/recovery", "user_agent", UA,
                            "javascript_config", "javascript:" + oneLine(SHOW_JS), "use_clean_session", false))));
        }
        entries.add(obj("http_client_daa_config", List.of(obj("name", "data_breaches_daa",
                "service_name", "data_breaches", "monitor_name", "data_breaches", "user_agent", UA,
                "connect_type", "http", "url", base + "/pages/data_breaches/api/breachedaccount",
                "monitor_interval", DAY, "javascript_config", RHINO_LIB
                        + "var ldCreds = JSON.parse(String(LDDelegate.getCredentials()));\n"
                        + "LDDelegate.getRequest('" + base + "/pages/data_breaches/api/breachedaccount/' + "
                        + "encodeURIComponent(ldCreds.email || ''), [], function (r) { ldDone(r, true); });\n"))));
        configString = GSON.toJson(entries);
        configRevision = sha256(configString).substring(0, 16);
    }

    void addBreach(String email, String name, String date, String... dataClasses) {
        breaches.computeIfAbsent(email.trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(obj("name", name, "title", name, "breach_date", date, "data_classes", List.of(dataClasses)));
    }

    void addStolenCard(String name, String zip, String country, String bin, String expiration, String price) {
        Map<String, String> card = new HashMap<>();
        card.put("id", hex(6));
        card.put("name", name);
        card.put("zip", zip);
        card.put("country", country);
        card.put("bin", bin);
        card.put("expiration", expiration);
        card.put("price", price);
        stolenCards.add(card);
    }

    Res route(Req r) {
        if (r.is("GET", "pages/data_breaches/api/breachedaccount/*")) {
            String email = r.seg[4].trim().toLowerCase(Locale.ROOT);
            return json(200, obj("ld_page", "breaches", "account", email,
                    "breaches", breaches.getOrDefault(email, List.of())));
        }
        if (r.seg.length < 3 || !OSP.contains(r.seg[1])) return err(404, "no such page");
        String svc = r.seg[1], home = "/pages/" + svc;
        Session cur = sessions.get(r.cookies.get("ld_" + svc));
        if (cur != null && !cur.alive) cur = null;
        Account acc = cur == null ? null : accounts.get(svc + "/" + cur.user);
        String path = String.join("/", List.of(r.seg).subList(2, r.seg.length));
        if (cur != null && !path.startsWith("api/")) cur.lastActive = now();
        if (cur == null && !path.startsWith("api/") && !Set.of("login", "oauth/authorize", "oauth/callback").contains(path)) {
            return redirect(home + "/login?next=" + enc(here(r)));
        }
        if (r.is("POST", "pages/*/apps/*/remove")) {
            acc.apps.removeIf(a -> a.get("id").equals(r.seg[3]));
            return redirect(home + "/apps");
        }
        if (r.is("GET", "pages/*/content/*") || r.is("POST", "pages/*/content/*/delete")) {
            Map<String, Object> m = acc.messages.stream().filter(x -> x.get("id").equals(r.seg[3])).findFirst().orElse(null);
            if (m == null) return page(svc, "content_gone", "<h1>This message is no longer in your mailbox</h1>");
            if (r.method.equals("POST")) {
                acc.messages.remove(m);
                return redirect(home + "/content/" + r.seg[3]);
            }
            return page(svc, "content", "<h1>" + esc((String) m.get("subject")) + "</h1><p>From " + esc((String) m.get("from"))
                    + "</p><pre>" + esc((String) m.get("text")) + "</pre><form method=\"post\" action=\"" + home + "/content/"
                    + r.seg[3] + "/delete\"><button type=\"submit\">Delete this message</button></form>");
        }
        switch (r.method + " " + path) {
            case "GET login":
                return loginPage(svc, r.query.containsKey("error") ? "login_failed" : "login", r.query.get("next"));
            case "POST login":
                return login(r, svc);
            case "GET oauth/authorize":
            case "POST oauth/authorize":
                return authorize(r, svc, cur);
            case "GET oauth/callback":
                return page(svc, "oauth_callback", r.query.containsKey("code") ? "<h1>Access allowed</h1>" : "<h1>Access refused</h1>");
            case "GET home":
                return page(svc, "logged_in", "<h1>Signed in as " + esc(cur.user) + "</h1>");
            case "GET password":
                if (r.query.containsKey("done")) return page(svc, "password_changed", "<h1>Password changed</h1>");
                return passwordPage(svc, false);
            case "POST password":
                String old = r.form.get("current"), neu = r.form.get("new");
                if (!acc.password.equals(old) || neu == null || neu.isEmpty()) return passwordPage(svc, true);
                acc.password = neu;
                killOthers(acc, cur);
                return redirect(home + "/password?done=1");
            case "GET apps":
                StringBuilder apps = new StringBuilder("<h1>Apps connected to " + esc(cur.user) + "</h1><ul id=\"ld-apps\">");
                for (Map<String, Object> a : acc.apps) {
                    apps.append("<li>").append(esc((String) a.get("name"))).append(" (").append(esc(String.join(", ", (List<String>) a.get("permissions"))))
                            .append(")<form method=\"post\" action=\"").append(home).append("/apps/").append(a.get("id"))
                            .append("/remove\"><button type=\"submit\">Remove</button></form></li>");
                }
                return page(svc, "apps", apps + "</ul><form method=\"post\" action=\"" + home + "/apps\"><p><label>App <input name=\"name\"></label>"
                        + "</p><p><label>Permissions <input name=\"permissions\"></label></p><p><button type=\"submit\">Connect</button></p></form>");
            case "POST apps":
                String name = r.form.get("name"), perms = r.form.getOrDefault("permissions", "");
                if (name == null || name.isBlank()) return redirect(home + "/apps");
                acc.apps.add(obj("id", hex(6), "name", name.trim(), "added", now(), "permissions",
                        Arrays.stream(perms.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList())));
                return redirect(home + "/apps");
            case "GET settings/recovery":
                return page(svc, "recovery_form", "<h1>Account recovery</h1><p>" + (acc.recovery == null ? "No recovery e-mail is set."
                        : "Recovery e-mail: " + esc(acc.recovery)) + "</p><form method=\"post\" action=\"" + home + "/settings/recovery\">"
                        + "<p><label>Recovery e-mail <input name=\"email\" type=\"email\"></label></p><p><button type=\"submit\">Save</button></p></form>");
            case "POST settings/recovery":
                String email = r.form.get("email");
                acc.recovery = email == null || email.isBlank() ? null : email.trim();
                return redirect(home + "/settings/recovery");
            case "POST mail":
                Account to = accounts.get(svc + "/" + r.form.get("to"));
                if (to == null) return err(404, "no such user");
                to.messages.add(obj("id", hex(6), "from", cur.user, "subject", r.form.getOrDefault("subject", ""),
                        "text", r.form.getOrDefault("text", ""), "time", now()));
                return redirect(home + "/home");
            case "GET api/sessions":
                if (cur == null) return notLoggedIn();
                List<Object> list = new ArrayList<>();
                for (Session s : acc.sessions) {
                    if (s.alive) list.add(obj("id", s.id, "created", s.created, "last_active", s.lastActive,
                            "ip", s.ip, "user_agent", s.userAgent, "current", s == cur));
                }
                return json(200, obj("ld_page", "sessions", "service", svc, "account", cur.user, "sessions", list));
            case "GET api/account":
                if (cur == null) return notLoggedIn();
                return json(200, obj("ld_page", "account", "service", svc, "account", cur.user, "apps", acc.apps,
                        "recovery", obj("email_set", acc.recovery != null), "messages", acc.messages));
            case "POST api/sessions/kill_others":
                if (cur == null) return notLoggedIn();
                return json(200, obj("ld_page", "killed", "killed", killOthers(acc, cur)));
            default:
                return err(404, "no such page");
        }
    }

    /** The consent page: Allow gives the redirect a one-time code for this account, Deny an error. */
    private Res authorize(Req r, String svc, Session cur) {
        Map<String, String> p = r.method.equals("GET") ? r.query : r.form;
        String back = p.get("redirect_uri"), state = p.get("state"), home = "/pages/" + svc;
        if (!svc.equals(OAUTH) || !List.of(base + home + "/oauth/callback", "safenest://oauth2finish").contains(back)) {
            return err(400, "unknown client or redirect_uri");
        }
        if (cur == null) return redirect(home + "/login?next=" + enc(here(r)));
        if (r.method.equals("GET")) {
            return page(svc, "oauth_consent", "<h1>Let QuataZa watch the sign-ins of " + esc(cur.user) + "?</h1>"
                    + "<form method=\"post\" action=\"" + home + "/oauth/authorize\"><input type=\"hidden\" name=\"redirect_uri\" value=\""
                    + esc(back) + "\">" + (state == null ? "" : "<input type=\"hidden\" name=\"state\" value=\"" + esc(state) + "\">")
                    + "<button name=\"decision\" value=\"allow\">Allow</button> <button name=\"decision\" value=\"deny\">Deny</button></form>");
        }
        String answer = "error=access_denied";
        if ("allow".equals(p.get("decision"))) {
            String code = hex(12);
            codes.put(code, svc + "/" + cur.user);
            answer = "code=" + code;
        }
        return redirect(back + (back.contains("?") ? "&" : "?") + answer + (state == null ? "" : "&state=" + enc(state)));
    }

    /** Takes a code the authorize page gave for this service (once): the account's user name, or null. */
    String exchange(String svc, String code) {
        String grant = code == null ? null : codes.remove(code);
        return grant != null && grant.startsWith(svc + "/") ? grant.substring(svc.length() + 1) : null;
    }

    /** The request's own path and query, as a sign-in's "next". */
    private static String here(Req r) {
        StringBuilder q = new StringBuilder();
        r.query.forEach((k, v) -> q.append(q.length() == 0 ? "?" : "&").append(enc(k)).append('=').append(enc(v)));
        return "/" + String.join("/", r.seg) + q;
    }

    /** The first sign-in with a user name registers it; later ones must give the same password. */
    private Res login(Req r, String svc) {
        String user = r.form.get("user"), pass = r.form.get("pass"), team = r.form.get("team");
        String next = r.form.get("next"), home = "/pages/" + svc;
        next = next != null && next.startsWith(home + "/") ? next : null;
        if (user == null || user.isBlank() || pass == null || pass.isEmpty()) {
            return redirect(home + "/login?error=1" + (next == null ? "" : "&next=" + enc(next)));
        }
        String key = (team != null && !team.isBlank() ? team.trim() + "/" : "") + user.trim();
        Account acc = accounts.computeIfAbsent(svc + "/" + key, k -> new Account());
        if (acc.password == null) acc.password = pass;
        if (!acc.password.equals(pass)) {
            return redirect(home + "/login?error=1" + (next == null ? "" : "&next=" + enc(next)));
        }
        Session s = new Session(svc, key, r.ip, r.userAgent);
        acc.sessions.add(s);
        sessions.put(s.token, s);
        Res res = redirect(next != null ? next : home + "/home");
        res.headers.put("Set-Cookie", "ld_" + svc + "=" + s.token + "; Path=/");
        return res;
    }

    private static int killOthers(Account acc, Session keep) {
        int n = 0;
        for (Session s : acc.sessions) {
            if (s != keep && s.alive) {
                s.alive = false;
                n++;
            }
        }
        return n;
    }

    private static Res notLoggedIn() {
        return json(401, obj("ld_page", "error", "error", "not_logged_in"));
    }

    private static Res loginPage(String svc, String state, String next) {
        return page(svc, state, "<h1>Sign in to " + svc + "</h1>"
                + (state.equals("login_failed") ? "<p>Wrong user name or password.</p>" : "")
                + "<form id=\"ld-login\" method=\"post\" action=\"/pages/" + svc + "/login\">"
                + (next == null ? "" : "<input type=\"hidden\" name=\"next\" value=\"" + esc(next) + "\">")
                + (svc.equals("slack") ? "<p><label>Workspace <input name=\"team\"></label></p>" : "")
                + "<p><label>User name <input name=\"user\" autocomplete=\"username\"></label></p>"
                + "<p><label>Password <input name=\"pass\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>");
    }

    private static Res passwordPage(String svc, boolean failed) {
        return page(svc, "password_form", "<h1>Change password</h1>"
                + (failed ? "<p>The current password is wrong or the new one is empty.</p>" : "")
                + "<form id=\"ld-password\" method=\"post\" action=\"/pages/" + svc + "/password\">"
                + "<p><label>Current password <input name=\"current\" type=\"password\"></label></p>"
                + "<p><label>New password <input name=\"new\" type=\"password\"></label></p>"
                + "<p><button type=\"submit\">Change</button></p></form>");
    }

    private static Res page(String svc, String state, String inner) {
        return new Res(200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + svc + "</title></head>"
                + "<body data-ld-state=\"" + state + "\">" + inner + "</body></html>");
    }

    static Res redirect(String to) {
        Res r = new Res(303, "text/plain; charset=utf-8", "");
        r.headers.put("Location", to);
        return r;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String oneLine(String js) {
        return js.replaceAll("\\s*\n\\s*", " ").trim();
    }

    // ---- scripts. The WebView ones run as javascript: URLs after each page load (no '%' allowed);
    // the Rhino ones run with the app's LDDelegate bound as "LDDelegate". ----

    /** Visible sign-in (logicmanager.login.WebLoginController's HTMLOUT bridge). */
    private static final String LOGIN_JS = """
            (function () { var b = document.body, s = b ? b.getAttribute('data-ld-state') : '';
              if (s === 'logged_in') { HTMLOUT.extractCookies(location.href, location.hostname);
                HTMLOUT.finishedWithSuccess(); return; }
              if (s === 'oauth_callback') { if (location.search.indexOf('code=') < 0) { HTMLOUT.finishedWithError(); return; }
                HTMLOUT.reportOAuthCallbackUrl(location.href); HTMLOUT.extractCookies(location.href, location.hostname);
                HTMLOUT.finishedWithSuccess(); return; }
              var f = document.getElementById('ld-login');
              if (f && !f.getAttribute('data-ld-hooked')) { f.setAttribute('data-ld-hooked', '1');
                f.addEventListener('submit', function () { var t = f.elements.team;
                  if (t) { HTMLOUT.processSlackCredentials(f.elements.user.value, f.elements.pass.value, t.value); }
                  else { HTMLOUT.processCredentials(f.elements.user.value, f.elements.pass.value); } }); }
              HTMLOUT.readyToShowWebview(); })()
            """;

    /** Manage connected apps (ui OspAlertFragment, which gives the page no bridge): brings the list into view. */
    private static final String APPS_JS = """
            (function () { var l = document.getElementById('ld-apps'); if (l) { l.scrollIntoView(); } })()
            """;

    /** Manage content and settings (logicmanager.content and .settings HTMLOUT bridges): shows the loaded page. */
    private static final String SHOW_JS = """
            (function () { HTMLOUT.readyToShowWebview(); })()
            """;

    /** Hidden re-login (logicmanager.silentlogin.SilentLoginSession's HTMLOUT bridge). */
    private static final String SILENT_LOGIN_JS = """
            (function () { var b = document.body, s = b ? b.getAttribute('data-ld-state') : '';
              if (s === 'logged_in') { HTMLOUT.extractCookies(location.href, location.hostname);
                HTMLOUT.finishedWithSuccess(); return; }
              var f = document.getElementById('ld-login');
              if (!f || HTMLOUT.getSubmitButtonCounter() > 0) { HTMLOUT.finishedWithError(); return; }
              var c = JSON.parse(HTMLOUT.getMonitorCredentials());
              f.elements.user.value = c.user_name || ''; f.elements.pass.value = c.password || '';
              if (f.elements.team) { f.elements.team.value = c.team_name || ''; }
              HTMLOUT.submitButtonCounter(); f.submit(); })()
            """;

    /** Change password (logicmanager.weblogin.WebLoginSessionImpl's HTMLOUT bridge). */
    private static final String CHANGE_PASSWORD_JS = """
            (function () { var b = document.body, s = b ? b.getAttribute('data-ld-state') : '';
              if (s === 'password_changed') { HTMLOUT.extractCookies(location.href, location.hostname);
                HTMLOUT.updatePasswordChangeDetection(); }
              var f = document.getElementById('ld-login');
              if (f && !f.elements.user.value) { var c = JSON.parse(HTMLOUT.getMonitorCredentials());
                f.elements.user.value = c.user_name || '';
                if (f.elements.team) { f.elements.team.value = c.team_name || ''; } }
              HTMLOUT.readyToShowWebview(); })()
            """;

    /**
     * Shared by the Rhino scripts: finds the page object (marked "ld_page") in whatever JSON the
     * DAA HTTP client wraps the response in, then reports through LDDelegate.
     */
    private static final String RHINO_LIB = """
            function ldFind(v, d) {
              if (d > 4 || v === null || v === undefined) { return null; }
              if (typeof v === 'string') {
                if (v.indexOf('ld_page') < 0) { return null; }
                try { return ldFind(JSON.parse(v), d + 1); } catch (e) { return null; }
              }
              if (typeof v !== 'object') { return null; }
              if (v.ld_page) { return v; }
              for (var k in v) { var f = ldFind(v[k], d + 1); if (f) { return f; } }
              return null;
            }
            function ldDone(r, send) {
              var p = ldFind(String(r), 0);
              if (p === null) { LDDelegate.setStatus(true, false); }
              else if (p.ld_page === 'error') { LDDelegate.setStatus(true, p.error === 'not_logged_in'); }
              else { if (send) { LDDelegate.sendActivites(JSON.stringify(p)); } LDDelegate.setStatus(false, false); }
              LDDelegate.finishedLogic();
            }
            """;
}
