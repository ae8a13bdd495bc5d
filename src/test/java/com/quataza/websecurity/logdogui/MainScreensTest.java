package com.quataza.websecurity.logdogui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quataza.HostRunner;
import com.quataza.ShellTest;
import com.quataza.Tasks;
import com.quataza.stubserver.StubServer;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.ui.payment.PaymentFragment;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.MonitoringTest;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitorstate.CardProtectorMonitorState;
import com.quataza.websecurity.logdogmonitorstate.DataBreachMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogui.accountsummaryscreens.phamonitor.PHAMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.category.CategoryFragment;
import com.quataza.websecurity.logdogui.databreach.AddDataBreachMonitorFragment;
import com.quataza.websecurity.logdogui.feedback.FeedbackFragment;
import com.quataza.websecurity.logdogui.fragments.AddMonitorFragment;
import com.quataza.websecurity.logdogui.fragments.LoginWebViewFragment;
import com.quataza.websecurity.logdogui.monitorlogin.MonitorLoginFragment;
import com.quataza.websecurity.logdogui.monitorselection.MonitorSelectionFragment;
import com.quataza.websecurity.logdogui.monitorsetup.LocationFragment;
import com.quataza.websecurity.logdogui.monitorsetup.VerifyAppsFragment;
import com.quataza.websecurity.logdogui.monitorselection.MultipleMonitorSelectionDialog;
import com.quataza.websecurity.logdogui.notifications.InfoFragment;
import com.quataza.websecurity.logdogui.notifications.StatusBarNotifications;
import com.quataza.websecurity.logdogui.scanresult.ScanResultAdapter;
import com.quataza.websecurity.logdogui.scanresult.ScanResultFragment;
import com.quataza.websecurity.logdogui.scanresults.model.MonitorResult;
import com.quataza.websecurity.logdogui.scanresults.model.ScanResultManager;
import com.quataza.websecurity.logdogui.settings.SettingsDialogFragment;
import com.quataza.websecurity.logdogui.totalprotectionmainscreen.TotalProtectionMainFragment;
import com.quataza.websecurity.logdogui.totalprotectionscanner.TotalProtectionScannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screens as the program starts them, in the main activity, against the stand-in server:
 * before each test the app's first start registers and syncs the device (the free program) and
 * the user leaves its intro, so that a later start shows the main screen.
 */
@RunWith(HostRunner.class)
public class MainScreensTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8731);
        ShellTest.startFromLauncher().findViewById(R.id.intro_continue_with_ads_button).performClick();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    private static List<String> titles(RecyclerView.Adapter adapter) {
        List<String> titles = new ArrayList<>();
        for (MonitorResult result : ((ScanResultAdapter) adapter).getItems()) {
            titles.add(result.getTitle());
        }
        return titles;
    }

    private BaseFragment top() {
        return main.navigationHelper.getTopFragment();
    }

    @Test
    public void theScanListsTheRisksAndTheCategoryItsMonitors() throws Exception {
        main = (MainActivity) ShellTest.startFromLauncher();
        View screen = ShellTest.shown(main, TotalProtectionMainFragment.class).getView();
        Tasks.wait(Duration.ofSeconds(1));
        TotalProtectionScannerView scanner = screen.findViewById(R.id.scanner);
        long now = SystemClock.uptimeMillis();
        scanner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, scanner.getWidth() / 2f, scanner.getHeight() / 2f, 0));

        // Before the first scan the user picks the online accounts to scan (Google and Facebook are picked already).
        Tasks.wait(Duration.ofSeconds(6));
        MultipleMonitorSelectionDialog accounts = (MultipleMonitorSelectionDialog) main.getSupportFragmentManager()
                .findFragmentByTag(MultipleMonitorSelectionDialog.class.getName());
        accounts.getView().findViewById(R.id.multiple_monitor_selection_continue_button).performClick();

        Tasks.wait(Duration.ofSeconds(40));
        assertTrue(top() instanceof ScanResultFragment);
        View results = top().getView();
        // The app's start has turned the device's own monitors on: left are the accounts, e-mails and card.
        assertEquals("4", ((TextView) results.findViewById(R.id.scan_result_header_title_num_of_risks)).getText().toString());
        assertEquals("[Protect your Google account, Protect your Facebook account, Turn on Data Breach Detector, Turn on Card Protector]",
                titles(((RecyclerView) results.findViewById(R.id.scan_result_recycler_view)).getAdapter()).toString());

        main.popFragment();
        Tasks.wait(Duration.ofSeconds(1));
        top().getView().findViewById(R.id.accounts_protection_category).performClick();
        Tasks.wait(Duration.ofSeconds(1));
        assertTrue(top() instanceof CategoryFragment);
        View category = top().getView();
        RecyclerView list = category.findViewById(R.id.category_monitors_list);
        assertEquals("[Not protected yet]", texts(list, R.id.section_first_title).toString());
        assertEquals("[Google, Facebook, Dropbox, Twitter, Yahoo, Evernote, Instagram, LinkedIn, Slack, Microsoft]",
                texts(list, R.id.name).toString());
    }

    @Test
    public void aCardIsAddedFromTheSelectionScreenAndAnEmptyNameRefused() throws Exception {
        // As a link to the selection screen opens it.
        main = ShellTest.openLink("safenest://opensafenestapp?utm_action=osp_selection&utm_medium=single");
        ShellTest.shown(main, MonitorSelectionFragment.class);
        Tasks.wait(Duration.ofSeconds(1));
        GridView grid = top().getView().findViewById(R.id.monitor_select_gridview);
        int card = MonitorStateManager.getInstance().getAvailableMonitors().indexOf(Providers.CARD_GUARD);
        grid.performItemClick(grid.getAdapter().getView(card, null, grid), card, card);

        // The main activity starts again on the chosen monitor's login: for a card, the card's home.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Providers.CARD_GUARD, next.getStringExtra("start_login_fragment"));
        assertTrue(main.isFinishing());
        assertEquals(UiContext.getInstance().getResources().getFirstScreenClass().getName(), next.getComponent().getClassName());
        MainActivity started = (MainActivity) ShellTest.launch(next);
        ShellTest.shown(started, AddMonitorFragment.class);
        Tasks.wait(Duration.ofSeconds(1));
        View screen = started.navigationHelper.getTopFragment().getView();
        EditText name = screen.findViewById(R.id.card_protector_add_monitor_name);
        ((EditText) screen.findViewById(R.id.card_protector_add_monitor_zip)).setText("10001");
        screen.findViewById(R.id.card_protector_add_monitor_submit_button).performClick();
        assertEquals("Required", name.getError().toString());

        name.setText("Ann Smith");
        screen.findViewById(R.id.card_protector_add_monitor_submit_button).performClick();
        ShellTest.until(() -> MonitorStateManager.getInstance().countMonitorInstances(Providers.CARD_GUARD) == 1);
        CardProtectorMonitorState added = (CardProtectorMonitorState) MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.CARD_GUARD).get(0);
        assertEquals("Ann Smith", added.getCreditCardName());
    }

    @Test
    public void anAccountIsAddedWhenItsLoginPageReportsTheCredentials() throws Exception {
        // As a link to the account's login opens it (the same screen as its row in the category).
        main = ShellTest.openLink("safenest://opensafenestapp?utm_action=loginPage&utm_medium=" + Providers.GOOGLE);
        ShellTest.shown(main, LoginWebViewFragment.class);
        Tasks.wait(Duration.ofSeconds(1));
        WebView page = top().getView().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pages/google/login"));

        // What the page's script does on a refused sign-in (it shows its form again), and then once
        // the user has logged in.
        MonitoringTest.bridge(page, "processCredentials", "", "");
        Tasks.wait(Duration.ofSeconds(1));
        assertEquals(0, MonitorStateManager.getInstance().countMonitorInstances(Providers.GOOGLE));
        MonitoringTest.bridge(page, "processCredentials", "ann@example.com", "secret");
        MonitoringTest.bridge(page, "finishedWithSuccess");

        // A free user's first account hands over to the offer of the paid plan.
        ShellTest.shown(main, PaymentFragment.class);
        OspMonitorState added = (OspMonitorState) MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.GOOGLE).get(0);
        assertEquals("ann@example.com", added.getMonitorUserName());
    }

    @Test
    public void dataBreachEmailsAreAddedAndAnEmptyFieldIsRefused() throws Exception {
        main = ShellTest.openLink("safenest://opensafenestapp?utm_action=loginPage&utm_medium=" + Providers.DATA_BREACHES);
        ShellTest.shown(main, AddDataBreachMonitorFragment.class);
        Tasks.wait(Duration.ofSeconds(1));
        View screen = top().getView();
        LinearLayout entries = screen.findViewById(R.id.data_breach_add_monitor_new_monitor_layout);
        assertEquals("Add at least one e-mail address.", ((TextInputLayout) entries.getChildAt(0)).getError().toString());

        screen.findViewById(R.id.data_breach_add_monitor_submit_button).performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Nothing changed: add an e-mail address or remove one.", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tasks.wait(Duration.ofMillis(100));
        assertEquals(0, MonitorStateManager.getInstance().countMonitorInstances(Providers.DATA_BREACHES));

        ((TextInputLayout) entries.getChildAt(0)).getEditText().setText("ann@example.com");
        screen.findViewById(R.id.data_breach_add_monitor_submit_button).performClick();
        ShellTest.until(() -> MonitorStateManager.getInstance().countMonitorInstances(Providers.DATA_BREACHES) == 1);
        DataBreachMonitorState added = (DataBreachMonitorState) MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.DATA_BREACHES).get(0);
        assertEquals("ann@example.com", added.getMonitorEmail());
    }

    @Test
    public void settingsChangeTheLanguageAndTellTheServer() throws Exception {
        // As the status bar notification's settings button starts the main activity.
        main = (MainActivity) ShellTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("start_side_menu_settings", "status_bar_settings"));
        ShellTest.until(() -> main.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.class.getName()) != null);
        Tasks.wait(Duration.ofSeconds(1));
        DialogFragment settings = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.class.getName());
        Spinner languages = settings.getView().findViewById(R.id.locale_spinner);
        int portuguese = Arrays.asList(AppLocale.getInstance().getLocaleKeys()).indexOf("pt_BR");

        languages.setSelection(portuguese);
        Tasks.wait(Duration.ofSeconds(1));
        assertEquals("pt_BR", AppLocale.getInstance().getSavedLocale());
        assertEquals("Restart the app to apply the language", ShadowToast.getTextOfLatestToast());
        ShellTest.until(() -> !AppLocale.getInstance().isLocaleChanged());
    }

    @Test
    public void feedbackRefusesABadEmailAndSendsAGoodOne() throws Exception {
        // As the side menu's feedback item opens it.
        main = (MainActivity) ShellTest.startFromLauncher();
        View home = ShellTest.shown(main, TotalProtectionMainFragment.class).getView();
        home.findViewById(R.id.menu_toggle).performClick();
        Tasks.wait(Duration.ofSeconds(1));
        home.findViewById(R.id.left_nav_send_feedback).performClick();
        ShellTest.shown(main, FeedbackFragment.class);
        Tasks.wait(Duration.ofSeconds(1));
        View screen = top().getView();
        ((EditText) screen.findViewById(R.id.email)).setText("ann@example");
        screen.findViewById(R.id.subject_layout).performClick();
        ((LinearLayout) screen.findViewById(R.id.subject_list)).getChildAt(1).performClick();
        ((EditText) screen.findViewById(R.id.message)).setText("The scan found my old account.");
        screen.findViewById(R.id.submit_button).performClick();
        assertEquals("[Please enter a valid email address]", texts(screen, R.id.email_must_text).toString());

        ((EditText) screen.findViewById(R.id.email)).setText("ann@example.com");
        screen.findViewById(R.id.submit_button).performClick();
        assertEquals("[]", texts(screen, R.id.email_must_text).toString());
        ShellTest.until(() -> main.getSupportFragmentManager().findFragmentByTag("feedback_thank_you_dialog") != null);
    }

    /** As the user signs in on the authorize page the login screen opens, then allows or refuses. */
    private static String authorize(String page, String decision) throws Exception {
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        HttpUrl url = HttpUrl.parse(page);
        Response signIn = browser.newCall(new Request.Builder().url(url.resolve("/pages/microsoft/login"))
                .post(new FormBody.Builder().add("user", "ann").add("pass", "secret").build()).build()).execute();
        String cookie = signIn.header("Set-Cookie").split(";")[0];
        return browser.newCall(new Request.Builder().url(url.resolve("/pages/microsoft/oauth/authorize")).header("Cookie", cookie)
                .post(new FormBody.Builder().add("redirect_uri", url.queryParameter("redirect_uri")).add("decision", decision).build())
                .build()).execute().header("Location");
    }

    @Test
    public void anOAuthAccountIsAddedWithTheCodeItsAuthorizationGivesAndARefusalAddsNothing() throws Exception {
        for (String decision : new String[]{"deny", "allow"}) {
            main = ShellTest.openLink("safenest://opensafenestapp?utm_action=loginPage&utm_medium=" + Providers.MICROSOFT);
            ShellTest.shown(main, LoginWebViewFragment.class);
            Tasks.wait(Duration.ofSeconds(1));
            WebView page = top().getView().findViewById(R.id.webview);
            String callback = authorize(shadowOf(page).getLastLoadedUrl(), decision);

            // What the page's script does with the sign-in form and then with the callback page.
            MonitoringTest.bridge(page, "processCredentials", "ann", "secret");
            if (callback.contains("code=")) {
                // The account's login then asks for a token, and the user leaves it before the answer.
                List<Fragment> left = new ArrayList<>();
                main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentResumed(FragmentManager fragments, Fragment screen) {
                        if (screen instanceof MonitorLoginFragment) {
                            left.add(screen);
                            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(main::onBackPressed);
                        }
                    }
                }, false);
                MonitoringTest.bridge(page, "reportOAuthCallbackUrl", callback);
                MonitoringTest.bridge(page, "finishedWithSuccess");
                ShellTest.until(() -> left.size() == 1 && !left.get(0).isAdded());
                BaseFragment back = top();
                Thread.sleep(1000); // the token's answer arrives after the user has left, and changes nothing
                Tasks.wait(Duration.ofSeconds(1));
                assertEquals(back, top());
            } else {
                MonitoringTest.bridge(page, "finishedWithError");
            }
            Tasks.wait(Duration.ofSeconds(1));
            int added = decision.equals("allow") ? 1 : 0;
            ShellTest.until(() -> MonitorStateManager.getInstance().countMonitorInstances(Providers.MICROSOFT) == added);
        }
    }

    @Test
    public void aDayAfterTheFirstAccountTheReminderNamesTheOthersAndItsTapListsThem() throws Exception {
        OspCredentials credentials = new OspCredentials();
        credentials.setUserName("ann");
        credentials.setPassword("secret");
        Tasks.<Pair<Integer, MonitorKey>>await(cb -> MonitorStateManager.getInstance().activateMonitor(Providers.GOOGLE, credentials,
                new LoginResult(false, new ArrayList<>(), null), cb));

        // A day later the reminder's alarm goes off.
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if ("com.quataza.operation.MISSING_OSP_NOTIFICATION".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                alarms.fireAlarm(alarm);
            }
        }
        Tasks.wait(Duration.ofSeconds(1));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification reminder = shadowOf(notifications).getNotification(3);
        String others = "Facebook, Dropbox, Twitter, Yahoo, Evernote, Instagram, LinkedIn, Slack, Microsoft";
        assertEquals(others, ((TextView) reminder.contentView.apply(app, null).findViewById(R.id.text)).getText().toString());

        main = (MainActivity) ShellTest.launch(shadowOf(reminder.contentIntent).getSavedIntent());
        View screen = ShellTest.shown(main, InfoFragment.class).getView();
        assertEquals("[Protect more accounts]", texts(screen, R.id.infoTitle).toString());
        assertEquals("[" + others + "]", texts(screen, R.id.ospName).toString());
        assertEquals(null, shadowOf(notifications).getNotification(3));
    }

    @Test
    public void aDeviceMonitorsLinkOpensItsSetupWhileItIsNotRunningAndItsSummaryWhenItRuns() throws Exception {
        // With location off, the Wi-Fi monitor's next run stops it.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        IMonitorState wifi = MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.WIFI).get(0);
        Tasks.<Void>await(cb -> MonitorStateManager.getInstance().executeMonitor(new MonitorKey(Providers.WIFI, wifi.getMonitorStateAccountId()), true, cb));
        ShellTest.until(() -> !wifi.isMonitorStateRunning());

        main = ShellTest.openLink("safenest://opensafenestapp?utm_action=summary_screen&utm_medium=" + Providers.WIFI);
        View setup = ShellTest.shown(main, LocationFragment.class).getView();
        // Its button opens the location settings once, for their result.
        Intent earlier = shadowOf(main).peekNextStartedActivity();
        setup.findViewById(R.id.enable_monitor_submit_button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(earlier, shadowOf(main).getNextStartedActivity());
        main = ShellTest.openLink("safenest://opensafenestapp?utm_action=summary_screen&utm_medium=" + Providers.PHA);
        ShellTest.shown(main, PHAMonitorSummaryFragment.class);
    }

    @Test
    public void withVerifyAppsOffTheAppScannersRowOpensItsSetupWhoseButtonTurnsItOnAndRunsTheMonitor() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Global.putInt(app.getContentResolver(), "package_verifier_enable", 0);
        IMonitorState scanner = MonitorStateManager.getInstance().getMonitorInstancesByName(Providers.PHA).get(0);
        Tasks.<Void>await(cb -> MonitorStateManager.getInstance().executeMonitor(new MonitorKey(Providers.PHA, scanner.getMonitorStateAccountId()), true, cb));
        ShellTest.until(() -> !scanner.isMonitorStateRunning());

        // The categories open after a first scan, which the scan's own test runs.
        ScanResultManager.getInstance().markScanTime();
        main = (MainActivity) ShellTest.startFromLauncher();
        ShellTest.shown(main, TotalProtectionMainFragment.class).getView().findViewById(R.id.device_protection_category).performClick();
        RecyclerView list = ShellTest.shown(main, CategoryFragment.class).getView().findViewById(R.id.category_monitors_list);
        String title = UiContext.getInstance().getResources().getTitle(Providers.PHA);
        ShellTest.until(() -> texts(list, R.id.name).contains(title));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.name).contains(title)) {
                list.getChildAt(i).performClick();
            }
        }
        View setup = ShellTest.shown(main, VerifyAppsFragment.class).getView();
        setup.findViewById(R.id.enable_monitor_submit_button).performClick();

        ShellTest.shown(main, CategoryFragment.class);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "package_verifier_enable"));
        assertTrue(scanner.isMonitorStateRunning());
    }

    @Test
    public void theSideMenusLinksOpenTheirPages() throws Exception {
        main = (MainActivity) ShellTest.startFromLauncher();
        View home = ShellTest.shown(main, TotalProtectionMainFragment.class).getView();
        home.findViewById(R.id.menu_toggle).performClick();
        Tasks.wait(Duration.ofSeconds(1));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        List<String> opened = new ArrayList<>();
        for (int link : new int[]{R.id.left_nav_beta, R.id.left_nav_faq, R.id.left_nav_blogdog, R.id.left_nav_privacy}) {
            home.findViewById(link).performClick();
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        }
        assertEquals("[https://play.google.com/apps/testing/com.quataza.websecurity, https://www.vendor.example/faq-file, "
                + "https://vendor.example/our-blog/, https://www.vendor.example/privacy]", opened.toString());
    }

    @Test
    public void theSettingsBoxToHideTheStatusBarIconHidesItWhenTicked() throws Exception {
        // The app's start has turned the device's monitors on, which show the secure icon.
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        int icon = StatusBarNotifications.getStatusBarNotificationId();
        ShellTest.until(() -> shadowOf(notifications).getNotification(icon) != null);
        // As the icon's settings button starts the main activity.
        main = (MainActivity) ShellTest.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("start_side_menu_settings", "status_bar_settings"));
        ShellTest.until(() -> main.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.class.getName()) != null);
        Tasks.wait(Duration.ofSeconds(1));
        View settings = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(SettingsDialogFragment.class.getName())).getView();
        CheckBox hide = settings.findViewById(R.id.settings_secure_icon_checkbox);
        assertEquals("[Hide the secure icon in the status bar]", texts(settings, R.id.settings_secure_icon_text).toString());
        assertFalse(hide.isChecked());

        hide.performClick();
        assertEquals(null, shadowOf(notifications).getNotification(icon));
        hide.performClick();
        ShellTest.until(() -> shadowOf(notifications).getNotification(icon) != null);
    }
}
