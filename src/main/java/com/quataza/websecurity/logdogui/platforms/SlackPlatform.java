package com.quataza.websecurity.logdogui.platforms;

import android.content.Context;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.R;

/**
 * Platform entry for Slack, monitored through the one package listed below; unlike Twitter and
 * Yahoo it can be added from the list.
 */
public class SlackPlatform extends AppMonitorBase {
    @Override
    public String getName() {
        return "Slack";
    }

    @Override
    public int getColorImageRes() {
        return R.drawable.slack_color;
    }

    @Override
    public int getPushIconRes() {
        return R.drawable.notification_push_slack;
    }

    @Override
    public int getInfoImageRes() {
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
     * Package names that identify this platform's installed app; a single entry here.
     */
    @Override
    public String[] getPackageNames() {
        return new String[]{"com.Slack"};
    }

    /**
     * Private glyph from the icon typeface, shared by the addable row and the account summary.
     */
    private String getIconGlyph(){
        return "\ue91e";
    }

    /**
     * Sets typeface before text so the glyph renders from the icon font rather than the default
     * font.
     */
    @Override
    public void styleAddable(Context activityContext, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(activityContext.getResources().getColor(R.color.active_monitors_list_addable_slack));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * Monitor selection uses a different glyph from the addable and summary icons.
     */
    @Override
    public String getMonitorIconGlyph() {
        return "\ue950";
    }

    @Override
    public void styleMonitorSelection(Context context, TextView tvIcon) {
        tvIcon.setTypeface(typeface);
        tvIcon.setText(getMonitorIconGlyph());
        tvIcon.setTextColor(context.getResources().getColor(R.color.monitor_selection_monitor_icon_slack));
        // no gradiant
        tvIcon.getPaint().setShader(null);
    }

    @Override
    public void styleAccountSummary(Context context, TextView iconTextView) {
        iconTextView.setTypeface(typeface);
        iconTextView.setText(getIconGlyph());
        iconTextView.setTextColor(context.getResources().getColor(R.color.account_summary_icon_slack));
        // no gradiant
        iconTextView.getPaint().setShader(null);
    }

    /**
     * True lets Slack appear in the addable list; Twitter and Yahoo return false.
     */
    @Override
    public boolean isListAddable() {
        return true;
    }

    /**
     * Read through the shared common config context, so it works without an activity context.
     */
    @Override
    public String getWhyToProtectPopup() {
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.slack_scan_result_why_to_protect_popup);
    }

    /**
     * Null means no override, no subtitle and no footer for this platform.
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
        return QuataZaCommon.getInstance().getConfig().getContext().getResources().getString(R.string.slack_scan_result_why_to_protect);
    }
}
