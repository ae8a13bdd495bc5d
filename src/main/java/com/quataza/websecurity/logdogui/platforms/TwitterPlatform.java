package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.R;

/**
 * Platform entry for Twitter, matched by its single Android package name.
 */
public class TwitterPlatform extends AppMonitorBase {
    @Override
    public String getName() {
        return "Twitter";
    }

    @Override
    public int getColorImageRes() {
        return R.drawable.twitter_color;
    }

    @Override
    public int getPushIconRes() {
        return R.drawable.notification_push_twitter;
    }

    @Override
    public int getInfoImageRes() {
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

    @Override
    public String[] getPackageNames() {
        return new String[]{"com.twitter.android"};
    }

    /**
     * Glyph shared by styleAddable and styleAccountSummary; monitor selection uses its own glyph.
     */
    private String getIconGlyph(){
        return "\ue923";
    }

    /**
     * Typeface must be set for the private-use glyph to draw as an icon.
     */
    @Override
    public void styleAddable(Context activityContext, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(activityContext.getResources().getColor(R.color.active_monitors_list_addable_twitter));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * Separate glyph shown only on the monitor selection screen.
     */
    @Override
    public String getMonitorIconGlyph() {
        return "\ue951";
    }

    @Override
    public void styleMonitorSelection(Context context, TextView tvIcon) {
        tvIcon.setTypeface(typeface);
        tvIcon.setText(getMonitorIconGlyph());
        tvIcon.setTextColor(context.getResources().getColor(R.color.monitor_selection_monitor_icon_twitter));
        // no gradiant
        tvIcon.getPaint().setShader(null);
    }

    @Override
    public void styleAccountSummary(Context context, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(context.getResources().getColor(R.color.account_summary_icon_twitter));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * False keeps Twitter out of the addable list, unlike Slack.
     */
    @Override
    public boolean isListAddable() {
        return false;
    }

    /**
     * Text comes from the common config context, not the caller's context.
     */
    @Override
    public String getWhyToProtectPopup() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.twitter_scan_result_why_to_protect_popup);
    }


    /**
     * Null for title override, subtitle and footer means none is shown for this platform.
     */
    @Override
    public String getTitleOverride() {
        return null;
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getFooter() {
        return null;
    }

    @Override
    public String getWhyToProtect() {
       return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.twitter_scan_result_why_to_protect);
    }
}
