/*
 * Inflates the mismatch alert layout into itself and fills it from one OspMonitorAlertData
 * message. It shows a title, the monitored user's name, an explanation, a combined cause-and-time
 * line and extra info. showAlert must run after construction, because every findViewById lookup
 * depends on the inflated layout; a null message hides the content block instead. The active
 * monitor supplies both the user name and the background colour of the image panel. When the blur
 * flag is set, the cause/time and more-info lines are blurred after their text is in place.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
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

/**
 * This class is a template view for the mismatch alerts.
 */
public class MismatchAlertView extends LinearLayout {

    public MismatchAlertView(Context context) {
        super(context);
        // Passing this as the root attaches the layout's views as children, so the lookups in
        // showAlert resolve against them.
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.mismatch_alerts_layout, this);
    }

    /**
     * activeMonitor must also implement IOspMonitorStateManager, or the cast used for the user
     * name throws ClassCastException; a non-null eventMessage must carry a non-null mMessage.
     */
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
            userName.setText(((IOspMonitorStateManager) activeMonitor).getUserName());
            final String time;
            long timeInLong = eventMessage.mMessage.screen1Time;
            // A screen1Time of zero means no timestamp: time becomes an empty string, and the
            // at_some_time line then shows the cause value with nothing in the time slot.
            if (timeInLong != 0) {
                Date date = new Date(timeInLong);
                // The date part uses MEDIUM style and the time part SHORT, formatted in the app's
                // current locale from AppLocale rather than the device default.
                time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(date);
            } else {
                time = "";
            }
            TextView explnation = (TextView) findViewById(AppResources.Id.mismatch_explnation);
            TextView timeAndPlaces = (TextView) findViewById(AppResources.Id.mismatch_places_and_time);
            TextView moreInfo = (TextView) findViewById(AppResources.Id.mismatch_more_info_my_location);
            // set backgrounds
            RelativeLayout mismatchImages = (RelativeLayout) findViewById(AppResources.Id.linear_new_mismatch_alerts_images);
            // The panel colour is looked up by the active monitor's state name through the shared
            // UI resources.
            ViewAnimations.setBackground(mismatchImages, UiContext.getInstance().getResources().getDetailColor(activeMonitor.getMonitorStateName()));
            ImageView[] questionIcons = {(ImageView) findViewById(AppResources.Id.alert_pic_left_question), (ImageView) findViewById(AppResources.Id.alert_pic_right_question), (ImageView) findViewById(AppResources.Id.alert_pic_center_question)};
            // The icons are passed to fadeInSequence in left, right, centre order.
            ViewAnimations.fadeInSequence(questionIcons[0], questionIcons[1], questionIcons[2]);
            // show data
            explnation.setText(String.format("%1$s %2$s", eventMessage.mMessage.screen1Text1, eventMessage.mMessage.screen1CauseField));
            explnation.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            // at_some_time is used as a format string that takes two arguments, the cause value
            // first and the formatted time second.
            timeAndPlaces.setText(String.format(getResources().getString(AppResources.StringIds.at_some_time), eventMessage.mMessage.screen1CauseValue, time));
            timeAndPlaces.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD));
            moreInfo.setText(eventMessage.mMessage.moreInfo);
            moreInfo.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            // Only the cause/time and more-info lines are blurred; the title, user name and
            // explanation stay readable.
            if (blurIt) {
                ViewUtils.applyBlurToText(timeAndPlaces, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(moreInfo, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            }
            // Requests a redraw so the new texts, typefaces and blur appear at once.
            this.invalidate();
        }
    }

}
