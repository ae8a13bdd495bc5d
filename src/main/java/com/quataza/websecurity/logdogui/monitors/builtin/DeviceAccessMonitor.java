/*
 * Describes a built-in monitor through a fixed title, two icon-font glyphs and one color resource,
 * which the three style methods set on a caller's TextView along with the inherited typeface. It
 * supplies no resource ids, since each id getter returns 0, and its subtitle and why-to-protect
 * text are empty. All three detail strings are null, so callers reading them must handle null.
 */
package com.quataza.websecurity.logdogui.monitors.builtin;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;

public class DeviceAccessMonitor extends BuiltinMonitorBase {
    @Override
    public String getTitle() {
        return "Device Access";
    }

    @Override
    public int getColor2() {
        return 0;
    }

    /**
     * The addable and summary styles draw this glyph, while applyMonitorStyle draws
     * getMonitorGlyph instead.
     */
    private String getIcon() {
        return "\ue93a";
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue93c";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_passcode_color));
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_passcode_color));
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_passcode_color));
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
     * Returns null, not an empty string, unlike getSubtitle and getWhyToProtect.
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
