/*
 * Describes one monitored account platform: a title, icon-font glyphs, a separate color resource
 * for each screen, drawable ids for notifications and alerts, the package names tied to it, and
 * explanatory strings. Each style method sets the inherited typeface, a glyph and that screen's
 * color on a caller's TextView, then clears any paint shader. Unlike the other platform monitors
 * here, its isListAddable returns true.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class DropboxMonitor extends AppMonitorBase {

    @Override
    public String getTitle() {
        return "Dropbox";
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.dropbox_color;
    }

    private String getIcon() {
        return "\ue909";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.active_monitors_list_addable_dropbox));
        // A shader on the paint overrides the text color, so clearing it lets the solid color show
        // even if a gradient was left on this TextView earlier.
        textView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue947";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_selection_monitor_icon_dropbox));
        textView.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.account_summary_icon_dropbox));
        textView.getPaint().setShader(null);
    }

    @Override
    public boolean isListAddable() {
        return true;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_dropbox;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_dropbox;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_dropbox;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.dropbox_ip_intell_alert;
    }

    /**
     * Builds a new one-element array on every call, so a caller that changes it cannot affect
     * later results.
     */
    @Override
    public String[] getPackageNames() {
        return new String[]{"com.dropbox.android"};
    }

    /**
     * The subtitle and why-to-protect text are looked up on each call through the shared
     * singleton's configured Context, which must be set by then.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.dropbox_scan_result_why_to_protect_popup);
    }

    /**
     * The three detail getters return null for this monitor, not empty text.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.dropbox_scan_result_why_to_protect);
    }
}
