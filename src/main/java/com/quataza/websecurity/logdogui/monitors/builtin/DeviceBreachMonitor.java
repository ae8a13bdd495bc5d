/*
 * Supplies the display data for a built-in monitor: a fixed title, two icon-font glyphs and one
 * color resource, applied with the inherited typeface by each style method to a TextView the
 * caller passes in. No notification, extra or color drawable id is given, since each returns 0.
 * The subtitle and why-to-protect text are empty, and the three detail getters return null.
 */
package com.quataza.websecurity.logdogui.monitors.builtin;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;

public class DeviceBreachMonitor extends BuiltinMonitorBase {
    @Override
    public String getTitle() {
        return "Device Breach Detector";
    }

    @Override
    public int getColor2() {
        return 0;
    }

    /**
     * The addable and summary styles show this glyph, and the monitor style shows getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue938";
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue93d";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_jailbreak_color));
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_jailbreak_color));
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_jailbreak_color));
    }

    @Override
    public int getNotificationId() {
        return 0;
    }

    @Override
    public int getExtra() {
        return 0;
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * The detail getters return null rather than empty text, so callers must handle null.
     */
    @Override
    public String getDetailOne() {
        return null;
    }

    @Override
    public String getDetailTwo() {
        return null;
    }

    @Override
    public String getDetailThree() {
        return null;
    }

    @Override
    public String getWhyToProtect() {
        return "";
    }
}
