package com.quataza.websecurity.logdogui.monitors.builtin;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

/**
 * Built-in monitor that, unlike the access and breach monitors, supplies enable-service texts.
 */
public class AppScannerMonitor extends BuiltinMonitorBase {

    @Override
    public String getTitle() {
        return "App Scanner";
    }

    @Override
    public int getColorRes() {
        // Zero means no colour resource id; the icon colour comes from the bind methods instead.
        return 0;
    }

    /**
     * Normal and summary glyph; the active state uses a different code point.
     */
    private String getIcon() {
        return "\ue954";
    }

    @Override
    public String getActiveIcon() {
        return "\ue953";
    }

    @Override
    public void bindNormalIcon(Context context, TextView textView) {
        // Icon glyphs render correctly only with the icon typeface.
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_pha_color));
    }

    @Override
    public void bindActiveIcon(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getActiveIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_pha_color));
    }

    @Override
    public void bindSummaryIcon(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_pha_color));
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
        // Empty rather than null, so callers can show it without a null check.
        return "";
    }

    @Override
    public String getEnableTitle() {
        // Resolved through the global config context on every call, so the shared config must be
        // set up first.
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_title_pha_monitor);
    }

    @Override
    public String getEnableDetails() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_details_pha_monitor);
    }

    @Override
    public String getEnableButton() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_button_pha_monitor);
    }

    @Override
    public String getProtectDescription() {
        return "";
    }
}
