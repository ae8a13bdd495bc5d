/*
 * Supplies the Twitter app's display data to the monitor screens: its title, several drawable
 * resource ids, one Android package name, glyph strings and resource text. Each apply*Style method
 * sets the inherited typeface, a glyph and a screen-specific color on the TextView it receives,
 * then clears the paint shader. Strings come from resources of the context held in the
 * QuataZaCommon singleton's config.
 */
package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.R;

public class TwitterPlatform extends AppMonitorBase {
    @Override
    public String getTitle() {
        return "Twitter";
    }

    /**
     * Returns a drawable resource id.
     */
    @Override
    public int getColor2() {
        return R.drawable.twitter_color;
    }

    @Override
    public int getNotificationId() {
        return R.drawable.notification_push_twitter;
    }

    @Override
    public int getExtra() {
        return R.drawable.info_twitter;
    }

    @Override
    public int getGeoAlertImageRes() {
        return R.drawable.geo_aler_image_twitter;
    }

    @Override
    public int getIpAlertImageRes() {
        return R.drawable.twitter_ip_intell_alert;
    }

    /**
     * Built fresh on each call, holding one package name.
     */
    @Override
    public String[] getPackageNames() {
        return new String[]{"com.twitter.android"};
    }

    /**
     * Glyph shared by applyAddableStyle and applySummaryStyle; monitor selection uses its own glyph.
     */
    private String getIconGlyph(){
        return "\ue923";
    }

    @Override
    public void applyAddableStyle(Context activityContext, TextView iconTextView) {
        // The typeface is applied before the text so the glyph is drawn in the inherited typeface.
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(activityContext.getResources().getColor(R.color.active_monitors_list_addable_twitter));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * Public glyph for the monitor selection view, distinct from the private icon glyph.
     */
    @Override
    public String getMonitorGlyph() {
        return "\ue951";
    }

    @Override
    public void applyMonitorStyle(Context context, TextView tvIcon) {
        tvIcon.setTypeface(typeface);
        tvIcon.setText(getMonitorGlyph());
        tvIcon.setTextColor(context.getResources().getColor(R.color.monitor_selection_monitor_icon_twitter));
        // no gradiant
        tvIcon.getPaint().setShader(null);
    }

    @Override
    public void applySummaryStyle(Context context, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(context.getResources().getColor(R.color.account_summary_icon_twitter));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * Returns false, as YahooPlatform does and SlackPlatform does not.
     */
    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * Resolved on each call through the QuataZaCommon singleton's configured context, not through
     * a Context argument.
     */
    @Override
    public String getSubtitle() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.twitter_scan_result_why_to_protect_popup);
    }


    /**
     * Null for details one, two and three means none is shown for this platform.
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
     * Uses the same lookup as getSubtitle, for the full string rather than the popup one.
     */
    @Override
    public String getWhyToProtect() {
       return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.twitter_scan_result_why_to_protect);
    }
}
