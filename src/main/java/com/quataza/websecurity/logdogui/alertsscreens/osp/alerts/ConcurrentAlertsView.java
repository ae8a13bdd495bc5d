/*
 * Renders a concurrent-access alert. showAlert fills a header with the alert title and the
 * monitored user name, formats the alert's from and to epoch times in the app locale, and turns
 * the JSON list of locations in the cause value into one bullet row each. When account ids are
 * supplied, each bullet also gets a user name looked up per account. animateMapPins plays one
 * inflated animator on each of two map pins and restarts it from its end listener, counting plays
 * in the loop fields. For free accounts the time line and the location list are blurred, and a
 * JSON parse failure stops adding rows but the view is still invalidated.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConcurrentAlertsView extends LinearLayout {
    /**
     * Number of restarts each pin animator gets after its first play; with 2, each pin plays three
     * times in all (see the end listeners in animateMapPins).
     */
    private int maxPinLoops = 2;
    /**
     * Per-pin counts of animation ends, reset to zero on each animateMapPins call before the
     * listeners are attached.
     */
    private int smallPinLoops;
    private int largePinLoops;

    public ConcurrentAlertsView(Context context) {
        super(context);

        // Inflates the layout with this LinearLayout as the attached root, so the findViewById
        // calls in showAlert find its children.
        LayoutInflater
                .from(getContext())
                .inflate(AppResources.Layout.concurrent_alerts_layout, this);
    }

    /**
     * Expects monitorState to implement IOspMonitorStateManager, since the cast below throws
     * ClassCastException otherwise, and alertData.mMessage to be non-null.
     */
    public void showAlert(IMonitorState monitorState, OspMonitorAlertData alertData, boolean isFreeAccount) {
        // A null alert hides the whole content block and returns without touching any other view
        // or calling invalidate.
        if(alertData == null) {
            findViewById(AppResources.Id.alert_type_content).setVisibility(View.GONE);
            return;
        }
        try {
            TextView detailsTitle = (TextView) findViewById(AppResources.Id.details_title);
            Typeface tf = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD);
            detailsTitle.setTypeface(tf);
            detailsTitle.setText(alertData.mMessage.screen1Title1);
            TextView alertDetails = (TextView) findViewById(AppResources.Id.alerts_details_user_name);
            alertDetails.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            ((TextView) findViewById(AppResources.Id.alerts_details_user_name_field)).setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            alertDetails.setText(((IOspMonitorStateManager) monitorState).getUserName());

            TextView concurrentExplain = (TextView) findViewById(AppResources.Id.concurrent_explain_text);
            concurrentExplain.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            TextView accessTime = (TextView) findViewById(AppResources.Id.concurrent_access_time);
            LinearLayout locationContent = (LinearLayout) findViewById(AppResources.Id.concurrent_location_texts);

            // Pins start animating before the texts are filled, so a later JSON failure still
            // leaves them animating.
            animateMapPins();

            concurrentExplain.setText(alertData.mMessage.screen1Text1);

            String fromTimeStr = alertData.mMessage.fromTime;
            String toTimeStr = alertData.mMessage.toTime;

            // fromTime and toTime must be decimal strings of epoch milliseconds; Long.valueOf
            // throws NumberFormatException on anything else, and only JSONException is caught
            // here. A new DateFormat with a medium date and a short time in the app's current
            // locale is built for each value.
            Date fromDate = new Date(Long.valueOf(fromTimeStr));
            String fromTimeFormatted = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(fromDate);
            Date toDate = new Date(Long.valueOf(toTimeStr));
            String toTimeFormatted = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(toDate);

            accessTime.setText(alertData.mMessage.screen1CauseField + " " + fromTimeFormatted + " - " + toTimeFormatted + " :");
            accessTime.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD));

            String causeValue = alertData.mMessage.screen1CauseValue;
            JSONArray accountIdArray = alertData.mMessage.concurrentAccountsId;

            // The cause value must parse as a JSON array with one location string per entry; if it
            // does not, new JSONArray throws JSONException and no bullet is added.
            JSONArray locationsArray = new JSONArray(causeValue);
            for (int i = 0; i < locationsArray.length() ; i++) {
                LinearLayout info = (LinearLayout) View.inflate(getContext(), AppResources.Layout.alert_details_screen1_bullet, null);

                String userNameValue = null;
                // accountIdArray is read by the same index as locationsArray, so it needs at least
                // as many objects. If it is shorter, getJSONObject throws, and the loop ends with
                // only the bullets already added.
                if(accountIdArray != null){
                    JSONObject userIdJson = accountIdArray.getJSONObject(i);
                    userNameValue = getUserNameFromAccount(userIdJson);
                }

                // With location "Paris" and a resolved user "bob" the bullet reads "Paris (bob)";
                // a null or empty user name leaves just "Paris".
                String bulletText = TextUtils.isEmpty(userNameValue) ? locationsArray.getString(i): locationsArray.getString(i) + " (" + userNameValue + ")";

                ((TextView) info.findViewById(AppResources.Id.text)).setText(bulletText);
                ((TextView) info.findViewById(AppResources.Id.bullet_icon)).setTextColor(getResources().getColor(AppResources.Color2.alert_it_ok_popup_title));
                ((TextView) info.findViewById(AppResources.Id.text)).setTextColor(getResources().getColor(AppResources.Color2.alert_it_ok_popup_title));
                ((TextView) info.findViewById(AppResources.Id.text)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                locationContent.addView(info);

                // Font and, for free accounts, blur are applied to the whole location container
                // after each bullet is added, so each pass covers every bullet added so far.
                TypefaceManager.applyToViews(locationContent, TypefaceManager.FontWeight.REGULAR);
                if (isFreeAccount) {
                    ViewUtils.applyBlurToText(accessTime, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                    ViewUtils.applyBlur(locationContent, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                }
            }

        } catch (JSONException e) {
            // The failure is only printed; execution goes on to invalidate with whatever was set
            // before it.
            e.printStackTrace();
        }

        invalidate();
    }

    /**
     * Resolves the user name of another monitored account by building a MonitorKey from its
     * "monitor_name" and "account_id" strings and asking MonitorStateManager for that state.
     * Returns null when a key is missing (getString throws and the error is printed), when either
     * value is empty, or when the state found is not an OspMonitorState, which includes a null
     * result because instanceof is false for null.
     */
    private String getUserNameFromAccount(JSONObject account) {
        String userNameValue = null;

        try {
            String accountId = account.getString("account_id");
            String monitorName = account.getString("monitor_name");

            if(!TextUtils.isEmpty(monitorName) && !TextUtils.isEmpty(accountId)){
                MonitorKey monitorKey = new MonitorKey(monitorName, accountId);
                IMonitorState monitor = MonitorStateManager.getInstance().getMonitorState(monitorKey);
                userNameValue = !(monitor instanceof OspMonitorState) ? null : ((OspMonitorState) monitor).getUserName();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userNameValue;
    }

    private void animateMapPins() {
        ImageView smallPin = (ImageView) findViewById(AppResources.Id.map_pin_small);
        final ImageView largePin = (ImageView) findViewById(AppResources.Id.map_pin_large);

        smallPin.setVisibility(View.VISIBLE);
        largePin.setVisibility(View.VISIBLE);

        // Each pin gets its own animator loaded from the same resource, so the two restart
        // independently; both wait 140 ms before starting.
        final Animator smallPinAnimator = AnimatorInflater.loadAnimator(getContext(), AppResources.Anim.fade_out_scale_fade_in);
        smallPinAnimator.setTarget(smallPin);
        smallPinAnimator.setStartDelay(140);
        smallPinAnimator.start();

        final Animator largePinAnimator = AnimatorInflater.loadAnimator(getContext(), AppResources.Anim.fade_out_scale_fade_in);
        largePinAnimator.setTarget(largePin);
        largePinAnimator.setStartDelay(140);
        largePinAnimator.start();

        // Counters are reset before the listeners are attached, so each call starts counting loops
        // from zero.
        smallPinLoops = 0;
        largePinLoops = 0;

        // Attached after start(); the first end callback comes from a later animation frame, so it
        // is still received.
        largePinAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Checks the count, then increments it. Ends seen at counts 0 and 1 restart the
                // animator and the end at count 2 does not, so with maxPinLoops 2 the large pin
                // plays three times and its counter stops at 3.
                if(largePinLoops < maxPinLoops) {
                    largePinAnimator.start();
                }
                largePinLoops++;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        smallPinAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Same loop rule as the large pin, driven by the small pin's own counter.
                if(smallPinLoops < maxPinLoops) {
                    smallPinAnimator.start();
                }
                smallPinLoops++;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
    }
}
