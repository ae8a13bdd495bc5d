/*
 * Inflates the mail alert layout and fills it from one OspMonitorAlertData message. It shows a
 * title, the monitored user's name, a cause label with a from–to time range, and an explanation.
 * The range is shown only when both epoch-millisecond strings are present; otherwise its two text
 * views are removed from the layout. showAlert must run after construction, and a null message
 * hides the content block. When blurring is requested, it covers the range, its label and the
 * explanation.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.LocaleUtils;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * This class is a template view for the mail alerts.
 */
public class SentMailAlertView extends LinearLayout {

    public SentMailAlertView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.mail_alert_layout, this);
    }

    public void showAlert(IMonitorState activeMonitor, OspMonitorAlertData eventMessage, boolean blurIt) {
        if (eventMessage == null) { // no alert data: hide the alert content
            findViewById(AppResources.Id.alert_type_content).setVisibility(View.GONE);
        } else {
            // show title
            final TextView titleTextView = (TextView) findViewById(AppResources.Id.details_title);
            titleTextView.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD));
            titleTextView.setText(eventMessage.mMessage.screen1Title1);
            final TextView userName = (TextView) findViewById(AppResources.Id.alerts_details_user_name);
            userName.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            ((TextView) findViewById(AppResources.Id.alerts_details_user_name_field)).setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            // activeMonitor must implement IOspMonitorStateManager, or this cast throws
            // ClassCastException.
            userName.setText(((IOspMonitorStateManager) activeMonitor).getUserName());
            final TextView cuurentTextView = (TextView) findViewById(AppResources.Id.sent_mail_cause_value);
            final TextView textFieldTextView = (TextView) findViewById(AppResources.Id.sent_mail_cause_field);
            final String fromTimeEpoc = eventMessage.mMessage.fromTime;
            final String toTimeEpoc = eventMessage.mMessage.toTime;
            // Both ends are required; if either string is null or empty, the whole range row is
            // hidden rather than shown half filled.
            if (!TextUtils.isEmpty(fromTimeEpoc) && !TextUtils.isEmpty(toTimeEpoc)) {
                // Each string must hold a decimal count of epoch milliseconds, because
                // Long.valueOf throws NumberFormatException otherwise; a value containing a colon
                // or a space, for example, fails here.
                final Date fromDate = new Date(Long.valueOf(fromTimeEpoc));
                // Formats in LocaleUtils' default locale, with a MEDIUM date and a SHORT time; the
                // mismatch view uses AppLocale's current locale instead.
                final String fromTimeDate = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleUtils.getDefaultLocale()).format(fromDate);
                final Date toTime = new Date(Long.valueOf(toTimeEpoc));
                final String toTimeTime = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, LocaleUtils.getDefaultLocale()).format(toTime);
                // The label gets ": " appended, and the value below reads as "from - to", so the
                // row shows label, colon, then the two formatted times joined by a dash.
                textFieldTextView.setText(eventMessage.mMessage.screen1CauseField + ": ");
                textFieldTextView.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.MEDIUM));
                cuurentTextView.setText(fromTimeDate + " - " + toTimeTime);
                cuurentTextView.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.MEDIUM));
            } else {
                // GONE rather than INVISIBLE, so the missing row takes no space in the layout.
                textFieldTextView.setVisibility(View.GONE);
                cuurentTextView.setVisibility(View.GONE);
            }
            final TextView explanation = (TextView) findViewById(AppResources.Id.sent_mail_explanation);
            explanation.setText(eventMessage.mMessage.screen1Text1);
            explanation.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            // Fixes the explanation at 16 scaled pixels, overriding the layout's size while still
            // following the user's font scale.
            explanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            if (blurIt) {
                // The range views are blurred even when they were set to GONE above.
                ViewUtils.applyBlurToText(cuurentTextView, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(textFieldTextView, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(explanation, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            }
            this.invalidate();
        }
    }
}
