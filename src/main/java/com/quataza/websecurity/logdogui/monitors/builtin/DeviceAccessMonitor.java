package com.quataza.websecurity.logdogui.monitors.builtin;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;

/**
 * Built-in monitor with no enable prompt; all three enable getters return null.
 */
public class DeviceAccessMonitor extends BuiltinMonitorBase {
    @Override
    public String getTitle() {
        return "Device Access";
    }

    @Override
    public int getColorRes() {
        // Zero means no colour resource id for this monitor.
        return 0;
    }

    /**
     * Glyph for the normal and summary icons.
     */
    private String getIcon() {
        return "\ue93a";
    }

    @Override
    public String getActiveIcon() {
        return "\ue93c";
    }

    @Override
    public void bindNormalIcon(Context context, TextView textView) {
        // The glyph shows correctly only in the icon typeface.
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_passcode_color));
    }

    @Override
    public void bindActiveIcon(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getActiveIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_passcode_color));
    }

    @Override
    public void bindSummaryIcon(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_passcode_color));
    }

    @Override
    public int getPushImageRes() {
        return 0;
    }

    @Override
    public int getInfoImageRes() {
        return 0;
    }

    @Override
    public String getProtectPopupText() {
        return "";
    }

    @Override
    public String getEnableTitle() {
        // Null signals there is no enable-service prompt for this monitor.
        return null;
    }

    @Override
    public String getEnableDetails() {
        return null;
    }

    @Override
    public String getEnableButton() {
        return null;
    }

    @Override
    public String getProtectDescription() {
        return "";
    }
}
