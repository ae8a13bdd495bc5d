/*
 * Describes one monitored account platform: a title, icon-font glyphs, a separate color resource
 * for each screen, drawable ids for notifications and alerts, a package name, and explanatory
 * strings. Each style method puts the inherited typeface, a glyph and that screen's color on a
 * TextView the caller passes in, then clears any paint shader. Its isListAddable returns false.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class LinkedInMonitor extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "LinkedIn";
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.linkedin;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_linkedin;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_linkedin;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_linkedin;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.tor_linkedin_alert;
    }

    @Override
    public String[] getPackageNames() {
        // Builds a new one-element array on every call, so a caller that changes it leaves later
        // calls unaffected.
        return new String[]{"com.linkedin.android"};
    }

    /**
     * The addable and summary styles draw this glyph, while the monitor style draws
     * getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue915";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.active_monitors_list_addable_linkedin));
        // A paint shader overrides the text color, so removing it ensures the color set above
        // shows even if a gradient was installed on this view before.
        textView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue94c";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_selection_monitor_icon_linkedin));
        textView.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.account_summary_icon_linkedin));
        textView.getPaint().setShader(null);
    }

    @Override
    public boolean isListAddable() {
        return false;
    }


    /**
     * The subtitle and why-to-protect text are resolved on every call through the shared
     * singleton's configured Context, which must be set first.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.linkedin_scan_result_why_to_protect_popup);
    }

    /**
     * The three detail getters return null rather than empty text.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.linkedin_scan_result_why_to_protect);
    }
}
