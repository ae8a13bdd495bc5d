/*
 * Describes one monitored account platform: a title, icon-font glyphs, separate color resources
 * for the addable, monitor and summary screens, drawable ids for notifications and alerts, two
 * package names, and explanatory strings. Each style method sets the inherited typeface, a glyph
 * and the matching color on a caller's TextView, then clears any paint shader. Its isListAddable
 * returns false.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class FacebookMonitor extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "Facebook";
    }
    @Override
    public int getColor2() {
        return AppResources.Drawable.facebook_color;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_facebook;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_facebook;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_facebook;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.facebook_ip_intell_alert;
    }

    @Override
    public String[] getPackageNames() {
        // Builds a new two-element array on every call, and both entries are reported for this one
        // monitor.
        return new String[]{"com.facebook.katana", "com.facebook.orca"};
    }

    /**
     * The addable and summary styles draw this glyph, while the monitor style draws
     * getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue90d";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.active_monitors_list_addable_facebook));
        // A shader on the paint overrides the text color, so clearing it keeps a gradient left on
        // this TextView from hiding the solid color.
        textView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue949";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_selection_monitor_icon_facebook));
        textView.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.account_summary_icon_facebook));
        textView.getPaint().setShader(null);
    }

    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * The subtitle and why-to-protect text are looked up through the shared singleton's configured
     * Context on each call, so that Context must already be set.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.facebook_scan_result_why_to_protect_popup);
    }

    /**
     * The three detail getters return null for this monitor rather than empty text.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.facebook_scan_result_why_to_protect);
    }
}
