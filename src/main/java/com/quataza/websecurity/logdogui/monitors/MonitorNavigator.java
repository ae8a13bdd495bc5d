/*
 * Declares the screen-level navigation that MonitorManager forwards unchanged: opening monitors
 * and categories, the add, detail and settings screens, the first and second screen classes, and
 * restoring from saved state; none of these methods take a provider name.
 */
package com.quataza.websecurity.logdogui.monitors;

import android.os.Bundle;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.session.SessionStateSource;

public interface MonitorNavigator {

    void openMonitor(FragmentNavigator navigator);

    void openCategory(FragmentNavigator navigator, AvailableMonitor.MonitorCategory monitorCategory);

    Class getFirstScreenClass();

    void showAddMonitor(FragmentNavigator navigator);

    Class getSecondScreenClass();

    void showMonitorSettings(FragmentNavigator navigator);

    void showMonitorDetail(FragmentNavigator navigator);


    SessionStateSource getMonitorPresenter();

    FragmentNavigator restoreMonitor(Bundle savedInstanceState);
}
