package com.quataza.websecurity.logdogmonitorstate;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Pair;

import com.quataza.App;
import com.quataza.HostRunner;
import com.quataza.Tasks;
import com.quataza.stubserver.StubServer;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.ServerSessionTest;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationManager;
import com.quataza.websecurity.logdogcommon.billing.InAppBillingManager;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.referral.ReferralManager;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.subscription.SubscriptionManager;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitoring.MonitoringPrefs;
import com.quataza.websecurity.logdogmonitoring.logicmanager.login.LoginResult;
import com.quataza.websecurity.logdogmonitoring.monitors.ICredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.MonitoringManager;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitoring.monitors.databreachmonitor.DataBreachData;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.IOspMonitorStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentials;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspCredentialsPref;
import com.quataza.websecurity.logdogmonitoring.monitors.ospmonitor.OspMonitorStatus;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager.AlertHandleReason;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.alerthandle.DismissAlertExtraData;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.quataza.Tasks.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitor state manager as App creates it, against the stand-in server: the device is
 * registered and synced (the free program: three providers) before each test.
 */
@RunWith(HostRunner.class)
public class MonitorStateTest {

    private StubServer server;

    @Before
    public void registerDevice() throws Exception {
        server = StubServer.start(8731);
        ServerSessionTest.registerDevice();
        await(DataSyncManager.getInstance()::sync);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A restart: the singletons' instances cleared, then App.onCreate again on the same app and files. */
    private static MonitorStateManager restart() throws Exception {
        for (Class<?> c : new Class<?>[]{QuataZaCommon.class, LogbackLogger.class, SubscriptionManager.class,
                AuthorizationManager.class, InAppBillingManager.class, AppLocale.class, DataSyncManager.class,
                ReferralManager.class, UserSession.class, MonitoringPrefs.class, OspCredentialsPref.class,
                MonitoringManager.class, MonitorStatePref.class, MonitorStateManager.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        RuntimeEnvironment.getApplication().onCreate();
        return App.getMonitorStateManager();
    }

    /** Adds as the UI does: an online account comes with the result of its login. */
    private static Pair<Integer, MonitorKey> add(String name, ICredentials credentials) throws Exception {
        return await(cb -> MonitorStateManager.getInstance().activateMonitor(name, credentials, loginOf(credentials), cb));
    }

    private static LoginResult loginOf(ICredentials credentials) {
        return credentials instanceof OspCredentials ? new LoginResult(new ArrayList<>()) : null;
    }

    @Test
    public void anAddedMonitorIsSavedAndBackAfterARestart() throws Exception {
        Pair<Integer, MonitorKey> added = add(Providers.DEVICE_LOCK, null);
        assertEquals(0, (int) added.first);

        MonitorStateManager monitors = restart();
        assertTrue("the first of its name is primary", monitors.getMonitorState(added.second).isPrimaryAccount());
        assertTrue("the monitoring layer has it too", MonitoringManager.getInstance().setPrimaryMonitor(added.second, true));
        assertEquals("already added", 2, (int) add(Providers.DEVICE_LOCK, null).first);
    }

    @Test
    public void addingPastTheProgramsProvidersIsRefusedAsNotAuthorized() throws Exception {
        assertEquals(0, (int) add(Providers.DATA_BREACHES, new DataBreachData("jane@example.com")).first);
        assertEquals(0, (int) add(Providers.CARD_GUARD, new CardProtectorData("Jane Roe", "US", "10001")).first);
        assertEquals(0, (int) add(Providers.GOOGLE, onlineAccount("jane")).first);

        assertEquals(5, (int) add(Providers.FACEBOOK, onlineAccount("jane")).first);
        assertEquals("one card account only", 4, (int) add(Providers.CARD_GUARD, new CardProtectorData("Joe Roe", "US", "10002")).first);
    }

    @Test
    public void handlingAnAlertChangesTheSummary() throws Exception {
        server.addStolenCard("Jane Roe", "10001", "US", "412345", "12/27", "30");
        MonitorKey key = add(Providers.CARD_GUARD, new CardProtectorData("Jane Roe", "US", "10001")).second;
        MonitorStateManager monitors = MonitorStateManager.getInstance();
        Tasks.<Void>await(cb -> monitors.executeMonitor(key, true, cb));
        assertEquals(200, (int) Tasks.<Integer>await(cb -> monitors.updateMonitorAccountSummaryData(key, cb)));
        IAccountSummary summary = monitors.getMonitorAccountSummaryData(key);
        assertEquals(1, summary.getMonitorActiveAlerts());
        String alertId = ((IMonitorAlertData) summary.getAlerts().get(0)).getId();

        assertTrue(await(cb -> monitors.handleAlert(key, alertId, AlertHandleReason.OPENED, 0, null, cb)));
        assertTrue(summary.getAlert(alertId).isOpened());
        assertTrue(await(cb -> monitors.handleAlert(key, alertId, AlertHandleReason.DISMISSED, 0, new DismissAlertExtraData(false), cb)));
        assertEquals(0, summary.getMonitorActiveAlerts());
    }

    @Test
    public void aRemovedMonitorIsGoneAfterARestart() throws Exception {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        MonitorKey key = add(Providers.DEVICE_LOCK, null).second;
        assertEquals("the app shows the status bar for its first monitor", 1, shadowOf(notifications).size());
        assertEquals(0, (int) Tasks.<Integer>await(cb -> MonitorStateManager.getInstance().removeMonitor(key, cb)));

        assertEquals("and takes it down with the last", 0, shadowOf(notifications).size());
        assertEquals(0, restart().countMonitors());
    }

    @Test
    public void removingThePrimaryAccountMakesTheNextOnePrimary() throws Exception {
        MonitorStateManager monitors = MonitorStateManager.getInstance();
        MonitorKey first = monitors.activateMonitorForMigration(Providers.DATA_BREACHES, new DataBreachData("jane@example.com"), null).second;
        MonitorKey second = monitors.activateMonitorForMigration(Providers.DATA_BREACHES, new DataBreachData("joe@example.com"), null).second;
        assertFalse(monitors.getMonitorState(second).isPrimaryAccount());

        assertEquals(0, (int) Tasks.<Integer>await(cb -> monitors.removeMonitor(first, cb)));
        assertTrue(restart().getMonitorState(second).isPrimaryAccount());
    }

    @Test
    public void backgroundMonitorsAreCountedOnlyWhenAskedAndNotByTheProgram() throws Exception {
        MonitorStateManager monitors = MonitorStateManager.getInstance();
        assertEquals(4, ((ArrayList<?>) await(monitors::activateBackgroundMonitorsIfNeeded)).size());
        assertEquals(0, (int) add(Providers.DATA_BREACHES, new DataBreachData("jane@example.com")).first);

        assertEquals(5, monitors.countMonitors(true));
        assertEquals(1, monitors.countMonitors(false));
        assertEquals("{data_breaches=1}", monitors.getActivatedMonitorsCountSortedByName().toString());
    }

    @Test
    public void sessionExpiryIsReportedOnItsEdgesThoughTheMonitorsSendNoOldValues() throws Exception {
        MonitorStateManager monitors = MonitorStateManager.getInstance();
        MonitorKey key = monitors.activateMonitorForMigration(Providers.GOOGLE, onlineAccount("jane"), loginOf(onlineAccount("jane"))).second;
        ArrayList<Boolean> reports = new ArrayList<>();
        monitors.registerSessionExpiredListener((state, expired) -> reports.add(expired));
        OspMonitorStatus status = new OspMonitorStatus(key.getAccountId(), key.getMonitorName());
        status.registerOspMonitorStatusListener(monitors);

        for (IOspMonitorStatus.LoginStatus login : new IOspMonitorStatus.LoginStatus[]{IOspMonitorStatus.LoginStatus.SESSION_EXPIRED,
                IOspMonitorStatus.LoginStatus.SESSION_EXPIRED, IOspMonitorStatus.LoginStatus.LOGGED_IN}) {
            status.setLoginStatus(login);
            status.commitStatusUpdates();
        }
        assertEquals("[true, false]", reports.toString());
    }

    private static OspCredentials onlineAccount(String userName) {
        OspCredentials credentials = new OspCredentials();
        credentials.setUserName(userName);
        return credentials;
    }
}
