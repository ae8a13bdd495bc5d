/*
 * Supplies the display data for one built-in monitor: a fixed title, two icon-font glyphs, one
 * color resource and three detail strings read from resources. Each of the three style methods
 * puts the inherited icon typeface, a glyph and that color on a TextView passed in by the caller.
 * A resource id of 0 or an empty string marks a value this monitor does not provide.
 */
package com.quataza.websecurity.logdogui.monitors.builtin;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class AppScannerMonitor extends BuiltinMonitorBase {

    @Override
    public String getTitle() {
        return "App Scanner";
    }

    /**
     * Returns 0, which is never a valid Android resource id, so no color drawable is supplied.
     */
    @Override
    public int getColor2() {
        return 0;
    }

    /**
     * Private-use code points like this one render as icons only in the inherited typeface; the
     * addable and summary styles draw this glyph, and the monitor style draws getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue954";
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue953";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_pha_color));
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_pha_color));
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_pha_color));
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
     * Each detail string is looked up on every call through the shared singleton's configured
     * Context, so that Context must be set before any of these getters runs.
     */
    @Override
    public String getDetailOne() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_title_pha_monitor);
    }

    @Override
    public String getDetailTwo() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_details_pha_monitor);
    }

    @Override
    public String getDetailThree() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.enable_service_button_pha_monitor);
    }

    @Override
    public String getWhyToProtect() {
        return "";
    }
}
