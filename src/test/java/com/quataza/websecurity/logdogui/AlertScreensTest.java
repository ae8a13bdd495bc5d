package com.quataza.websecurity.logdogui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.AppConfig;
import com.quataza.HostRunner;
import com.quataza.ShellTest;
import com.quataza.Tasks;
import com.quataza.stubserver.StubServer;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.ui.payment.PaymentFragment;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachData;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.MonitoringTest;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.CardProtectorAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.DataBreachAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.accountsummaryscreens.AccountSummaryFragment;
import com.quataza.websecurity.logdogui.accountsummaryscreens.WifiMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.GenericAccountSummaryFragment;
import com.quataza.websecurity.logdogui.accountsummaryscreens.phamonitor.PHAMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.alertsscreens.cardprotector.CardProtectorFirstDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.cardprotector.CardProtectorSecondDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.databreach.FirstBreachAlertFragment;
import com.quataza.websecurity.logdogui.alertsscreens.databreach.SecondBreachAlertFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.AlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.ManageOspContentFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspAlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspAlertFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspSettingsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert.TrainingAlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert.TrainingAlertItsOkFragment;
import com.quataza.websecurity.logdogui.fragments.WebLoginFragment;
import com.quataza.websecurity.logdogui.localservice.SessionExpiredService;
import com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert.TrainingAlertPopupActivity;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;
import com.quataza.websecurity.logdogui.notifications.InfoFragment;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsFirstScreenFragment;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsProfileUpdatedFragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import android.webkit.CookieManager;
import android.webkit.WebView;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import static com.quataza.Tasks.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alert, account-summary and profile-insight screens as the program opens them, on alerts the
 * stand-in server computes from what the monitors upload. Before each test the app's first start
 * registers and syncs the device and loads the monitoring configuration, and the user leaves its
 * intro; the main activity then starts as a notification, its popup or a deep link starts it.
 */
@RunWith(HostRunner.class)
public class AlertScreensTest {

    private static final String PHONE = "Mozilla/5.0 (Linux; Android 9; Pixel 3) AppleWebKit/537.36 Chrome/74.0 Mobile Safari/537.36";
    private static final String LAPTOP = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Gecko/20100101 Firefox/99.0";

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startTheApp() throws Exception {
        server = StubServer.start(8731);
        // The first account's alerts are training alerts for a week; the tests look at the other
        // alert screens unless they say otherwise.
        server.setTrainingPeriod(0);
        ShellTest.startFromLauncher().findViewById(R.id.intro_continue_with_ads_button).performClick();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A sign-in to the stand-in service page from a browser with this user agent. */
    private static ArrayList<Cookie> signIn(String service, String userAgent) throws Exception {
        HttpUrl page = HttpUrl.parse("http://127.0.0.1:8731/pages/" + service + "/login");
        Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(page)
                .header("User-Agent", userAgent).post(new FormBody.Builder().add("user", "ann").add("pass", "secret").build()).build()).execute();
        return new ArrayList<>(Cookie.parseAll(page, response.headers()));
    }

    /** Adds the account as the login screen does, and has its monitor read the account's pages once. */
    private static MonitorKey addAccount(String service) throws Exception {
        MonitorKey key = activate(service);
        scan(key);
        return key;
    }

    private static MonitorKey activate(String service) throws Exception {
        OspCredentials credentials = new OspCredentials();
        credentials.setUserName("ann");
        credentials.setPassword("secret");
        ArrayList<Cookie> cookies = signIn(service, PHONE);
        Pair<Integer, MonitorKey> added = await(cb -> MonitorStateManager.getInstance().activateMonitor(service, credentials,
                new LoginResult(false, cookies, null), cb));
        assertEquals(0, (int) added.first);
        return added.second;
    }

    private static void scan(MonitorKey key) throws Exception {
        Tasks.<Void>await(cb -> MonitorStateManager.getInstance().executeMonitor(key, true, cb));
        assertEquals(200, (int) Tasks.<Integer>await(cb -> MonitorStateManager.getInstance().updateMonitorAccountSummaryData(key, cb)));
    }

    /** The account's monitor uploads its session list, now with a session from a laptop it had not seen. */
    private static OspMonitorAlertData newDeviceAlert(MonitorKey key) throws Exception {
        JSONObject laptop = new JSONObject().put("id", "laptop1").put("created", System.currentTimeMillis())
                .put("last_active", System.currentTimeMillis()).put("ip", "127.0.0.1").put("user_agent", LAPTOP).put("current", false);
        JSONObject page = new JSONObject().put("ld_page", "sessions").put("account", "ann").put("sessions", new JSONArray().put(laptop));
        upload(key, "_sessions_daa", page.toString());
        return (OspMonitorAlertData) MonitorStateManager.getInstance().getMonitorAccountSummaryData(key).getAlerts().get(0);
    }

    /** Uploads a page of the account as its monitor's DAA does, and has the app read the summary again. */
    private static void upload(MonitorKey key, String daa, String page) throws Exception {
        JSONObject upload = new JSONObject().put("user_id", UserSession.getInstance().getUserId()).put("sid", UserSession.getInstance().getSid())
                .put(key.getMonitorName(), new JSONObject().put("account_id", key.getAccountId()).put(key.getMonitorName() + daa, page));
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8731/service/daa/monitors/" + key.getMonitorName() + "/session_activities")
                .post(RequestBody.create(MediaType.parse("application/json"), upload.toString())).build()).execute().code());
        assertEquals(200, (int) Tasks.<Integer>await(cb -> MonitorStateManager.getInstance().updateMonitorAccountSummaryData(key, cb)));
    }

    private static BaseFragment top(MainActivity main) {
        return main.navigationHelper.getTopFragment();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> listed(Fragment summary, int listId, int textId) {
        RecyclerView list = summary.getView().findViewById(listId);
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The main activity as a notification or a deep link starts it, with this extra. */
    private Intent mainWith(String extra, String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return new Intent(context, MainActivity.class).putExtra(extra, bundle);
    }

    private static <T> T only(List<?> list) {
        assertEquals(1, list.size());
        @SuppressWarnings("unchecked") T item = (T) list.get(0);
        return item;
    }

    private static JSONObject serverGet(String path) throws Exception {
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8731/service/client/" + path
                + (path.contains("?") ? "&" : "?") + "user_id=" + UserSession.getInstance().getUserId() + "&sid=" + UserSession.getInstance().getSid()).build()).execute().body().string());
    }

    @Test
    public void anOspAlertFromItsNotificationIsDismissedAndTheSummaryShowsItDismissed() throws Exception {
        MonitorKey key = addAccount(Providers.GOOGLE);
        OspMonitorAlertData alert = newDeviceAlert(key);

        // the push the server sends for it, shown as the notification
        Bundle push = new Bundle();
        push.putString("osp", key.getMonitorName());
        push.putString("account_id", key.getAccountId());
        push.putString("alert_id", alert.getId());
        push.putString("severity", alert.mSeverity);
        push.putString("alert_type", alert.mType);
        push.putString("notification_title_1", alert.mMessage.title);
        push.putString("notification_msg", alert.mMessage.text);
        AlertNotifications.showAlertNotification(context, push);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        int shown = AlertNotifications.getNotificationId(key, alert.mSeverity);
        ShellTest.until(() -> shadowOf(notifications).getNotification(shown) != null);
        Notification notification = shadowOf(notifications).getNotification(shown);

        MainActivity main = (MainActivity) ShellTest.launch(shadowOf(notification.contentIntent).getSavedIntent());
        OspAlertDetailsFragment details = (OspAlertDetailsFragment) ShellTest.shown(main, OspAlertDetailsFragment.class);
        assertEquals("Sign-in from a new device", text(details.getView(), R.id.header_title));
        assertEquals("New device", text(details.getView(), R.id.cause_field));
        details.getView().findViewById(R.id.button_ok).performClick();
        View similar = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        similar.findViewById(R.id.system_popup_negative_button).performClick();

        // A free user is offered the paid plan over this account's summary, which shows the alert
        // dismissed once the offer is closed.
        ShellTest.until(() -> top(main) instanceof PaymentFragment);
        main.onBackPressed();
        ShellTest.until(() -> top(main) instanceof GenericAccountSummaryFragment
                && listed(top(main), R.id.osp_monitor_summary_alerts_list, R.id.summary_alert_item_button).contains("Dismissed"));
        assertEquals(key, top(main).getArguments().getSerializable("account_id_arg"));
        assertEquals(0, MonitorStateManager.getInstance().getMonitorAccountSummaryData(key).getMonitorActiveAlerts());
    }

    @Test
    public void aCardProtectorAlertShowsTheCardOnSaleAndThenWhatToDo() throws Exception {
        server.addStolenCard("Jane Roe", "10001", "US", "412345", "12/27", "30 USD");
        MonitorKey key = Tasks.<Pair<Integer, MonitorKey>>await(cb -> MonitorStateManager.getInstance().activateMonitor(Providers.CARD_GUARD,
                new CardProtectorData("Jane Roe", "US", "10001"), null, cb)).second;
        scan(key);
        CardProtectorAlertData alert = only(MonitorStateManager.getInstance().getMonitorAccountSummaryData(key).getAlerts());

        MainActivity main = (MainActivity) ShellTest.launch(mainWith("start_alert", "service", Providers.CARD_GUARD, "account_id", key.getAccountId(), "alert_id", alert.getId()));
        View first = ShellTest.shown(main, CardProtectorFirstDetailsFragment.class).getView();
        assertEquals("A card in your name is offered for sale", text(first, R.id.cg_alert_title));
        assertEquals("Jane Roe", text(first, R.id.cg_owner_name));
        assertEquals("10001", text(first, R.id.cg_alert_zip_code));
        assertEquals("412345******", text(first, R.id.cg_card_data));
        assertEquals("30 USD", text(first, R.id.cg_price));
        assertEquals(View.VISIBLE, first.findViewById(R.id.cg_expiration_linear).getVisibility());
        first.findViewById(R.id.button_continue).performClick();

        ShellTest.until(() -> top(main) instanceof CardProtectorSecondDetailsFragment);
        View second = top(main).getView();
        assertEquals("Card alert", text(second, R.id.header_title));
        second.findViewById(R.id.cg_more_information).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void aDataBreachAlertIsReviewedThroughItsTwoScreens() throws Exception {
        server.addBreach("jane@example.com", "Adobe", "2013-10-04", "Email addresses", "Passwords");
        MonitorKey key = Tasks.<Pair<Integer, MonitorKey>>await(cb -> MonitorStateManager.getInstance().activateMonitor(Providers.DATA_BREACHES,
                new DataBreachData("jane@example.com"), null, cb)).second;
        scan(key);
        DataBreachAlertData alert = only(MonitorStateManager.getInstance().getMonitorAccountSummaryData(key).getAlerts());

        MainActivity main = (MainActivity) ShellTest.launch(mainWith("start_alert", "service", Providers.DATA_BREACHES, "account_id", key.getAccountId(), "alert_id", alert.getId()));
        View first = ShellTest.shown(main, FirstBreachAlertFragment.class).getView();
        assertEquals("jane@example.com was in the Adobe breach", text(first, R.id.data_breach_alert_title));
        assertEquals("The Adobe breach of 2013-10-04 exposed: Email addresses, Passwords.", text(first, R.id.data_breach_alert_explanation));
        first.findViewById(R.id.data_breach_button).performClick();

        ShellTest.until(() -> top(main) instanceof SecondBreachAlertFragment);
        View second = top(main).getView();
        assertEquals(alert.alertDataMessage.alertScreenMoreInfoText, text(second, R.id.data_breach_alert_2_explanation));
        second.findViewById(R.id.data_breach_alert_2_button).performClick();

        // A free user is offered the paid plan over the summary, which lists the alert reviewed once
        // the offer is closed.
        ShellTest.until(() -> top(main) instanceof PaymentFragment);
        main.onBackPressed();
        ShellTest.until(() -> top(main) instanceof AccountSummaryFragment
                && listed(top(main), R.id.osp_monitor_summary_alerts_list, R.id.summary_alert_item_button).contains("Reviewed"));
    }

    @Test
    public void theAccountSummaryListsTheAccountsAlertsAndOpensOneOverItself() throws Exception {
        MonitorKey key = addAccount(Providers.GOOGLE);
        OspMonitorAlertData alert = newDeviceAlert(key);

        MainActivity main = (MainActivity) ShellTest.launch(mainWith("account_summary_screen", "monitor_name", key.getMonitorName(), "account_id", key.getAccountId()));
        GenericAccountSummaryFragment summary = (GenericAccountSummaryFragment) ShellTest.shown(main, GenericAccountSummaryFragment.class);
        ShellTest.until(() -> listed(summary, R.id.osp_monitor_summary_alerts_list, R.id.summary_alert_item_title).size() == 1);
        assertEquals("ann", text(summary.getView(), R.id.osp_monitor_summary_name));
        assertEquals("At risk", text(summary.getView(), R.id.osp_monitor_summary_status));
        assertEquals(Collections.singletonList("Fix now"), listed(summary, R.id.osp_monitor_summary_alerts_list, R.id.summary_alert_item_button));
        LinearLayout devices = summary.getView().findViewById(R.id.osp_summary_top_devices).findViewById(R.id.data_list_layout);
        assertEquals(2, devices.getChildCount());

        RecyclerView list = summary.getView().findViewById(R.id.osp_monitor_summary_alerts_list);
        list.getChildAt(0).performClick();
        ShellTest.until(() -> top(main) instanceof OspAlertDetailsFragment);
        assertEquals("one summary under the details", 3, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(alert.mMessage.screen1Header, text(top(main).getView(), R.id.header_title));
    }

    /** Taps the summary's row to sign the other sessions out, answers yes, and waits for what the app tells. */
    private static void signOutTheOtherSessions(View summary, String told) throws Exception {
        ShellTest.until(() -> summary.findViewById(R.id.osp_summary_kill_sessions).getVisibility() == View.VISIBLE);
        summary.findViewById(R.id.osp_summary_kill_sessions).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.system_popup_positive_button).performClick();
        ShellTest.until(() -> told.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAccountSummarySignsTheOtherSessionsOutAndSaysSoOnlyWhenItDid() throws Exception {
        MonitorKey key = addAccount(Providers.GOOGLE);
        MainActivity main = (MainActivity) ShellTest.launch(mainWith("account_summary_screen", "monitor_name", key.getMonitorName(), "account_id", key.getAccountId()));
        View summary = ShellTest.shown(main, GenericAccountSummaryFragment.class).getView();
        signOutTheOtherSessions(summary, "Signing out the other sessions");

        // The user changes the password on a laptop, which signs the app's session out.
        Cookie laptop = signIn(Providers.GOOGLE, LAPTOP).get(0);
        servicePage("/pages/google/password", laptop.name() + "=" + laptop.value(), "current", "secret", "new", "secret2");
        signOutTheOtherSessions(summary, "Something went wrong. Please try again later.");
    }

    @Test
    public void thePhaSummaryListsTheHarmfulAppItsScanReported() throws Exception {
        // The app's start has turned the App Scanner on; its scans list the device's own app.
        IMonitorState scanner = only(MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.PHA));
        MonitorKey key = new MonitorKey(scanner.getMonitorStateName(), scanner.getMonitorStateAccountId());
        MainActivity main = (MainActivity) ShellTest.launch(mainWith("account_summary_screen", "monitor_name", key.getMonitorName(), "account_id", key.getAccountId()));
        Fragment summary = ShellTest.shown(main, PHAMonitorSummaryFragment.class);
        ShellTest.until(() -> listed(summary, R.id.pha_monitor_summary_apps_list, R.id.pha_monitor_summary_item_app_name).size() == 1);
        scan(key);
        // the next scan as the monitor uploads it, now with an app that Play Protect reports harmful
        JSONObject apps = new JSONObject()
                .put("harmful_apps", new JSONArray().put(new JSONObject().put("package_name", "com.example.flashlight")
                        .put("app_name", "Flashlight").put("harmful_category", 3).put("install_time_milli", 1500000000000L)))
                .put("all_apps", new JSONArray().put(new JSONObject().put("package_name", "com.example.flashlight").put("app_name", "Flashlight"))
                        .put(new JSONObject().put("package_name", "com.example.notes").put("app_name", "Notes")));
        JSONObject upload = new JSONObject().put("user_id", UserSession.getInstance().getUserId()).put("sid", UserSession.getInstance().getSid())
                .put("pha", new JSONObject().put("account_id", key.getAccountId()).put("pha_daa", apps.toString()));
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:8731/service/daa/monitors/pha/session_activities")
                .post(RequestBody.create(MediaType.parse("application/json"), upload.toString())).build()).execute().code());
        assertEquals(200, (int) Tasks.<Integer>await(cb -> MonitorStateManager.getInstance().updateMonitorAccountSummaryData(key, cb)));

        ShellTest.until(() -> listed(summary, R.id.pha_monitor_summary_apps_list, R.id.pha_monitor_summary_item_app_name).size() == 2);
        assertEquals(Arrays.asList("Flashlight", "Notes"), listed(summary, R.id.pha_monitor_summary_apps_list, R.id.pha_monitor_summary_item_app_name));
        assertEquals(Collections.singletonList("Trojan reported by Google Play Protect."),
                listed(summary, R.id.pha_monitor_summary_apps_list, R.id.pha_monitor_summary_item_app_details));
        assertEquals(View.GONE, summary.getView().findViewById(R.id.pha_monitor_summary_no_harmful_apps).getVisibility());

        RecyclerView list = summary.getView().findViewById(R.id.pha_monitor_summary_apps_list);
        list.getChildAt(1).performClick();
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals("package:com.example.flashlight", uninstall.getDataString());
    }

    @Test
    public void aProfileInsightNotificationIsAnsweredAndTheServerHasTheAnswer() throws Exception {
        JSONObject device = deviceInsight();
        MainActivity main = openFromItsNotification(device);
        top(main).getView().findViewById(R.id.profile_insights_location_device_first_screen_positive_button).performClick();

        ShellTest.until(() -> top(main) instanceof ProfileInsightsProfileUpdatedFragment);
        assertEquals("Profile updated", text(top(main).getView(), R.id.profile_insights_profile_updated_screen_title));
        assertFalse("answered", serverGet("notifications").toString().contains(device.getString("notification_id")));
    }

    @Test
    public void aProfileInsightAnswerThatDoesNotReachTheServerShowsTheErrorAndStays() throws Exception {
        MainActivity main = openFromItsNotification(deviceInsight());
        View first = top(main).getView();
        // The start's own requests are done first, so that only the answer meets the stopped server.
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        ShellTest.until(() -> started.getCount() == 0);
        server.stop();
        first.findViewById(R.id.profile_insights_location_device_first_screen_positive_button).performClick();

        ShellTest.until(() -> first.findViewById(R.id.profile_insights_first_screen_error).isShown());
        assertTrue(top(main) instanceof ProfileInsightsFirstScreenFragment);
        assertFalse(first.findViewById(R.id.main_content_layout).isShown());
        server = StubServer.start(8731);
    }

    /** A new Google account's device insight, whose notification the push has shown. */
    private JSONObject deviceInsight() throws Exception {
        addAccount(Providers.GOOGLE);
        JSONObject device = null;
        JSONArray notes = serverGet("notifications").getJSONArray("all_notifications");
        for (int i = 0; i < notes.length(); i++) {
            if ("device".equals(notes.getJSONObject(i).getJSONObject("content").getString("notification_type"))) {
                device = notes.getJSONObject(i);
            }
        }
        Bundle push = new Bundle();
        push.putString("notification_id", device.getString("notification_id"));
        push.putString("notification_msg_type", device.getJSONObject("content").getString("notification_msg_type"));
        push.putString("notification_message", device.getJSONObject("content").getString("notification_bar_message"));
        AlertNotifications.showCompanionNotification(context, push);
        return device;
    }

    /** Taps the insight's notification and waits for its first screen's question. */
    private MainActivity openFromItsNotification(JSONObject device) throws Exception {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        int shown = device.getString("notification_id").hashCode();
        ShellTest.until(() -> shadowOf(notifications).getNotification(shown) != null);

        MainActivity main = (MainActivity) ShellTest.launch(shadowOf(shadowOf(notifications).getNotification(shown).contentIntent).getSavedIntent());
        View first = ShellTest.shown(main, ProfileInsightsFirstScreenFragment.class).getView();
        ShellTest.until(() -> first.findViewById(R.id.profile_insights_first_screen_device_location).getVisibility() == View.VISIBLE);
        assertEquals("Is this your device?", text(first, R.id.profile_insights_location_device_first_screen_title));
        assertEquals("Android phone (Pixel 3) using Chrome", text(first, R.id.profile_insights_location_device_first_screen_text));
        return main;
    }

    @Test
    public void theSecondAlertScreenTellsWhatToDoAndWhileItsAlertIsDismissedNoOtherActionCanStart() throws Exception {
        MonitorKey key = addAccount(Providers.GOOGLE);
        OspMonitorAlertData alert = newDeviceAlert(key);
        MainActivity main = (MainActivity) ShellTest.launch(mainWith("start_alert", "osp", key.getMonitorName(), "account_id", key.getAccountId(), "alert_id", alert.getId()));
        ShellTest.shown(main, OspAlertDetailsFragment.class).getView().findViewById(R.id.button_continue).performClick();
        ShellTest.until(() -> top(main) instanceof AlertDetailsFragment);

        View second = top(main).getView();
        assertEquals("Sign-in from a new device", text(second, R.id.header_title));
        assertEquals("If you don't know this sign-in, change your google password: it signs out every other session.",
                text(second, R.id.text_change_password));
        assertEquals("Change password", text(second, R.id.button_change_password));
        assertEquals("It was me", text(second, R.id.button_ok));
        second.findViewById(R.id.button_ok).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.system_popup_positive_button).performClick();
        for (int button : new int[]{R.id.button_ok, R.id.button_ignore, R.id.button_change_password}) {
            assertFalse(second.getResources().getResourceEntryName(button), second.findViewById(button).isEnabled());
        }
    }

    /** A request to the stand-in service's page as a browser signed in with this cookie sends it. */
    private static Response servicePage(String path, String cookie, String... form) throws Exception {
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:8731" + path).header("Cookie", cookie);
        if (form.length > 0) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            request.post(body.build());
        }
        return new OkHttpClient.Builder().followRedirects(false).build().newCall(request.build()).execute();
    }

    @Test
    public void aNewlyConnectedAppRaisesItsAlertWhoseScreensLeadToRemovingIt() throws Exception {
        MonitorKey key = addAccount(Providers.GOOGLE);
        Cookie laptop = signIn(Providers.GOOGLE, LAPTOP).get(0);
        String cookie = laptop.name() + "=" + laptop.value();
        servicePage("/pages/google/apps", cookie, "name", "Calendar Sync", "permissions", "Read mail, Send mail");
        upload(key, "_account_daa", servicePage("/pages/google/api/account", cookie).body().string());

        MainActivity main = (MainActivity) ShellTest.launch(mainWith("account_summary_screen", "monitor_name", key.getMonitorName(), "account_id", key.getAccountId()));
        GenericAccountSummaryFragment summary = (GenericAccountSummaryFragment) ShellTest.shown(main, GenericAccountSummaryFragment.class);
        ShellTest.until(() -> listed(summary, R.id.osp_monitor_summary_alerts_list, R.id.summary_alert_item_title).size() == 1);
        assertEquals("Calendar Sync", text(summary.getView(), R.id.third_party_apps_list_item_title));
        ((RecyclerView) summary.getView().findViewById(R.id.osp_monitor_summary_alerts_list)).getChildAt(0).performClick();
        ShellTest.until(() -> top(main) instanceof OspAlertDetailsFragment);
        top(main).getView().findViewById(R.id.button_continue).performClick();
        ShellTest.until(() -> top(main) instanceof AlertDetailsFragment);
        top(main).getView().findViewById(R.id.button_change_password).performClick();

        // The manage screen opens the service's page of connected apps, where the user removes the app.
        ShellTest.until(() -> top(main) instanceof OspAlertFragment);
        String page = shadowOf((WebView) top(main).getView().findViewById(R.id.webview)).getLastLoadedUrl();
        String session = CookieManager.getInstance().getCookie(page);
        String remove = servicePage(page.substring("http://127.0.0.1:8731".length()), session).body().string()
                .replaceAll("(?s).*action=\"([^\"]*/remove)\".*", "$1");
        servicePage(remove, session, "confirm", "1");
        assertEquals("[]", new JSONObject(servicePage("/pages/google/api/account", cookie).body().string()).getJSONArray("apps").toString());
    }

    @Test
    public void theRecoveryRowOpensTheSettingsPageAndAContentInsightTheMessage() throws Exception {
        MonitorKey key = addAccount(Providers.GOOGLE);
        MainActivity main = (MainActivity) ShellTest.launch(mainWith("account_summary_screen", "monitor_name", key.getMonitorName(), "account_id", key.getAccountId()));
        GenericAccountSummaryFragment summary = (GenericAccountSummaryFragment) ShellTest.shown(main, GenericAccountSummaryFragment.class);
        ShellTest.until(() -> summary.getView().findViewById(R.id.osp_summary_recovery).getVisibility() == View.VISIBLE);
        summary.getView().findViewById(R.id.osp_summary_recovery).performClick();
        ShellTest.until(() -> top(main) instanceof OspSettingsFragment);
        assertTrue(shadowOf((WebView) top(main).getView().findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/pages/google/settings/recovery"));

        // Mail with a card number in it reaches the account; the monitor's next upload finds it.
        Cookie laptop = signIn(Providers.GOOGLE, LAPTOP).get(0);
        String cookie = laptop.name() + "=" + laptop.value();
        servicePage("/pages/google/mail", cookie, "to", "ann", "subject", "Your order", "text", "Paid with 4111 1111 1111 1111.");
        upload(key, "_account_daa", servicePage("/pages/google/api/account", cookie).body().string());
        JSONArray notes = serverGet("notifications").getJSONArray("all_notifications");
        String insight = null;
        for (int i = 0; i < notes.length(); i++) {
            if ("content".equals(notes.getJSONObject(i).getJSONObject("content").getString("sub_type"))) {
                insight = notes.getJSONObject(i).getString("notification_id");
            }
        }
        MainActivity shown = (MainActivity) ShellTest.launch(mainWith("start_companion_alert", "notification_id", insight));
        View first = ShellTest.shown(shown, ProfileInsightsFirstScreenFragment.class).getView();
        ShellTest.until(() -> first.findViewById(R.id.profile_insights_first_screen_generic).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.profile_insights_generic_first_screen_positive_button).performClick();
        ShellTest.until(() -> top(shown) instanceof ManageOspContentFragment);
        String message = shadowOf((WebView) top(shown).getView().findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(servicePage(message.substring("http://127.0.0.1:8731".length()), cookie).body().string().contains("Paid with 4111"));
    }

    @Test
    @Config(shadows = MonitoringTest.Browser.class)
    public void afterThePasswordChangesThreeFailedReloginsExpireTheSessionAndItsNotificationOpensTheLogin() throws Exception {
        MonitorKey key = activate(Providers.GOOGLE);
        Cookie laptop = signIn(Providers.GOOGLE, LAPTOP).get(0);
        servicePage("/pages/google/password", laptop.name() + "=" + laptop.value(), "current", "secret", "new", "changed");

        int relogins = 0;
        for (int pass = 0; pass < 5 && MonitorStateManager.getInstance().getMonitorViewStatusReason(key) != IMonitorState.MonitorStatePauseReason.SESSION_EXPIRED; pass++) {
            boolean[] done = {false};
            MonitorStateManager.getInstance().executeMonitor(key, true, (result, e) -> done[0] = true);
            relogins += MonitoringTest.playSilentLogins(() -> done[0]);
        }
        assertEquals(3, relogins);
        assertEquals(IMonitorState.MonitorStatePauseReason.SESSION_EXPIRED, MonitorStateManager.getInstance().getMonitorViewStatusReason(key));

        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(SessionExpiredService.class.getName()));
        Robolectric.buildService(SessionExpiredService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        int shown = SessionExpiredService.notificationId(key);
        ShellTest.until(() -> shadowOf(notifications).getNotification(shown) != null);
        MainActivity main = (MainActivity) ShellTest.launch(shadowOf(shadowOf(notifications).getNotification(shown).contentIntent).getSavedIntent());
        ShellTest.shown(main, WebLoginFragment.class);
    }

    @Test
    public void theWifiSummaryShowsAnOpenNetworkAndOpensTheWifiSettings() throws Exception {
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("CafeCorner");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(connected);
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("CafeCorner", "00:11:22:33:44:55", "[ESS]", -50, 2412)));
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        IMonitorState wifi = only(MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.WIFI));
        scan(new MonitorKey(wifi.getMonitorStateName(), wifi.getMonitorStateAccountId()));

        MainActivity main = ShellTest.openLink("safenest://opensafenestapp?utm_action=summary_screen&utm_medium=wifi");
        View summary = ShellTest.shown(main, WifiMonitorSummaryFragment.class).getView();
        ShellTest.until(() -> summary.findViewById(R.id.wifi_monitor_summary_wifi_name).isShown());
        assertEquals("Your Wi-Fi is not secure", text(summary, R.id.wifi_monitor_summary_wifi_name));
        assertEquals(UiContext.getInstance().getResources().getMonitorGlyph(Providers.WIFI), text(summary, R.id.wifi_monitor_summary_icon));
        summary.findViewById(R.id.wifi_monitor_summary_disconnect_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    /**
     * Pushes an alert for the app's own Wi-Fi monitor as the server sends it, taps its notification,
     * and returns the screen that opens, once the notification is gone.
     */
    private BaseFragment tapAlertPush(Class<?> screen, String severity, String... data) throws Exception {
        IMonitorState wifi = only(MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.WIFI));
        MonitorKey key = new MonitorKey(wifi.getMonitorStateName(), wifi.getMonitorStateAccountId());
        ArrayList<String> push = new ArrayList<>(Arrays.asList("msg_type", "alert", "osp", key.getMonitorName(), "monitor_id", key.getAccountId(), "severity", severity));
        push.addAll(Arrays.asList(data));
        ShellTest.push(AppConfig.getInstance().getAppSenderId(), push.toArray(new String[0]));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        int shown = AlertNotifications.getNotificationId(key, severity);
        ShellTest.until(() -> shadowOf(notifications).getNotification(shown) != null);
        MainActivity main = (MainActivity) ShellTest.launch(shadowOf(shadowOf(notifications).getNotification(shown).contentIntent).getSavedIntent());
        BaseFragment opened = ShellTest.shown(main, screen);
        assertNull("the notification is gone", shadowOf(notifications).getNotification(shown));
        return opened;
    }

    @Test
    public void anAlertPushNamingItsMonitorByOspAndMonitorIdOpensFromItsNotification() throws Exception {
        tapAlertPush(WifiMonitorSummaryFragment.class, "warning", "alert_id", "a-1");
    }

    @Test
    public void anInfoPushOpensTheInfoScreenOfItsType() throws Exception {
        View info = tapAlertPush(InfoFragment.class, "info", "info_type", "2").getView();

        assertEquals("No account is protected", text(info, R.id.infoTitle));
        assertEquals("Add an account to start protecting it.", text(info, R.id.infoMessage));
    }

    @Test
    public void aTrainingAlertsPushNamingItsMonitorByOspShowsItsPopupWhoseFixNowLeadsToItsScreensAndTheAnswerReachesTheServer() throws Exception {
        server.setTrainingPeriod(7 * 86_400_000L);
        MonitorKey key = addAccount(Providers.GOOGLE);
        OspMonitorAlertData alert = newDeviceAlert(key);
        assertTrue(alert.isTrainingAlert());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ShellTest.push(AppConfig.getInstance().getAppSenderId(), "msg_type", "alert", "osp", key.getMonitorName(),
                "monitor_id", key.getAccountId(), "alert_id", alert.getId(), "severity", alert.mSeverity, "alert_type", alert.mType,
                "is_training_alert", "true", "pop_up_details_1_text", alert.mTrainingAlertMessage.title, "pop_up_details_4_text", "Was it you?");
        ShellTest.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TrainingAlertPopupActivity.class.getName(), started.getComponent().getClassName());
        TrainingAlertPopupActivity popup = (TrainingAlertPopupActivity) ShellTest.launch(started);
        assertEquals(alert.mTrainingAlertMessage.title, text(popup.getWindow().getDecorView(), R.id.training_alert_first_details_text));
        assertEquals("Was it you?", text(popup.getWindow().getDecorView(), R.id.training_alert_4_details_text));
        popup.findViewById(R.id.training_alert_fix_now).performClick();

        MainActivity main = (MainActivity) ShellTest.launch(shadowOf(popup).getNextStartedActivity());
        View details = ShellTest.shown(main, TrainingAlertDetailsFragment.class).getView();
        assertTrue(text(details, R.id.training_alert_details_dynamic_text).endsWith(alert.mTrainingAlertMessage.text));
        details.findViewById(R.id.training_alert_details_its_ok_button).performClick();

        ShellTest.until(() -> top(main) instanceof TrainingAlertItsOkFragment);
        JSONObject summary = serverGet(key.getMonitorName() + "/account_summary?osp_account_id=" + URLEncoder.encode(key.getAccountId(), "UTF-8"));
        assertTrue("dismissed on the server", summary.getJSONArray("alerts").getJSONObject(0).getBoolean("dismissed"));
    }
}
