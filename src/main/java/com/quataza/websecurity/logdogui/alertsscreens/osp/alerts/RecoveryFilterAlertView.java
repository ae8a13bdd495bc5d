/*
 * Inflates the recovery/filters alert layout and fills it from one OspMonitorAlertData message. It
 * sets a bold title, picks an image from the alert's type, and shows an HTML explanation whose
 * links can be tapped. Call showAlert after construction; a null message hides the content block
 * instead. When blurIt is set, both the explanation and the title are blurred.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

/**
 * This class is a template view for the recovery / filters alerts.
 */
public class RecoveryFilterAlertView extends LinearLayout {

    public RecoveryFilterAlertView(Context context) {
        super(context);
        // Passing this as the root makes the inflated views children, which the findViewById calls
        // in showAlert rely on.
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.recovery_filters_alerts_layout, this);
    }

    public void showAlert(IMonitorState activeMonitor, OspMonitorAlertData eventMessage, boolean blurIt) {
        if (eventMessage == null) { // no alert data: hide the alert content
            findViewById(AppResources.Id.alert_type_content).setVisibility(View.GONE);
        } else {
            // show title
            final TextView titleTextView = (TextView) findViewById(AppResources.Id.recovery_filter_alert_title);
            titleTextView.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD));
            titleTextView.setText(eventMessage.mMessage.screen1Title1);
            final String type = eventMessage.mType;
            // TextUtils.equals accepts null, so a null mType simply leaves both flags false.
            final boolean isRecovery = TextUtils.equals(type, "recovery");
            final boolean isFilters = TextUtils.equals(type, "filters");
            
            ImageView recoveFilterImage = (ImageView) findViewById(AppResources.Id.recovery_filter_alert_image);
            // Only the exact types "recovery" and "filters" change the image; any other type keeps
            // the image the layout already defines.
            if(isRecovery){
            	recoveFilterImage.setImageResource(AppResources.Drawable.profile_insights_without_recovery);
            } else if(isFilters){
            	recoveFilterImage.setImageResource(AppResources.Drawable.profile_insights_with_filters);
            }
            
            TextView recoveryFilterText = (TextView) findViewById(AppResources.Id.recovery_filter_alert_explanation);
            // The details text is parsed as HTML, so tags render as styling and anchors become
            // link spans; the LinkMovementMethod set next makes those spans respond to taps.
            recoveryFilterText.setText(Html.fromHtml(eventMessage.mMessage.alertDetailsText));
            recoveryFilterText.setMovementMethod(LinkMovementMethod.getInstance());
            recoveryFilterText.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            // Unlike the mismatch view, this view blurs the title as well as the body text.
            if (blurIt) {
                ViewUtils.applyBlurToText(recoveryFilterText, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(titleTextView, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            }
            this.invalidate();
        }
    }

}
