/*
 * Supplies the display data for one built-in monitor: a fixed title, two icon-font glyphs, one
 * color resource and three detail strings read from resources. The three style methods each put
 * the inherited icon typeface, a glyph and that color on a caller's TextView. Resource ids of 0
 * and empty strings mark values this monitor does not provide.
 */
package com.quataza.websecurity.logdogui.monitors.builtin;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class WifiProtectorMonitor extends BuiltinMonitorBase {
    @Override
    public String getTitle() {
        return "WiFi Protector";
    }

    /**
     * Returns 0, which is never a valid Android resource id, so no color drawable is supplied.
     */
    @Override
    public int getColor2() {
        return 0;
    }

    /**
     * This code point needs the inherited icon typeface to render; the addable and summary styles
     * draw it, and the monitor style draws getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue945";
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue94d";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_wifi_color));
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_wifi_color));
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_wifi_color));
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
     * Each detail string is resolved on every call through the shared singleton's configured
     * Context, which must already be set when these getters run.
     */
    @Override
    public String getDetailOne() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_title_wifi_monitor);
    }

    @Override
    public String getDetailTwo() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_details_wifi_monitor);
    }

    @Override
    public String getDetailThree() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_button_wifi_monitor);
    }

    @Override
    public String getWhyToProtect() {
        return "";
    }
}
