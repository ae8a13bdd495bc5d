/*
 * Describes the Slack app for the monitor screens: its title, drawable resource ids, Android
 * package names, icon glyphs and text strings. The three apply*Style methods set the inherited
 * typeface, a glyph and a per-screen color on a given TextView and clear its paint shader. The
 * addable and summary views share the private icon glyph, while the monitor selection view uses
 * getMonitorGlyph. Text comes from resources reached through the QuataZaCommon singleton's
 * configured context.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.R;

public class SlackPlatform extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "Slack";
    }

    /**
     * Returns a drawable resource id, not a color value.
     */
    @Override
    public int getColor2() {
        return R.drawable.slack_color;
    }

    @Override
    public int getNotificationId() {
        return R.drawable.notification_push_slack;
    }

    @Override
    public int getExtra() {
        return R.drawable.info_slack;
    }

    @Override
    public int getGeoAlertImageRes() {
        return R.drawable.geo_aler_image_slack;
    }

    @Override
    public int getIpAlertImageRes() {
        return R.drawable.slack_ip_intell_alert;
    }

    /**
     * A new array is built on each call, so changes a caller makes do not reach later calls.
     */
    @Override
    public String[] getPackageNames() {
        return new String[]{"com.Slack"};
    }

    /**
     * Used by applyAddableStyle and applySummaryStyle, each of which sets the typeface before this
     * text so the glyph is drawn in it.
     */
    private String getIconGlyph(){
        return "\ue91e";
    }

    @Override
    public void applyAddableStyle(Context activityContext, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(activityContext.getResources().getColor(R.color.active_monitors_list_addable_slack));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    @Override
    public String getMonitorGlyph() {
        return "\ue950";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView tvIcon) {
        tvIcon.setTypeface(typeface);
        tvIcon.setText(getMonitorGlyph());
        tvIcon.setTextColor(context.getResources().getColor(R.color.monitor_selection_monitor_icon_slack));
        // no gradiant
        tvIcon.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(context.getResources().getColor(R.color.account_summary_icon_slack));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * True here, unlike the Twitter and Yahoo platforms.
     */
    @Override
    public boolean isListAddable() {
        return true;
    }

    /**
     * Reads from the QuataZaCommon configured context rather than a passed Context, so it works
     * without a Context argument but depends on that singleton's config.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.slack_scan_result_why_to_protect_popup);
    }

    /**
     * Null means no detail one, two or three for this platform.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.slack_scan_result_why_to_protect);
    }
}
