/*
 * Shows a dimmed dialog for one alert of one monitored account, chosen by extras in the launching
 * intent. onCreate finds the monitor from the "osp" or "service" extra plus "account_id". It then
 * fills in the account name and alert text and attaches the close and fix listeners, each of which
 * receives this activity. cancelNotifications clears all notifications the app has posted and
 * ignores any failure.
 */
package com.quataza.ui.alertsscreens;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quataza.App;
import com.quataza.analytics.Analytics;
import com.quataza.monitorstate.IMonitorState;
import com.quataza.monitorstate.IOspMonitorStateManager;
import com.quataza.monitorstate.MonitorId;
import com.quataza.monitorstate.accountdata.IAccountSummary;
import com.quataza.monitorstate.accountdata.OspMonitorAlertData;
import com.quataza.monitorstate.accountdata.OspMonitorAlertDataMessage;
import com.quataza.ui.BaseActivity;
import com.quataza.websecurity.R;

public class AlertActivity extends BaseActivity
{

    /**
     * Set from the "alert_id" extra in onCreate and used as the key to find the alert in the
     * account summary.
     */
    private String alertId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getActivityTracker().onActivityCreated();
        setContentView(R.layout.activity_alert_new);
        this.getWindow().getAttributes().dimAmount = 0.75f;
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // A non-empty "osp" extra wins; otherwise "service" names the monitor, so an intent
        // carrying osp="" falls back to service.
        String monitorStateName = TextUtils.isEmpty(getIntent().getStringExtra("osp")) ? getIntent().getStringExtra("service") : getIntent().getStringExtra("osp");
        alertId = getIntent().getStringExtra("alert_id");
        String accountId = getIntent().getStringExtra("account_id");

        MonitorId id = new MonitorId(monitorStateName, accountId);
        IMonitorState monitor = App.getMonitorManager().getMonitorState(id);

        TextView userName = (TextView) findViewById(R.id.account_name_value);
        TextView userNameTitle = (TextView) findViewById(R.id.account_name_title);
        // Only an IOspMonitorStateManager exposes a user name; for any other monitor, and for
        // null, which fails instanceof, the name and its title are both hidden.
        if (monitor instanceof IOspMonitorStateManager)
        {
            IOspMonitorStateManager ospMonitor = (IOspMonitorStateManager) monitor;
            userName.setText(ospMonitor.getUserName());
        }
        else
        {
            userName.setVisibility(View.GONE);
            userNameTitle.setVisibility(View.GONE);
        }

        ViewGroup dialog = (ViewGroup) findViewById(R.id.dialog);
        IAccountSummary summary = monitor.getAccountSummary();
        // The dialog text is filled only when the summary holds this alert, otherwise the layout's
        // own text stays; the stored alert is cast to OspMonitorAlertData to reach its message.
        if (summary != null && summary.getAlert(alertId) != null) {
            OspMonitorAlertData ospAlertData = (OspMonitorAlertData) summary.getAlert(alertId);
            OspMonitorAlertDataMessage alertData = ospAlertData.mMessage;
            String message = alertData.alertDesc;
            String details = alertData.alertDetailsText;

            TextView alertType = (TextView) dialog.findViewById(R.id.alert_type);
            alertType.setText(message);

            TextView alertMessage = (TextView) dialog.findViewById(R.id.alert_message);
            alertMessage.setText(details);
        }

        // Both button listeners are handed this activity rather than anonymous inner classes.
        dialog.findViewById(R.id.btnClose).setOnClickListener(new CloseClickListener(this));

        dialog.findViewById(R.id.btnFix).setOnClickListener(new FixClickListener(this));

        Analytics.init((Context) this);
    }

    final void cancelNotifications()
    {
        // Any exception from the service lookup or cancelAll is swallowed, leaving the
        // notifications in place.
        try
        {
            NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
        catch (Exception ex)
        {

        }
    }

}
