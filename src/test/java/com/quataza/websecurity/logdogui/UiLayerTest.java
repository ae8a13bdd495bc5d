package com.quataza.websecurity.logdogui;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Pair;
import android.widget.TextView;

import com.quataza.HostRunner;
import com.quataza.Tasks;
import com.quataza.stubserver.StubServer;
import com.quataza.websecurity.logdogcommon.ServerSessionTest;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor.MonitorCategory;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager.MonitorViewStatus;
import com.quataza.websecurity.logdogui.monitors.MonitorViewProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI layer as App initialises it.
 */
@RunWith(HostRunner.class)
public class UiLayerTest {

    @Test
    public void eachCategoryListsItsMonitorsWithTitleColourAndIcon() {
        Context context = RuntimeEnvironment.getApplication();
        MonitorViewProvider catalogue = UiContext.getInstance().getResources();
        Map<MonitorCategory, ArrayList<String>> titles = new LinkedHashMap<>();
        for (MonitorCategory category : MonitorCategory.values()) {
            titles.put(category, new ArrayList<>());
            Set<Integer> colours = new HashSet<>();
            for (String name : MonitorStateManager.getInstance().getAvailableMonitorsForCategory(category)) {
                titles.get(category).add(catalogue.getTitle(name));
                TextView icon = new TextView(context);
                catalogue.applySummaryStyle(name, icon);
                assertEquals(name + ": one glyph of the icon font", 1, icon.getText().length());
                colours.add(icon.getPaint().getShader() != null ? -1 : icon.getCurrentTextColor());
            }
            assertEquals(category + ": an icon colour each", titles.get(category).size(), colours.size());
        }
        assertEquals("{ONLINE_ACCOUNTS=[Google, Facebook, Dropbox, Twitter, Yahoo, Evernote, Instagram, LinkedIn, Slack, Microsoft],"
                + " EXPOSED_INFO=[Data Breach Detector, Card Protector],"
                + " DEVICE=[Device Access, Device Breach Detector, WiFi Protector, App Scanner]}", titles.toString());
        assertEquals(R.drawable.slack_color, catalogue.getColor(Providers.SLACK));
    }

    @Test
    public void aDeviceMonitorTurnsFromProtectedToFixNowWhenTheDeviceLosesItsLock() throws Exception {
        StubServer server = StubServer.start(8731);
        try {
            ServerSessionTest.registerDevice();
            Tasks.await(DataSyncManager.getInstance()::sync);
            KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
            MonitorStateManager monitors = MonitorStateManager.getInstance();
            shadowOf(keyguard).setIsDeviceSecure(true);
            Pair<Integer, MonitorKey> added = Tasks.await(cb -> monitors.activateMonitor(Providers.DEVICE_LOCK, null, null, cb));

            assertEquals(MonitorViewStatus.PROTECTED, statusAfterAScan(added.second));
            shadowOf(keyguard).setIsDeviceSecure(false);
            assertEquals(MonitorViewStatus.FIX_NOW, statusAfterAScan(added.second));
        } finally {
            server.stop();
        }
    }

    private static MonitorViewStatus statusAfterAScan(MonitorKey key) throws Exception {
        MonitorStateManager monitors = MonitorStateManager.getInstance();
        Tasks.<Void>await(cb -> monitors.executeMonitor(key, true, cb));
        Tasks.<Integer>await(cb -> monitors.updateMonitorAccountSummaryData(key, cb));
        return monitors.getMonitorState(key).getMonitorViewStatus();
    }
}
