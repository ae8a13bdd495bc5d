package com.quataza.websecurity.logdogui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.accountsummaryscreens.AccountSummaryFragment;
import com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary.GenericAccountSummaryFragment;
import com.quataza.websecurity.logdogui.accountsummaryscreens.phamonitor.PHAMonitorSummaryFragment;
import com.quataza.websecurity.logdogui.alerthandlers.AccountAlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.AlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.DataBreachAlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.GenericAlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.OspAlertHandler;
import com.quataza.websecurity.logdogui.main.BaseMainActivity;
import com.quataza.websecurity.logdogui.monitors.MonitorEntry;
import com.quataza.websecurity.logdogui.monitors.MonitorManager;
import com.quataza.websecurity.logdogui.monitors.MonitorNavigator;
import com.quataza.websecurity.logdogui.session.SessionStateSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host's part until the shell comes in: a main activity, a home screen under the others, and
 * each provider's screens as the shell's navigators open them (summaries; the payment screen is
 * only noted).
 */
public final class AlertsHost {

    /** The monitors whose payment screen was asked for, as the navigators get them. */
    public static final ArrayList<MonitorKey> PAYMENT_ASKED = new ArrayList<>();

    public static class Host extends BaseMainActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            dialogMode = android.R.id.content;
            super.onCreate(savedInstanceState);
        }

        /** As after the app's login check: on the next turn of the main loop. */
        @Override
        public void checkLoginState(final CallbackTask.Callback<Void> callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.run(null, null));
        }

        @Override
        protected void onSessionReady() {
            if (navigationHelper.getTopFragment() == null) {
                showFragment(new Home(), false);
            }
        }

        public Fragment top() {
            return navigationHelper.getTopFragment();
        }
    }

    public static class Home extends BaseFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getContext());
        }
    }

    /** Gives each provider the handler the shell gives it, and the main activity. */
    public static void install() throws Exception {
        MonitorManager manager = (MonitorManager) UiContext.getInstance().getResources();
        Field entries = MonitorManager.class.getDeclaredField("monitorEntries");
        entries.setAccessible(true);
        @SuppressWarnings("unchecked") HashMap<String, MonitorEntry> map = (HashMap<String, MonitorEntry>) entries.get(manager);
        for (String name : new ArrayList<>(map.keySet())) {
            AlertHandler handler = Providers.CARD_GUARD.equals(name) ? new CardScreens()
                    : Providers.DATA_BREACHES.equals(name) ? new BreachScreens()
                    : Providers.PHA.equals(name) ? new PhaScreens() : new OspScreens();
            map.put(name, new MonitorEntry(map.get(name).getMonitorItem(), handler));
        }
        Field navigator = MonitorManager.class.getDeclaredField("navigator");
        navigator.setAccessible(true);
        navigator.set(manager, new Router());
    }

    static class OspScreens extends OspAlertHandler {
        @Override
        protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean fromDeepLink, boolean addToBackStack) {
            navigator.switchToFragment(GenericAccountSummaryFragment.newInstance(new MonitorKey(monitorName, accountId), fromDeepLink), addToBackStack);
        }

        @Override
        protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean addToBackStack) {
            PAYMENT_ASKED.add(new MonitorKey(monitorName, accountId));
        }
    }

    static class CardScreens extends AccountAlertHandler {
        @Override
        protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean fromDeepLink, boolean addToBackStack) {
            navigator.switchToFragment(GenericAccountSummaryFragment.newInstance(new MonitorKey(monitorName, accountId)), addToBackStack);
        }

        @Override
        protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean addToBackStack) {
            PAYMENT_ASKED.add(new MonitorKey(monitorName, accountId));
        }
    }

    static class BreachScreens extends DataBreachAlertHandler {
        @Override
        protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean fromDeepLink, boolean addToBackStack) {
            navigator.switchToFragment(AccountSummaryFragment.newInstance(fromDeepLink), addToBackStack);
        }

        @Override
        protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean addToBackStack) {
            PAYMENT_ASKED.add(new MonitorKey(monitorName, accountId));
        }
    }

    static class PhaScreens extends GenericAlertHandler {
        @Override
        protected void showMonitorScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean fromDeepLink, boolean addToBackStack) {
            navigator.switchToFragment(PHAMonitorSummaryFragment.newInstance(new MonitorKey(monitorName, accountId)), addToBackStack);
        }

        @Override
        protected void showSummaryScreenImpl(FragmentNavigator navigator, String monitorName, String accountId, boolean addToBackStack) {
            PAYMENT_ASKED.add(new MonitorKey(monitorName, accountId));
        }
    }

    static class Router implements MonitorNavigator {
        public void openMonitor(FragmentNavigator navigator) { }
        public void openCategory(FragmentNavigator navigator, AvailableMonitor.MonitorCategory category) { }
        public Class getFirstScreenClass() { return Host.class; }
        public void showAddMonitor(FragmentNavigator navigator) { }
        public Class getSecondScreenClass() { return null; }
        public void showMonitorSettings(FragmentNavigator navigator) { }
        public void showMonitorDetail(FragmentNavigator navigator) { }
        public SessionStateSource getMonitorPresenter() { return null; }
        public FragmentNavigator restoreMonitor(Bundle savedInstanceState) { return null; }
    }
}
