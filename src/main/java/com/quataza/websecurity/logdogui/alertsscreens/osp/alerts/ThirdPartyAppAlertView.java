/*
 * Inflates the third-party-app alert layout and fills it from one OspMonitorAlertData message. It
 * shows the title, the monitored user's name, the app's name and a bullet list of the app's
 * permissions built from a JSON array. The explanation is a template whose $$user_name$$ and
 * $$time$$ placeholders are filled in before it is rendered as HTML. The method then reveals the
 * image panel, sets the monitor's notification icon, found by view tag, and scales it in.
 * showAlert must follow construction, and a null message hides the content block. Bullets are
 * appended to whatever the permissions layout already holds.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.alerts;

import android.content.Context;
import android.graphics.BlurMaskFilter;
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

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.time.TimeConverter;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.ViewAnimations;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is a template view for the 3th party apps alerts.
 */
public class ThirdPartyAppAlertView extends LinearLayout {

    public ThirdPartyAppAlertView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.connected_third_party_app_alerts_layout, this);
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
            // ClassCastException; the same cast is repeated below for the placeholder.
            userName.setText(((IOspMonitorStateManager) activeMonitor).getUserName());
            final TextView appName = (TextView) findViewById(AppResources.Id.alerts_details_app_name_value);
            appName.setText(eventMessage.mMessage.thirdPartyAppName);
            final TextView apperDetailsTitle = (TextView) findViewById(AppResources.Id.permissions_details_title);
            apperDetailsTitle.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD));
            final LinearLayout appPermissions = (LinearLayout) findViewById(AppResources.Id.permissions_details_explanation);
            // The returned string is ignored; the bullets are added to appPermissions as a side
            // effect.
            addPermissionBullets(getContext(), appPermissions, eventMessage.mMessage.thirdPartyAppPermissions);
            String type = eventMessage.mType;
            final TextView explanation;
            final String explanationStr;

            // String.replace substitutes every literal occurrence, with no regular expression
            // involved. When time is null or empty, the placeholder becomes an empty string, so
            // "Seen at $$time$$" turns into "Seen at ". A non-empty time is parsed by
            // TimeConverter and formatted with a MEDIUM date and a SHORT time in the app's current
            // locale.
            explanationStr = eventMessage.mMessage.screen1Text1
                    .replace("$$user_name$$", ((IOspMonitorStateManager) activeMonitor).getUserName())
                    .replace("$$time$$", TextUtils.isEmpty(eventMessage.mMessage.time) ? "" : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale()).format(TimeConverter.parse(eventMessage.mMessage.time)));
            explanation = (TextView) findViewById(AppResources.Id.alerts_details_explanation);
            // Placeholders are replaced before HTML parsing, so the substituted values are parsed
            // as part of the markup; the movement method set next makes links tappable.
            explanation.setText(Html.fromHtml(explanationStr));
            explanation.setMovementMethod(LinkMovementMethod.getInstance());
            explanation.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            // The colour resource overrides whatever text colour the layout gives the explanation.
            explanation.setTextColor(getResources().getColor(AppResources.Color2.third_party_app_alert_explanation));
            explanation.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));
            final RelativeLayout images = (RelativeLayout) findViewById(AppResources.Id.isp_3th_party_images);
            // show the images
            images.setVisibility(View.VISIBLE);
            // The icon is found by tag rather than by id; the view must be an ImageView or the
            // cast throws, and a missing tag yields null, which fails on the following call.
            View insideIconView = findViewWithTag("alerts_monitor_icon_inside_screen");
            ImageView insideMonitorIcon = (ImageView) insideIconView;
            // The icon resource is chosen from the active monitor's state name.
            insideMonitorIcon.setImageResource(UiContext.getInstance().getResources().getNotificationId(activeMonitor.getMonitorStateName()));
            ViewAnimations.scaleIn(insideMonitorIcon);
            // Only the app name and the explanation are blurred; the permission bullets and the
            // user name stay readable.
            if (blurIt) {
                ViewUtils.applyBlurToText(appName, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
                ViewUtils.applyBlurToText(explanation, BlurMaskFilter.Blur.NORMAL, ViewUtils.BlurLevel.HIGH);
            }
            this.invalidate();
        }
    }

    /**
     * add the given permissions as bullets to the given layout.
     *
     * @param context     layout inflater
     * @param layout      base layout
     * @param permissions list of permissions to add
     * @return always an empty string
     */
    private String addPermissionBullets(Context context, LinearLayout layout, JSONArray permissions) {
        // A null array adds no bullets.
        if (permissions != null) {
            try {
                // Each array entry becomes one bullet row whose text is parsed as HTML and whose
                // links can be tapped.
                for (int i = 0; i < permissions.length(); i++) {
                    // Inflating with a null root returns the bullet's own root view, detached
                    // until addView attaches it to the layout.
                    LinearLayout bullet = (LinearLayout) View.inflate(context, AppResources.Layout.alert_details_screen1_bullet, null);
                    ((TextView) bullet.findViewById(AppResources.Id.text)).setText(Html.fromHtml(permissions.getString(i)));
                    ((TextView) bullet.findViewById(AppResources.Id.text)).setMovementMethod(LinkMovementMethod.getInstance());
                    layout.addView(bullet);
                    // Applies the regular typeface to the whole layout after each bullet, so every
                    // row added so far ends up with it.
                    TypefaceManager.applyToViews(layout, TypefaceManager.FontWeight.REGULAR);
                }
            } catch (JSONException e) {
                // A JSONException ends the loop early; rows added before it stay in the layout.
                e.printStackTrace();
            }
        }
        return "";
    }

}
