// A stand-in for the app's own server, written from the app's callers: here, the small copies of
// the monitored services' own pages (sign-in, sessions, password) and the signed monitoring
// configuration whose entries point the app's login, DAA and kill-sessions code at them.
package com.quataza.stubserver;

import static com.quataza.stubserver.StubServer.*;

import java.util.*;

/** Outside services as seen by the monitors: a tiny web account per service and user name. */
final class Services {
    static final List<String> OSP = List.of("facebook", "google", "dropbox", "twitter", "yahoo", "evernote",
            "instagram", "linkedin", "microsoft", "slack");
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
        String password;
        final List<Session> sessions = new ArrayList<>();
    }

    final String configString, configRevision;
    private final Map<String, Account> accounts = new HashMap<>(); // "service/user" -> account
    private final Map<String, Session> sessions = new HashMap<>(); // cookie token -> session
    private final Map<String, List<Map<String, Object>>> breaches = new HashMap<>(); // email -> breaches
    final List<Map<String, String>> stolenCards = new ArrayList<>();

    Services(String base) {
        List<Object> entries = new ArrayList<>();
        for (String s : OSP) {
            String page = base + "/pages/" + s;
            entries.add(obj(
                    "http_web_view_login_config", obj("service_name", s, "url_format", page + "/login",
                            "user_agent", UA, "javascript_config", "javascript:" + oneLine(LOGIN_JS),
                            "oauth_url", "", "oauth_enabled", false),
                    "monitor_silent_login_config", obj("service_name", s, "url_format", page + "/login",
                            "user_agent", UA, "login_url", "javascript:" + oneLine(SILENT_LOGIN_JS),
                            "javascript_config", "javascript:" + oneLine(SILENT_LOGIN_JS)),
                    "http_client_daa_config", List.of(obj("name", s + "_sessions_daa", "service_name", s,
                            "monitor_name", s, "user_agent", UA, "connect_type", "http", "url", page + "/api/sessions",
                            "monitor_interval", 600_000L, "javascript_config", RHINO_LIB
                                    + "LDDelegate.getRequest('" + page + "/api/sessions', [], function (r) { ldDone(r, true); });\n")),
                    "monitor_kill_sessions_config", obj("name", s + "_kill_sessions", "service_name", s,
                            "user_agent", UA, "use_clean_session", false, "connect_type", "http",
                            "url_format", page + "/api/sessions/kill_others", "javascript_config", RHINO_LIB
                                    + "LDDelegate.postRequest('" + page + "/api/sessions/kill_others', [], '{}', "
                                    + "'application/json', function (r) { ldDone(r, false); });\n"),
                    "monitor_change_password_config", obj("service_name", s, "url_format", page + "/password",
                            "user_agent", UA, "javascript_config", "javascript:" + oneLine(CHANGE_PASSWORD_JS),
                            "use_clean_session", false)));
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
        switch (r.method + " " + String.join("/", List.of(r.seg).subList(2, r.seg.length))) {
            case "GET login":
                return loginPage(svc, r.query.containsKey("error") ? "login_failed" : "login", r.query.get("next"));
            case "POST login":
                return login(r, svc);
            case "GET home":
                if (cur == null) return redirect(home + "/login");
                cur.lastActive = now();
                return page(svc, "logged_in", "<h1>Signed in as " + esc(cur.user) + "</h1>");
            case "GET password":
                if (cur == null) return redirect(home + "/login?next=" + home + "/password");
                cur.lastActive = now();
                if (r.query.containsKey("done")) return page(svc, "password_changed", "<h1>Password changed</h1>");
                return passwordPage(svc, false);
            case "POST password":
                if (cur == null) return redirect(home + "/login?next=" + home + "/password");
                String old = r.form.get("current"), neu = r.form.get("new");
                if (!acc.password.equals(old) || neu == null || neu.isEmpty()) return passwordPage(svc, true);
                acc.password = neu;
                killOthers(acc, cur);
                return redirect(home + "/password?done=1");
            case "GET api/sessions":
                if (cur == null) return notLoggedIn();
                List<Object> list = new ArrayList<>();
                for (Session s : acc.sessions) {
                    if (s.alive) list.add(obj("id", s.id, "created", s.created, "last_active", s.lastActive,
                            "ip", s.ip, "user_agent", s.userAgent, "current", s == cur));
                }
                return json(200, obj("ld_page", "sessions", "service", svc, "account", cur.user, "sessions", list));
            case "POST api/sessions/kill_others":
                if (cur == null) return notLoggedIn();
                return json(200, obj("ld_page", "killed", "killed", killOthers(acc, cur)));
            default:
                return err(404, "no such page");
        }
    }

    /** The first sign-in with a user name registers it; later ones must give the same password. */
    private Res login(Req r, String svc) {
        String user = r.form.get("user"), pass = r.form.get("pass"), team = r.form.get("team");
        String next = r.form.get("next"), home = "/pages/" + svc;
        next = next != null && next.startsWith(home + "/") ? next : null;
        if (user == null || user.isBlank() || pass == null || pass.isEmpty()) {
            return redirect(home + "/login?error=1" + (next == null ? "" : "&next=" + next));
        }
        String key = (team != null && !team.isBlank() ? team.trim() + "/" : "") + user.trim();
        Account acc = accounts.computeIfAbsent(svc + "/" + key, k -> new Account());
        if (acc.password == null) acc.password = pass;
        if (!acc.password.equals(pass)) {
            return redirect(home + "/login?error=1" + (next == null ? "" : "&next=" + next));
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
              var f = document.getElementById('ld-login');
              if (f && !f.getAttribute('data-ld-hooked')) { f.setAttribute('data-ld-hooked', '1');
                f.addEventListener('submit', function () { var t = f.elements.team;
                  if (t) { HTMLOUT.processSlackCredentials(f.elements.user.value, f.elements.pass.value, t.value); }
                  else { HTMLOUT.processCredentials(f.elements.user.value, f.elements.pass.value); } }); }
              HTMLOUT.readyToShowWebview(); })()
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
              else if (p.ld_page === 'error') { LDDelegate.setStatus(p.error !== 'not_logged_in', p.error === 'not_logged_in'); }
              else { if (send) { LDDelegate.sendActivites(JSON.stringify(p)); } LDDelegate.setStatus(false, false); }
              LDDelegate.finishedLogic();
            }
            """;
}
