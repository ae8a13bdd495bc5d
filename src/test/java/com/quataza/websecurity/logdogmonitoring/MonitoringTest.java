package com.quataza.websecurity.logdogmonitoring;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.quataza.HostRunner;
import com.quataza.stubserver.StubServer;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.ConfigurationManager;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringFactory;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.devicemonitor.IDeviceMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitor;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.daa.cookies.cookiemanager.IOspCookieManager;
import com.scottyab.rootbeer.RootBeer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitoring layer as App creates it, with the stand-in server: the monitors run as the acquire
 * job runs them, and what they send is read back from the server's account summaries.
 */
@RunWith(HostRunner.class)
public class MonitoringTest {

    private static final String SERVER = "http://127.0.0.1:8731/service";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8731);
        JSONObject user = call(new Request.Builder().url(SERVER + "/client/setup")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")));
        UserSession.getInstance().setUserId(user.getString("user_id"));
        UserSession.getInstance().setSid(user.getString("sid"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JSONObject call(Request.Builder request) throws Exception {
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }

    /** Runs work as the app's background threads do, while the main looper delivers their callbacks. */
    private static void inBackground(Runnable work) throws Exception {
        Thread thread = new Thread(work);
        thread.start();
        idleUntil(() -> !thread.isAlive());
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Acquires the device monitor as the acquire job does and returns the server's summary of it. */
    private static JSONObject acquire(MonitorKey key) throws Exception {
        MonitoringManager.getInstance().addNewMonitor(key, null, null);
        inBackground(() -> MonitoringManager.getInstance().acquireMonitorData(key, true));
        IDeviceMonitorStatus status = (IDeviceMonitorStatus) new MonitoringFactory().deserialize(key).getMonitorStatus();
        assertEquals("every DAA acquired", IDeviceMonitorStatus.AcquireDataStatus.NO_ERROR, status.getAcquiringDataStatus());
        return summary(key);
    }

    private static JSONObject summary(MonitorKey key) throws Exception {
        return call(new Request.Builder().url(SERVER + "/client/" + key.getMonitorName() + "/account_summary?osp_account_id="
                + key.getAccountId() + "&user_id=" + UserSession.getInstance().getUserId() + "&sid=" + UserSession.getInstance().getSid()));
    }

    private static boolean atRisk(JSONObject summary) throws Exception {
        return summary.getJSONArray("events").getJSONObject(0).getBoolean("is_at_risk");
    }

    @Test
    public void appBooksTheAcquireJobAMinuteOut() {
        JobRequest job = JobManager.instance().getAllJobRequestsForTag("acquire_data_job_tag").iterator().next();
        assertEquals(60000, job.getStartMs());
    }

    @Test
    public void passcodeMonitorSendsWhetherTheScreenIsLocked() throws Exception {
        MonitorKey key = new MonitorKey("device_lock", "device");
        assertTrue("no lock", atRisk(acquire(key)));

        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsDeviceSecure(true);
        assertFalse("a PIN", atRisk(acquire(key)));
    }

    /**
     * The host's part: RootBeer's `which su` runs in the host's shell, whose su the Robolectric
     * device does not have; the device's shell finds su only in Android's own folders.
     */
    @Implements(RootBeer.class)
    public static class DeviceShell {
        @Implementation
        protected boolean checkSuExists() {
            return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
        }
    }

    @Test
    @Config(instrumentedPackages = "com.scottyab.rootbeer", shadows = DeviceShell.class)
    public void jailBreakMonitorSendsWhetherTheDeviceIsRooted() throws Exception {
        MonitorKey key = new MonitorKey("jailbreak_monitor", "device");
        assertFalse("a clean device", atRisk(acquire(key)));

        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue("test keys", atRisk(acquire(key)));
    }

    @Test
    public void wifiMonitorSendsWhetherTheNetworkIsOpen() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("Cafe");
        shadowOf(wifi).setConnectionInfo(connected);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.capabilities = "[ESS]";
        // A hidden network, open and with no name, is listed first.
        ScanResult hidden = new ScanResult();
        hidden.SSID = "";
        hidden.capabilities = "[ESS]";
        shadowOf(wifi).setScanResults(Arrays.asList(hidden, cafe));
        MonitorKey key = new MonitorKey("wifi", "device");
        assertEquals("open", "1", acquire(key).getJSONObject("current_status").getString("wifi_security"));

        cafe.capabilities = "[WPA2-PSK-CCMP][ESS]";
        assertEquals("secured", "0", acquire(key).getJSONObject("current_status").getString("wifi_security"));
    }

    @Test
    public void phaMonitorSendsTheLauncherApps() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        shadowOf(packages).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(notes, launcher);

        JSONObject summary = acquire(new MonitorKey("pha", "device"));
        assertEquals(0, summary.getJSONArray("harmful_apps").length());
        assertEquals("com.example.notes", summary.getJSONArray("secure_apps").getJSONObject(0).getString("package_name"));
    }

    private static JSONObject signed(String configuration) throws Exception {
        String key = new String(MonitoringTest.class.getResourceAsStream("/signing_key.pk8.b64").readAllBytes()).trim();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))));
        signer.update(configuration.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("configuration_string", configuration).put("configuration_hash_revision", "r1")
                .put("signature", Base64.getEncoder().encodeToString(signer.sign()));
    }

    @Test
    public void configurationManagerTakesOnlyASignedConfiguration() throws Exception {
        String configuration = "[{'http_client_daa_config': [{'name': 'facebook_sessions_daa', 'service_name': 'facebook',"
                + " 'monitor_interval': 600000, 'connect_type': 'http', 'javascript_config': 'LDDelegate.finishedLogic();'}],"
                + " 'monitor_silent_login_config': {'service_name': 'facebook', 'url_format': 'https://example.com/login',"
                + " 'javascript_config': 'javascript:login()'}}]";
        assertTrue(new ConfigurationManager().updateConfigurations(signed(configuration)));

        JSONObject tampered = signed(configuration).put("configuration_string", configuration.replace("600000", "1"));
        assertFalse(new ConfigurationManager().updateConfigurations(tampered));

        ConfigurationManager restarted = new ConfigurationManager();
        assertEquals("r1", restarted.getConfigurationHashRevision());
        assertEquals(600000, restarted.getAcquireConfigs("facebook").get(0).getMonitorInterval());
        assertEquals("javascript:login()", restarted.getSilentLoginConfig("facebook").getLoginUrl());
    }

    private static ArrayList<Cookie> login(String service) throws Exception {
        HttpUrl page = HttpUrl.parse("http://127.0.0.1:8731/pages/" + service + "/login");
        Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(page)
                .post(new FormBody.Builder().add("user", "ann").add("pass", "secret").build()).build()).execute();
        return new ArrayList<>(Cookie.parseAll(page, response.headers()));
    }

    private static OspCredentials credentials() {
        OspCredentials credentials = new OspCredentials();
        credentials.setUserName("ann");
        credentials.setPassword("secret");
        return credentials;
    }

    @Test
    public void monitorIsRestoredWithItsStatusCredentialsAndSession() throws Exception {
        MonitorKey key = new MonitorKey("facebook", "ann");
        MonitoringManager manager = MonitoringManager.getInstance();
        manager.addNewMonitor(key, credentials(), new LoginResult(false, login("facebook"), null));
        manager.startMonitor(key);

        manager.loadActiveMonitors(new ArrayList<>(Collections.singletonList(key)));
        assertEquals("secret", ((OspCredentials) manager.getMonitorCredentials(key)).getPassword());
        OspMonitor restored = (OspMonitor) new MonitoringFactory().deserialize(key);
        assertEquals(IOspMonitorStatus.LoginStatus.LOGGED_IN, ((IOspMonitorStatus) restored.getMonitorStatus()).getLoginStatus());
        assertNotNull(((IOspCookieManager) restored.getIOspConnection()).getCookieValue("ld_facebook"));
        // A restored status with no listener yet takes a commit.
        ((OspMonitorStatus) restored.getMonitorStatus()).commitStatusUpdates();
    }

    @Test
    public void accountMonitorSendsTheSessionsItsScriptFetches() throws Exception {
        MonitorKey key = new MonitorKey("facebook", "ann");
        MonitoringManager manager = MonitoringManager.getInstance();
        CountDownLatch fetched = new CountDownLatch(1);
        manager.getLogicConfiguration(true, (result, e) -> {
            assertNull(e);
            fetched.countDown();
        });
        idleUntil(() -> fetched.getCount() == 0);
        manager.addNewMonitor(key, credentials(), new LoginResult(false, login("facebook"), null));

        inBackground(() -> manager.acquireMonitorData(key, true));
        IOspMonitorStatus status = (IOspMonitorStatus) new MonitoringFactory().deserialize(key).getMonitorStatus();
        assertEquals(IOspMonitorStatus.AcquireDataStatus.NO_ERROR, status.getAcquiringDataStatus());
        assertEquals(1, summary(key).getInt("session_count_total"));
    }

    /** The host's part: Robolectric's WebView loads no page, so a test plays the page the app last opened. */
    @Implements(WebView.class)
    public static class Browser extends ShadowWebView {
        public static WebView last;
        @RealObject
        private WebView real;

        @Override
        @Implementation
        protected void loadUrl(String url) {
            super.loadUrl(url);
            last = real;
        }
    }

    /** What a page's script calls on the app's HTMLOUT bridge of this web view. */
    public static Object bridge(WebView page, String method, Object... args) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface("HTMLOUT");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Plays each silent-login page the app opens until the work is done; returns how many it played. */
    public static int playSilentLogins(BooleanSupplier done) throws Exception {
        int played = 0;
        for (; !done.getAsBoolean(); played++) {
            idleUntil(() -> Browser.last != null || done.getAsBoolean());
            if (Browser.last == null) {
                break;
            }
            playSilentLogin();
        }
        return played;
    }

    /**
     * Does what the silent-login page and its script do once the app opens it: signs in with the
     * credentials the app hands the page and reports the session, or the failure.
     */
    private static void playSilentLogin() throws Exception {
        idleUntil(() -> Browser.last != null);
        String page = shadowOf(Browser.last).getLastLoadedUrl();
        JSONObject credentials = new JSONObject((String) bridge(Browser.last, "getMonitorCredentials"));
        Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(page)
                .post(new FormBody.Builder().add("user", credentials.getString("user_name")).add("pass", credentials.getString("password")).build())
                .build()).execute();
        if (response.header("Location").endsWith("/home")) {
            for (Cookie cookie : Cookie.parseAll(HttpUrl.parse(page), response.headers())) {
                CookieManager.getInstance().setCookie(page, cookie.name() + "=" + cookie.value());
            }
            bridge(Browser.last, "extractCookies", page, "127.0.0.1");
            bridge(Browser.last, "finishedWithSuccess");
        } else {
            bridge(Browser.last, "finishedWithError");
        }
        Browser.last = null;
    }

    @Test
    @Config(shadows = Browser.class)
    public void aSessionSignedOutElsewhereIsRenewedSilentlyAndTheUploadsGoOn() throws Exception {
        MonitorKey key = new MonitorKey("facebook", "ann");
        MonitoringManager manager = MonitoringManager.getInstance();
        CountDownLatch fetched = new CountDownLatch(1);
        manager.getLogicConfiguration(true, (result, e) -> fetched.countDown());
        idleUntil(() -> fetched.getCount() == 0);
        manager.addNewMonitor(key, credentials(), new LoginResult(false, login("facebook"), null));
        // a second device signs the other sessions out
        ArrayList<Cookie> other = login("facebook");
        new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8731/pages/facebook/api/sessions/kill_others")
                .header("Cookie", other.get(0).name() + "=" + other.get(0).value())
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build()).execute();

        Thread acquire = new Thread(() -> manager.acquireMonitorData(key, true));
        acquire.start();
        assertEquals(1, playSilentLogins(() -> !acquire.isAlive()));
        inBackground(() -> manager.acquireMonitorData(key, true));

        IOspMonitorStatus status = (IOspMonitorStatus) new MonitoringFactory().deserialize(key).getMonitorStatus();
        assertEquals(IOspMonitorStatus.AcquireDataStatus.NO_ERROR, status.getAcquiringDataStatus());
        assertEquals("the other device's and the renewed one", 2, summary(key).getInt("session_count_total"));
    }
}
