/*
 * Provides Yahoo's entry for the monitor screens: title, drawable resource ids, two Android
 * package names, icon glyphs and text strings. The addable, monitor and summary style methods each
 * apply the inherited typeface, a glyph and their own color resource to the TextView passed in and
 * remove any paint shader. Text getters read resources through the context configured in the
 * QuataZaCommon singleton, needing no caller context.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.R;

public class YahooPlatform extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "Yahoo";
    }

    /**
     * Returns a drawable resource id.
     */
    @Override
    public int getColor2() {
        return R.drawable.yahoo_color;
    }

    @Override
    public int getNotificationId() {
        return R.drawable.notification_push_yahoo;
    }

    @Override
    public int getExtra() {
        return R.drawable.info_yahoo;
    }

    @Override
    public int getGeoAlertImageRes() {
        return R.drawable.geo_aler_image_yahoo;
    }

    @Override
    public int getIpAlertImageRes() {
        return R.drawable.yahoo_ip_intell_alert;
    }

    /**
     * Two package names in a new array on each call, so code reading it must handle more than one
     * entry.
     */
    @Override
    public String[] getPackageNames() {
        return new String[]{"com.yahoo.mobile.client.android.mail", "com.yahoo.mobile.client.android.im"};
    }

    /**
     * Shared by the addable and summary styles; monitor selection uses getMonitorGlyph.
     */
    private String getIconGlyph(){
        return "\ue925";
    }

    @Override
    public void applyAddableStyle(Context activityContext, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(activityContext.getResources().getColor(R.color.active_monitors_list_addable_yahoo));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue952";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView tvIcon) {
        tvIcon.setTypeface(typeface);
        tvIcon.setText(getMonitorGlyph());
        tvIcon.setTextColor(context.getResources().getColor(R.color.monitor_selection_monitor_icon_yahoo));
        // no gradiant
        tvIcon.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(context.getResources().getColor(R.color.account_summary_icon_yahoo));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * False, like TwitterPlatform.
     */
    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * Reads the popup string through the QuataZaCommon singleton's context, so no Context argument
     * is needed.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.yahoo_scan_result_why_to_protect_popup);
    }

    /**
     * Null details one, two and three mean these parts are not shown.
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

    /**
     * Same lookup as getSubtitle, for the why-to-protect string rather than its popup variant.
     */
    @Override
    public String getWhyToProtect() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.yahoo_scan_result_why_to_protect);
    }
}
