/*
 * Combines the action, monitor-action and alert handler contracts with MonitorNavigator and adds
 * per-monitor lookups keyed by a monitor name, so one object serves both display data and
 * navigation. In MonitorManager each lookup normalizes the name, finds the entry and reads its
 * Monitor, and the apply*Style methods write a typeface, glyph and color onto the given TextView.
 */
package com.quataza.websecurity.logdogui.monitors;

import android.widget.TextView;

import com.quataza.websecurity.logdogui.alerthandlers.ActionHandler;
import com.quataza.websecurity.logdogui.alerthandlers.AlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.MonitorActionHandler;

import java.util.Map;

public interface MonitorViewProvider extends ActionHandler, MonitorActionHandler, AlertHandler, MonitorNavigator {
    String getTitle(String monitorName);

    String getWhyToProtect(String monitorName);

    String getDetailOne(String monitorName);

    String getDetailTwo(String monitorName);

    String getDetailThree(String monitorName);

    String getSubtitle(String monitorName);

    int getSummaryColor(String monitorName);

    int getNotificationId(String monitorName);

    int getExtra(String monitorName);

    int getColor(String monitorName);

    String getMonitorGlyph(String monitorName);

    int getDetailColor(String monitorName);

    void applyAddableStyle(String monitorName, TextView textView);

    void applySummaryStyle(String monitorName, TextView textView);

    void applyMonitorStyle(String monitorName, TextView textView);

    Map<String, String[]> getMonitorTypes();

    boolean isEnabled(String monitorName);
}
