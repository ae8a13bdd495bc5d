/*
 * Supplies the data breach detector's presentation to MonitorManager: a title, glyphs, a color
 * resource, a push-notification drawable and a localized reason to protect. The styling methods
 * set the icon typeface, a glyph and a color on a caller's TextView, resolving colors through the
 * caller's Context. getWhyToProtect instead reads resources through the context held by
 * QuataZaCommon's configuration.
 */
package com.quataza.websecurity.logdogui.monitors;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class DataBreachItem implements Monitor {

    protected Typeface typeface = TypefaceManager.getIconTypeface();

    @Override
    public String getTitle() {
        return "Data Breach Detector";
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    /**
     * Returns the same color drawable as getColor2; MonitorManager.getSummaryColor reads this
     * value.
     */
    @Override
    public int getExtra() {
        return AppResources.Drawable.data_breach_color;
    }

    @Override
    public int getNotificationId() {
        // Exposed by MonitorManager.getExtra, not by MonitorManager.getNotificationId.
        return AppResources.Drawable.notification_push_data_breach;
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.data_breach_color;
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIconGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color2.active_monitors_list_addable_data_breach));
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIconGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color2.account_summary_icon_data_breach));
    }

    private String getIconGlyph() {
        return "\ue92f";
    }

    /**
     * Null, not empty: MonitorManager forwards these nulls as they are and only substitutes an
     * empty string when the entry's item is null.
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
    public String getMonitorGlyph() {
        return "\ue94f";
    }

    @Override
    public String getWhyToProtect() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.data_breaches_scan_result_why_to_protect);
    }
}
