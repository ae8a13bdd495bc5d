/*
 * Renders location, ISP, device and third-party-app alerts with one layout. showAlert fills the
 * shared header, a time line, a cause field and value pair, and four labelled detail rows
 * (location, IP, ISP, device). It hides the time and each row whose value is absent or does not
 * apply to the alert type. updateAlertImages then hides all three image groups and shows the one
 * matching mType, animating it. For free accounts the value texts are blurred while their labels
 * stay readable.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.LocaleUtils;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.text.DateFormat;
import java.util.Date;

public class LocationIspDeviceAlertView extends LinearLayout {

    public LocationIspDeviceAlertView(Context context) {
        super(context);

        LayoutInflater
                .from(getContext())
                .inflate(AppResources.Layout.location_isp_device_3thprty_alerts_layout, this);
    }

    /**
     * monitorState must implement IOspMonitorStateManager for the cast below; a null alertData
     * hides the content block and returns before invalidate.
     */
    public void showAlert(IMonitorState monitorState, OspMonitorAlertData alertData, boolean isFreeAccount) {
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

        // A time of 0 counts as no time: timeStr stays empty and both the time text and the clock
        // image are hidden below. Any other value is read as epoch milliseconds and formatted as a
        // medium date and short time in the default locale.
        String timeStr = "";
        long time = alertData.mMessage.screen1Time;
        if (time != 0){
            Date date = new Date(time);
            timeStr = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleUtils.getDefaultLocale()).format(date);
        }

        TextView causeField = (TextView) findViewById(AppResources.Id.cause_field);
        TextView causeValue = (TextView) findViewById(AppResources.Id.cause_value);
        TextView alertTime = (TextView) findViewById(AppResources.Id.alert_details_time);
        if (TextUtils.isEmpty(timeStr)){
            alertTime.setVisibility(View.GONE);
            ((ImageView) findViewById(AppResources.Id.clock_image)).setVisibility(View.GONE);
        } else {
            alertTime.setText(timeStr);
        }

        causeField.setText(alertData.mMessage.screen1CauseField);
        causeField.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.MEDIUM));

        alertTime.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.LIGHT));

        causeValue.setText(alertData.mMessage.screen1CauseValue);
        causeValue.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.LIGHT));

        String location = alertData.mMessage.location;
        String ip = alertData.mMessage.ip;
        String isp = alertData.mMessage.isp;
        // The device is shown through its toString(); a null device becomes an empty string, which
        // hides the device row below.
        String device = alertData.mDevice != null ?  alertData.mDevice.toString() : "";

        // Field labels get the bold face and their values the regular one.
        Typeface tfBold   = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD);
        Typeface tfNormal = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR);

        TextView locationCause = (TextView) findViewById(AppResources.Id.alerts_details_location_cause);
        locationCause.setTypeface(tfNormal);
        TextView ipCause = (TextView) findViewById(AppResources.Id.alerts_details_ip_cause);
        ipCause.setTypeface(tfNormal);
        TextView ispCause = (TextView) findViewById(AppResources.Id.alerts_details_isp_cause);
        ispCause.setTypeface(tfNormal);
        TextView deviceCause = (TextView) findViewById(AppResources.Id.alerts_details_device_cause);
        deviceCause.setTypeface(tfNormal);

        ((TextView) findViewById(AppResources.Id.alerts_details_location_field)).setTypeface(tfBold);
        ((TextView) findViewById(AppResources.Id.alerts_details_ip_field)).setTypeface(tfBold);
        ((TextView) findViewById(AppResources.Id.alerts_details_isp_field)).setTypeface(tfBold);
        ((TextView) findViewById(AppResources.Id.alerts_details_device_field)).setTypeface(tfBold);

        // The IP row shows only for "location" alerts that carry a non-empty IP; every other type
        // hides it even when an IP is present.
        if ((TextUtils.equals(alertData.mType, "location")) && !TextUtils.isEmpty(ip)){
            ipCause.setText(ip);
        } else {
            findViewById(AppResources.Id.alerts_details_ip_linear).setVisibility(View.GONE);
        }

        // Location and ISP rows depend only on whether their value is empty, not on the alert
        // type.
        if (TextUtils.isEmpty(location)){
            findViewById(AppResources.Id.alerts_details_location_linear).setVisibility(View.GONE);
        } else {
            locationCause.setText(location);
        }

        if (TextUtils.isEmpty(isp)){
            findViewById(AppResources.Id.alerts_details_isp_linear).setVisibility(View.GONE);
        } else {
            ispCause.setText(isp);
        }

        // Third-party-app alerts never show the device row; other types show it when the device
        // text is non-empty.
        if (TextUtils.equals(alertData.mType, "third_party_app") || TextUtils.isEmpty(device)){
            findViewById(AppResources.Id.alerts_details_device_linear).setVisibility(View.GONE);
        } else {
            deviceCause.setText(device);
        }

        // The image group is chosen after the rows are filled and depends only on mType.
        updateAlertImages(monitorState, alertData);

        if (isFreeAccount) {
            // Only the value texts are blurred, so the bold field labels stay readable; the time
            // text is blurred even when it was hidden.
            ViewUtils.applyBlurToText(alertTime,      BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlurToText(causeValue,     BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlurToText(locationCause,  BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlurToText(ipCause,        BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlurToText(ispCause,       BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            ViewUtils.applyBlurToText(deviceCause,    BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
        }

        invalidate();
    }

    /**
     * Hides all three image groups first, so at most one becomes visible. A type other than
     * device, isp, isp_and_device, third_party_app or location leaves all three hidden.
     */
    private void updateAlertImages(IMonitorState monitorState, OspMonitorAlertData alertData) {
        ImageView lockDevice = (ImageView) findViewById(AppResources.Id.device_alert_image);
        RelativeLayout ispAnd3party = (RelativeLayout) findViewById(AppResources.Id.isp_3th_party_images);
        RelativeLayout locationAlert = (RelativeLayout) findViewById(AppResources.Id.location_alert_images);

        lockDevice.setVisibility(View.GONE);
        ispAnd3party.setVisibility(View.GONE);
        locationAlert.setVisibility(View.GONE);

        if (TextUtils.equals(alertData.mType, "device")) {
            lockDevice.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(alertData.mType, "isp") ||
                TextUtils.equals(alertData.mType, "isp_and_device") ||
                TextUtils.equals(alertData.mType, "third_party_app")){

            ispAnd3party.setVisibility(View.VISIBLE);
            // findViewWithTag searches this whole view tree, not just the ISP group, and returns
            // the first view carrying that tag.
            ImageView monitorIcon = (ImageView) findViewWithTag("alerts_monitor_icon_inside_screen");
            monitorIcon.setImageResource(UiContext.getInstance().getResources().getNotificationId(monitorState.getMonitorStateName()));
            ViewAnimations.scaleIn(monitorIcon);
        } else if (TextUtils.equals(alertData.mType, "location")) {
            locationAlert.setVisibility(View.VISIBLE);
            // Location alerts tint the image group background with the monitor's detail color,
            // then pass the left, right and center question images to fadeInSequence in that
            // order.
            ViewAnimations.setBackground(locationAlert, UiContext.getInstance().getResources().getDetailColor(monitorState.getMonitorStateName()));
            ViewAnimations.fadeInSequence(
                    (ImageView) findViewById(AppResources.Id.alert_pic_left_question),
                    (ImageView) findViewById(AppResources.Id.alert_pic_right_question),
                    (ImageView) findViewById(AppResources.Id.alert_pic_center_question));
        }
    }
}
