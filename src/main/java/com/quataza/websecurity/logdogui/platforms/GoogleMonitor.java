/*
 * Describes one monitored account platform: a title, icon-font glyphs, a color resource for each
 * screen, drawable ids for notifications and alerts, a package name, and explanatory strings. Each
 * style method applies the inherited typeface, a glyph and that screen's color to a TextView
 * supplied by the caller, then removes any paint shader. Its isListAddable returns false.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class GoogleMonitor extends AppMonitorBase {

    @Override
    public String getTitle() {
        return "Google";
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.google_color;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_google;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_google;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_gmail;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.google_ip_intell_alert;
    }

    @Override
    public String[] getPackageNames() {
        // Builds a new one-element array on every call, so a caller that changes it leaves later
        // results unchanged.
        return new String[]{"com.google.android.gm"};
    }

    /**
     * The addable and summary styles draw this glyph, and applyMonitorStyle draws getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue911";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.active_monitors_list_addable_google));
        // Clearing the shader matters because a shader on the paint would override the text color
        // set just above, for example a gradient left on this view earlier.
        textView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue94a";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_selection_monitor_icon_google));
        textView.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.account_summary_icon_google));
        textView.getPaint().setShader(null);
    }

    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * The subtitle and why-to-protect text are resolved on every call through the shared
     * singleton's configured Context, which must be set by then.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.google_scan_result_why_to_protect_popup);
    }

    /**
     * The detail getters return null here, not empty strings.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.google_scan_result_why_to_protect);
    }
}
