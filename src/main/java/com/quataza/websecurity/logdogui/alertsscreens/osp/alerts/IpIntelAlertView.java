/*
 * Renders an IP-intelligence alert. showAlert fills the shared header with the title and the
 * monitored user name, then picks one of two image groups from the alert type string. It sets the
 * monitor's notification icon inside the chosen group with a scale-in animation and shows the
 * explanation as HTML with tappable links. When blur is true, only the explanation text is
 * blurred.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

public class IpIntelAlertView extends LinearLayout {

    public IpIntelAlertView(Context context) {
        super(context);

        LayoutInflater
                .from(getContext())
                .inflate(AppResources.Layout.ip_intell_alerts_layout, this);
    }

    /**
     * monitorState must implement IOspMonitorStateManager for the user-name cast below; a null
     * alertData hides the content block and returns before invalidate.
     */
    public void showAlert(IMonitorState monitorState, OspMonitorAlertData alertData, boolean blur) {
        if(alertData == null) {
            findViewById(AppResources.Id.alert_type_content).setVisibility(View.GONE);
            return;
        }
        TextView detailsTitle = (TextView) findViewById(AppResources.Id.details_title);
        Typeface tf = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD);
        detailsTitle.setTypeface(tf);
        detailsTitle.setText(alertData.mMessage.screen1Title1);
        TextView alertDetails = (TextView) findViewById(AppResources.Id.alerts_details_user_name);
        alertDetails.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
        ((TextView) findViewById(AppResources.Id.alerts_details_user_name_field)).setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
        alertDetails.setText(((IOspMonitorStateManager) monitorState).getUserName());

        String alertType = alertData.mType;

        // At most one flag can be true, since each compares the same string to a different
        // literal; a null type matches none of them.
        boolean isTor             = TextUtils.equals(alertType, "tor_proxy_ip");
        boolean isAlertTypeAnonymousProxy = TextUtils.equals(alertType, "anonymous_proxy_ip");
        boolean isAlertTypeMaliciousProxy = TextUtils.equals(alertType, "malicious_proxy_ip");

        RelativeLayout linearBlacklistAndProxy = (RelativeLayout) findViewById(AppResources.Id.linear_blacklist_and_proxy_images);
        RelativeLayout linearTor               = (RelativeLayout) findViewById(AppResources.Id.linear_tor_images);

        // Stays null when the type matches none of the three values; both image groups then keep
        // their current visibility and no icon is set.
        ImageView monitorIcon = null;

        if (isAlertTypeAnonymousProxy || isAlertTypeMaliciousProxy) {
            linearBlacklistAndProxy.setVisibility(View.VISIBLE);
            linearTor.setVisibility(View.GONE);
            // The tag is searched only inside the group just made visible, so the icon that gets
            // set is the one within that group.
            monitorIcon = (ImageView) linearBlacklistAndProxy.findViewWithTag("alerts_monitor_icon_inside_screen");
        }

        if (isTor) {
            linearTor.setVisibility(View.VISIBLE);
            linearBlacklistAndProxy.setVisibility(View.GONE);
            monitorIcon = (ImageView) linearTor.findViewWithTag("alerts_monitor_icon_inside_screen");
        }

        if(monitorIcon != null) {
            // The icon resource is looked up from the monitor's state name through the UI
            // resources.
            monitorIcon.setImageResource(UiContext.getInstance().getResources().getNotificationId(monitorState.getMonitorStateName()));
            ViewAnimations.scaleIn(monitorIcon);
        }

        TextView explanationText = (TextView) findViewById(AppResources.Id.ip_intell_explanation);
        // screen1Text1 is parsed as HTML, and LinkMovementMethod lets its link spans respond to
        // taps.
        explanationText.setText(Html.fromHtml(alertData.mMessage.screen1Text1));
        explanationText.setMovementMethod(LinkMovementMethod.getInstance());
        explanationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        explanationText.setTextColor(getResources().getColor(AppResources.Color2.ip_intell_alert_explanation));
        explanationText.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));

        // Blur is applied after text, size, color and typeface are set.
        if (blur) {
            ViewUtils.applyBlurToText(explanationText, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
        }
        invalidate();
    }
}
