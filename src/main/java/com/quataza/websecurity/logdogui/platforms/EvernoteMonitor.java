/*
 * Describes one monitored account platform: a title, icon-font glyphs, a color resource for each
 * screen, drawable ids for notifications and alerts, a package name, and explanatory strings read
 * from resources. The style methods set the inherited typeface, a glyph and a screen-specific
 * color on a TextView passed in by the caller. The addable and monitor styles also clear the paint
 * shader. Its isListAddable returns false.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;

public class EvernoteMonitor extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "Evernote";
    }

    @Override
    public int getColor2() {
        return AppResources.Drawable.evernote_color;
    }

    @Override
    public int getNotificationId() {
        return AppResources.Drawable.notification_push_evernote;
    }

    @Override
    public int getExtra() {
        return AppResources.Drawable.info_evernote;
    }

    @Override
    public int getGeoAlertImageRes() {
        return AppResources.Drawable.geo_aler_image_evernote;
    }

    @Override
    public int getIpAlertImageRes() {
        return AppResources.Drawable.evernote_ip_intell_alert;
    }

    @Override
    public String[] getPackageNames() {
        // Builds a new one-element array on every call, so callers may change it without affecting
        // later results.
        return new String[]{"com.evernote"};
    }

    /**
     * The addable and summary styles draw this glyph, and applyMonitorStyle draws getMonitorGlyph.
     */
    private String getIcon() {
        return "\ue90b";
    }

    @Override
    public void applyAddableStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.active_monitors_list_addable_evernote));
        // A paint shader takes precedence over the text color, so clearing it makes the solid
        // color visible if a gradient was set on this view before.
        textView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue948";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);

        textView.setText(getMonitorGlyph());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.monitor_selection_monitor_icon_evernote));
        textView.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView textView) {
        textView.setTypeface(typeface);
        textView.setText(getIcon());
        textView.setTextColor(context.getResources().getColor(AppResources.Color.account_summary_icon_evernote));
    }

    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * The subtitle and why-to-protect text are resolved on each call through the shared
     * singleton's configured Context, which must be set before these getters run.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.evernote_scan_result_why_to_protect_popup);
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(AppResources.StringIds.evernote_scan_result_why_to_protect);
    }
}
