/*
 * Describes one monitored account platform: a title, icon-font glyphs, one color resource shared
 * by all three screens, drawable ids for notifications and alerts, three package names, and
 * explanatory strings. Each style method sets the inherited typeface, a glyph and that color on a
 * caller's TextView, then clears any paint shader. Its color drawable id is 0, and isListAddable
 * returns false.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class MicrosoftMonitor extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "Microsoft";
    }

    /**
     * Returns 0, which is never a valid Android resource id, so no color drawable is supplied.
     */
    @Override
    public int getColor2() {
        return 0;
    }

    /**
     * The addable and summary styles draw this glyph.
     */
    private String getIcon() {
        return "\ue943";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_microsoft_color));
        // A shader on the paint would override the text color, so clearing it lets the color set
        // above show even after a gradient was used on this view.
        textView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue94e";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        // Draws a hard-coded glyph instead of getMonitorGlyph, so the two can differ.
        textView.setText("\ue908");
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_microsoft_color));
        textView.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_microsoft_color));
        textView.getPaint().setShader(null);
    }

    @Override
    public boolean isListAddable() {
        return false;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_microsoft;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_microsoft;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_microsoft;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.microsoft_color;
    }

    /**
     * Builds a new three-element array on every call, and all three entries are reported for this
     * one monitor.
     */
    @Override
    public String[] getPackageNames() {
        return new String[]{"com.microsoft.office.outlook", "com.microsoft.skydrive", "com.skype.raider"};
    }

    /**
     * The subtitle and why-to-protect text are looked up on each call through the shared
     * singleton's configured Context, which must already be set.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.microsoft_scan_result_why_to_protect_popup);
    }

    /**
     * The detail getters return null here, so callers must handle null.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.microsoft_scan_result_why_to_protect);
    }
}
