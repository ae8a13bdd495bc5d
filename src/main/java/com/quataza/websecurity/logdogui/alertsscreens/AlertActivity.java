/*
 * Shows a dimmed popup that nearly fills the screen for one alert, built from the extras of the
 * intent that launched it. onCreate finds the monitor state from the service and account id
 * extras. It fills the title and text from the stored alert when the account summary still has it,
 * and from the extras otherwise. It then wires two buttons: close logs an event and finishes,
 * while fix logs, starts the app's first screen with the launching extras attached, cancels
 * notifications and finishes. onStart then sizes the window from the display metrics.
 */
package com.quataza.websecurity.logdogui.alertsscreens;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IOspMonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertDataMessage;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.AppResources.Layout;
import com.quataza.websecurity.logdogui.BaseActivity;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class AlertActivity extends BaseActivity {
    /**
     * Read from the "alert_id" extra in onCreate; the fix button uses it again to check whether
     * the account summary still holds this alert.
     */
    private String alertId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layout.activity_alert_new);
        // background fade
        LayoutParams lpLayout = getWindow().getAttributes();
        // Dims what is behind the window to 75 percent, which only takes effect because
        // FLAG_DIM_BEHIND is added on the next line.
        lpLayout.dimAmount = 0.75f;
        getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);

        // An "osp" extra wins, and "service" is used only when "osp" is null or empty.
        String service = TextUtils.isEmpty(getIntent().getStringExtra("osp")) ?
                getIntent().getStringExtra("service") :
                getIntent().getStringExtra("osp");

        alertId = getIntent().getStringExtra("alert_id");
        String accountId = getIntent().getStringExtra("account_id");
        // The state found for this key supplies both the user name and the account summary used
        // below.
        MonitorKey monitorKey = new MonitorKey(service, accountId);
        IMonitorState monitorState =  MonitorStateManager.getInstance().
                getMonitorState(monitorKey);

        TextView accountNameTextView = (TextView)findViewById(AppResources.Id.account_name_value);
        accountNameTextView.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.REGULAR));

        TextView accountNameTitleTextView = (TextView)findViewById(AppResources.Id.account_name_title);
        accountNameTitleTextView.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.REGULAR));

        // Only states that implement IOspMonitorStateManager expose a user name; for any other
        // state the value and its title are both hidden, so no empty row is left.
        if (monitorState instanceof IOspMonitorStateManager) {
            accountNameTextView.setText(((IOspMonitorStateManager)monitorState).getUserName());
        } else {
            accountNameTextView.setVisibility(View.GONE);
            accountNameTitleTextView.setVisibility(View.GONE);
        }

        final ViewGroup dialog = (ViewGroup)findViewById(AppResources.Id.dialog);
        final IAccountSummary accountSummary = monitorState.getAccountSummary();

        final TextView alertTitle = (TextView)dialog.findViewById(AppResources.Id.alert_type);
        alertTitle.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.BLACK));

        final TextView alertText = (TextView)dialog.findViewById(AppResources.Id.alert_message);
        alertText.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.REGULAR));

        // Prefers the alert stored in the account summary, cast to OspMonitorAlertData, whose
        // message carries the description and details. When the summary is null or lacks this id,
        // the "alert_desc" and "alert_details_text" extras are used instead.
        if (accountSummary != null && accountSummary.getAlert(alertId) != null) {
            OspMonitorAlertDataMessage message = ((OspMonitorAlertData) accountSummary.getAlert(alertId)).mMessage;
            String alertDesc = message.alertDesc;
            String alertSubed = message.alertDetailsText;
            alertTitle.setText(alertDesc);
            alertText.setText(alertSubed);
        } else {
            String alertDesc = getIntent().getStringExtra("alert_desc");
            String alertSubed = getIntent().getStringExtra("alert_details_text");
            alertTitle.setText(alertDesc);
            alertText.setText(alertSubed);
        }

        // Computed once and captured by both click handlers, so the open, close and fix_now events
        // all report the same screen title for the service.
        final String screenName = UiContext.getInstance().getResources().getTitle(service);
        UiContext.getInstance().getListener().trackEvent(screenName, getIntent().getStringExtra("alert_type"), true, "alert", "popup_screen", "open", false);

        TextView buttonClose = (TextView)dialog.findViewById(AppResources.Id.btnClose);
        buttonClose.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.REGULAR));

        dialog.findViewById(AppResources.Id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(screenName, getIntent().getStringExtra("alert_type"), true, "alert", "popup_screen", "close", false);
                finish();
            }
        });

        TextView buttonFix = (TextView)dialog.findViewById(AppResources.Id.btnFix);
        buttonFix.setTypeface(TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.BOLD));

        dialog.findViewById(AppResources.Id.btnFix).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(screenName, getIntent().getStringExtra("alert_type"), true, "alert", "popup_screen", "fix_now", false);

                Intent intent = new Intent(getApplicationContext(), UiContext.getInstance().getResources().getFirstScreenClass());
                // The launching extras always go under "start_alert". When the summary has no such
                // alert they are also put under "start_osp_details", and "start_alert_from_popup"
                // marks that the request came from this popup.
                intent.putExtra("start_alert", getIntent().getExtras());

                if (accountSummary != null && accountSummary.getAlert(alertId) != null) {
                    intent.putExtra("start_alert", getIntent().getExtras());
                } else {
                    intent.putExtra("start_osp_details", getIntent().getExtras());
                }

                intent.putExtra("start_alert_from_popup", true);
                // 0x20000000 is the value of Intent.FLAG_ACTIVITY_SINGLE_TOP. Together with
                // CLEAR_TOP, if the first screen is already in the task, the screens above it are
                // closed and it receives this intent instead of being recreated. NEW_TASK lets it
                // start from the application context.
                final int FLAG_ACTIVITY_SINGLE_TOP = 0x20000000;

                intent.setFlags(FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                cancelNotifications();
                finish();
            }
        });

        UiContext.getInstance().getListener().onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        // Leaves a margin around the popup: on a 1080 by 1920 pixel display the window becomes
        // 1030 by 1820. This runs in onStart, so it is applied each time the activity becomes
        // visible.
        final int width = outMetrics.widthPixels - 50;
        final int height = outMetrics.heightPixels - 100;
        getWindow().setLayout(width, height);
    }

    /**
     * Clears every notification this app has posted; any exception from the notification service
     * is swallowed, so the fix flow still reaches finish().
     */
    private void cancelNotifications() {
        try {
            NotificationManager nMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        } catch (Exception e) {}
    }
}
