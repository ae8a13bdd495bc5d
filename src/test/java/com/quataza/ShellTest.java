package com.quataza;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.evernote.android.job.Job;
import com.quataza.job.HeartbeatJobCreator;
import com.quataza.job.ServerHeartbeatJob;
import com.quataza.notifications.pushnotifications.PushNotificationGcmListener;
import com.quataza.stubserver.StubServer;
import com.quataza.ui.deeplinks.DeeplinkActivity;
import com.quataza.ui.introscreens.IntroScreensActivity;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.ui.payment.PaymentFragment;
import com.quataza.ui.payment.PromoCodeFragment;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.authorization.Authorization.ProgramType;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.ServerSessionTest;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentialsPref;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.main.BaseMainActivity;
import com.quataza.websecurity.logdogui.totalprotectionmainscreen.TotalProtectionMainFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell as the program starts it, against the stand-in server.
 */
@RunWith(HostRunner.class)
public class ShellTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(8731);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Lets background work and the main looper run, its clock going on, until the condition holds
     * (20 s at most).
     */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static Activity launch(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Starts the activity that the manifest names the launcher, and returns the screen its start
     * reaches: the activity it goes on to, or itself once its splash is gone.
     */
    public static Activity startFromLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity main = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        until(() -> shadowOf(main).peekNextStartedActivity() != null || main.findViewById(R.id.splash).getVisibility() == View.GONE);
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? main : launch(next);
    }

    /**
     * Opens a link as the browser would, and returns the main screen it leads to.
     */
    public static MainActivity openLink(String link) throws Exception {
        Activity deeplink = launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), DeeplinkActivity.class.getName()));
        assertTrue("the link's screen closes", deeplink.isFinishing());
        return (MainActivity) launch(shadowOf(deeplink).getNextStartedActivity());
    }

    public static BaseFragment shown(BaseMainActivity activity, Class<?> screen) throws Exception {
        until(() -> screen.isInstance(activity.navigationHelper.getTopFragment()));
        return activity.navigationHelper.getTopFragment();
    }

    @Test
    public void aFirstStartRegistersWithTheServerAndShowsTheIntro() throws Exception {
        Activity screen = startFromLauncher();

        assertTrue(screen instanceof IntroScreensActivity);
        assertFalse(TextUtils.isEmpty(UserSession.getInstance().getUserId()));
        assertTrue(AuthorizationManager.getInstance().isSubscriptionActive());
    }

    @Test
    public void aLaterStartShowsTheMainScreen() throws Exception {
        Activity intro = startFromLauncher();
        intro.findViewById(R.id.intro_continue_with_ads_button).performClick();

        Activity screen = startFromLauncher();

        assertTrue(screen instanceof MainActivity);
        shown((MainActivity) screen, TotalProtectionMainFragment.class);
    }

    @Test
    public void aLinkOpensTheScreenItNames() throws Exception {
        startFromLauncher();

        MainActivity main = openLink("safenest://opensafenestapp?utm_action=add_promo_code&utm_medium=SPRING");

        View screen = shown(main, PromoCodeFragment.class).getView();
        assertEquals("SPRING", ((TextView) screen.findViewById(R.id.add_promo_editText)).getText().toString());
    }

    @Test
    public void aLinkWithNoActionOpensTheMainScreen() throws Exception {
        startFromLauncher();

        MainActivity main = openLink("safenest://opensafenestapp");

        assertEquals("deep_linking", main.getIntent().getStringExtra("start_main_fragment"));
        // A link without a host holds no query either.
        assertEquals("deep_linking", openLink("safenest:opensafenestapp").getIntent().getStringExtra("start_main_fragment"));
    }

    @Test
    public void thePaymentScreenListsTheOffersAndStaysUnpaid() throws Exception {
        startFromLauncher();
        MainActivity main = openLink("safenest://opensafenestapp?utm_action=offer_screen");
        View screen = shown(main, PaymentFragment.class).getView();
        until(() -> screen.findViewById(R.id.payment_screen_c_buttons).isShown());

        View yearly = screen.findViewById(R.id.payment_screen_c_yearly_linear);
        assertTrue(yearly.isShown());
        assertTrue(screen.findViewById(R.id.payment_screen_c_monthly_linear).isShown());
        yearly.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertFalse(AuthorizationManager.getInstance().isPaidProgram());
        assertEquals(ProgramType.FREE_PROGRAM, AuthorizationManager.getInstance().getProgramType());
    }

    @Test
    public void thePromoCodeIsRefused() throws Exception {
        startFromLauncher();
        MainActivity main = openLink("safenest://opensafenestapp?utm_action=add_promo_code&utm_medium=SPRING");
        View screen = shown(main, PromoCodeFragment.class).getView();
        TextView code = screen.findViewById(R.id.add_promo_editText);
        TextView error = screen.findViewById(R.id.add_promo_error_text);

        code.setText("");
        screen.findViewById(R.id.add_promo_submit).performClick();
        assertEquals("The promo code is missing", error.getText().toString());

        code.setText("SPRING");
        screen.findViewById(R.id.add_promo_submit).performClick();
        until(() -> error.getText().toString().contains("SPRING"));
        assertEquals("The code SPRING is not valid", error.getText().toString());
        assertEquals(ProgramType.FREE_PROGRAM, AuthorizationManager.getInstance().getProgramType());

        // Leaving the app while the code is checked cancels the check and leaves no spinner over the screen.
        screen.findViewById(R.id.add_promo_submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A device registered and synced, with the device-lock monitor on for a locked device.
     */
    private static MonitorKey registeredWithADeviceMonitor() throws Exception {
        ServerSessionTest.registerDevice();
        Tasks.await(DataSyncManager.getInstance()::sync);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        Pair<Integer, MonitorKey> added = Tasks.await(cb -> MonitorStateManager.getInstance().activateMonitor(Providers.DEVICE_LOCK, null, null, cb));
        return added.second;
    }

    public static void push(String from, String... data) throws Exception {
        Bundle message = new Bundle();
        message.putString("from", from);
        for (int i = 0; i < data.length; i += 2) {
            message.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(PushNotificationGcmListener.class).create().get().onMessageReceived(new RemoteMessage(message));
    }

    @Test
    public void eachTypeOfPushMessageIsHandled() throws Exception {
        ServerSessionTest.registerDevice();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        String server = AppConfig.getInstance().getAppSenderId();

        push("0", "msg_type", "data_sync");
        push(server, "msg_type", "data_sync");
        until(() -> AuthorizationManager.getInstance().isSubscriptionActive());
        push(server, "msg_type", "configuration_update");
        until(() -> !TextUtils.isEmpty(MonitoringManager.getInstance().getLogicConfigurationRevision()));

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        MonitorKey monitor = Tasks.<Pair<Integer, MonitorKey>>await(cb -> MonitorStateManager.getInstance()
                .activateMonitor(Providers.DEVICE_LOCK, null, null, cb)).second;
        push(server, "msg_type", "alert", "service", monitor.getMonitorName(), "account_id", monitor.getAccountId(),
                "severity", "high", "alert_type", "device_lock");
        until(() -> shadowOf(notifications).size() == 1);
        push(AppConfig.getInstance().getMixpanelSenderId(), "mp_title", "Spring offer", "mp_message", "Half price today");
        until(() -> shadowOf(notifications).size() == 2);

        assertEquals("Spring offer", shadowOf(shadowOf(notifications).getNotification("MIX_PANEL_NOTIFICATION".hashCode())).getContentTitle());
        // A campaign's link without a host is not opened, and its notification still shows.
        push(AppConfig.getInstance().getMixpanelSenderId(), "mp_title", "Summer offer", "mp_message", "Half price today", "link", "acme:offer");
        until(() -> "Summer offer".equals(shadowOf(shadowOf(notifications).getNotification("MIX_PANEL_NOTIFICATION".hashCode())).getContentTitle()));
    }

    @Test
    public void aConfigWithoutItsOptionalKeysIsStillApplied() throws Exception {
        assertTrue(RemoteConfig.getInstance().applyConfig(new JSONObject("{\"dog_bar_message\":{}}")));

        assertTrue(RemoteConfig.getInstance().isDontShowInviteScreen());
    }

    @Test
    public void theHeartbeatJobSendsTheMonitorsRealStates() throws Exception {
        MonitorKey monitor = registeredWithADeviceMonitor();

        Job job = new HeartbeatJobCreator().create(ServerHeartbeatJob.HEARTBEAT_JOB_TAG);
        Method setContext = Job.class.getDeclaredMethod("setContext", Context.class);
        setContext.setAccessible(true);
        setContext.invoke(job, RuntimeEnvironment.getApplication());
        Method run = ServerHeartbeatJob.class.getDeclaredMethod("onRunJob", Job.Params.class);
        run.setAccessible(true);
        assertEquals(Job.Result.SUCCESS, run.invoke(job, (Object) null));

        JsonObject sent = server.lastHeartbeat(UserSession.getInstance().getUserId());
        JsonObject state = sent.getAsJsonObject("osps").getAsJsonObject(monitor.getMonitorName()).getAsJsonObject(monitor.getAccountId());
        assertEquals(MonitorStateManager.getInstance().getMonitorState(monitor).isMonitorStateRunning(), state.get("on").getAsBoolean());
        assertEquals(MonitorStateManager.getInstance().countMonitors(true), sent.get("number_of_monitors").getAsInt());
    }

    @Test
    public void anOlderAppIsOfferedTheUpdate() throws Exception {
        server.stop();
        System.setProperty("stubserver.newest_version_code", "2");
        try {
            server = StubServer.start(8731);
        } finally {
            System.clearProperty("stubserver.newest_version_code");
        }
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = (MainActivity) launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        until(() -> main.getSupportFragmentManager().findFragmentByTag("install_new_version_dialog") != null);
    }

    @Test
    public void theRateDialogOfALinkOpensItsMoreInfoPageAndSendsTheFeedbackToTheServerAndCloses() throws Exception {
        startFromLauncher().findViewById(R.id.intro_continue_with_ads_button).performClick();
        MainActivity main = openLink("safenest://opensafenestapp?utm_action=rate_screen");
        until(() -> main.getSupportFragmentManager().findFragmentByTag("rate_or_feedback_dialog") != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate_or_feedback_dialog")).getView();
        dialog.findViewById(R.id.training_more_info).performClick();
        assertEquals("https://blog.example/learning-mode/", shadowOf(main).getNextStartedActivity().getDataString());

        ((RatingBar) dialog.findViewById(R.id.rating_bar_stars)).setRating(3);
        ((EditText) dialog.findViewById(R.id.rate_email_box)).setText("ann@example.com");
        ((EditText) dialog.findViewById(R.id.rate_feedback_box)).setText("The scan is slow.");
        dialog.findViewById(R.id.rate_send_feedback_or_continue).performClick();

        until(() -> main.getSupportFragmentManager().findFragmentByTag("rate_or_feedback_dialog") == null);
        until(() -> server.feedback(UserSession.getInstance().getUserId()).size() == 1);
        assertTrue(server.feedback(UserSession.getInstance().getUserId()).get(0).toString().contains("The scan is slow."));
    }

    @Test
    public void anUpgradeBringsBackTheMonitorsAnOlderVersionKept() throws Exception {
        // What an older version left: a registered device, its version, its monitors and their
        // old-style credentials.
        ServerSessionTest.registerDevice();
        AppPrefs.getInstance().setPrefInt("version_check", 80);
        AppPrefs.getInstance().setPrefString("my_apps", "dropbox;card_guard;evernote");
        AppPrefs.getInstance().setPrefString("card_guard_data", "{\"name\":\"Lena Park\",\"country\":\"US\",\"zip\":\"94110\"}");
        MonitoringPrefs.getInstance().setPrefString("cred_dropbox", "lena.park@post.test;Sunny;Day9");
        MonitoringPrefs.getInstance().setPrefString("cred_evernote", "lpark;n0tes&more");
        // The new version installed, and its process started: App's start runs again (the common
        // layer's one-time create as new).
        App app = App.getAppContext();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
        Field common = QuataZaCommon.class.getDeclaredField("instance");
        common.setAccessible(true);
        common.set(null, null);
        app.onCreate();

        shown((MainActivity) startFromLauncher(), TotalProtectionMainFragment.class);
        for (String name : new String[]{Providers.DROPBOX, Providers.CARD_GUARD, Providers.EVERNOTE}) {
            until(() -> MonitorStateManager.getInstance().getMonitorInstancesByName(name).size() == 1
                    && MonitorStateManager.getInstance().getMonitorInstancesByName(name).get(0).isMonitorStateRunning());
        }
        assertEquals("Sunny;Day9", OspCredentialsPref.getInstance().getCredentials(Providers.DROPBOX).getPassword());
        assertEquals("lpark", OspCredentialsPref.getInstance().getCredentials(Providers.EVERNOTE).getUsername());
        assertEquals(120, AppPrefs.getInstance().getPrefInt("version_check"));
    }
}
