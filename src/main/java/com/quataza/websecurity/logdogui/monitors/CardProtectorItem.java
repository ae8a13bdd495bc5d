/*
 * Describes how the card protector monitor looks in the UI: a fixed title, icon-font glyphs, color
 * resources and a localized explanation string. Each apply*Style method takes a caller's Context
 * and TextView and sets the icon typeface, a glyph and a screen-specific color on it, so one
 * instance can style many views. Its detail getters return null and its numeric extra and
 * notification id are 0, and MonitorManager passes these values through unchanged.
 */
package com.quataza.websecurity.logdogui.monitors;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class CardProtectorItem implements Monitor {

    /**
     * Fetched from TypefaceManager once per instance; the glyph strings below only render as icons
     * in this typeface.
     */
    protected Typeface typeface = TypefaceManager.getIconTypeface();

    @Override
    public String getTitle() {
        return "Card Protector";
    }


    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public int getExtra() {
        return 0;
    }

    @Override
    public int getNotificationId() {
        return 0;
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.cardgaurd_color;
    }

    private String getIconGlyph() {
        return "\ue904";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        // The addable list and the account summary both show this icon glyph, while the monitor
        // selection screen uses getMonitorGlyph instead.
        textView.setText(getIconGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color2.active_monitors_list_addable_card_protector));
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue946";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color2.monitor_selection_monitor_card_protector));
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIconGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color2.account_summary_icon_card_protector));
    }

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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.card_guard_scan_result_why_to_protect);
    }
}
