/*
 * A dialog that offers to open the page for managing third-party apps, to close, or to email the
 * management link. The arguments carry the account key, the alert id and an
 * open-from-second-screen flag. onCreateView looks up the OspMonitorState and the alert, sets the
 * title and wires three buttons, each of which reports a PopupAction to the listener given through
 * setListener. That listener must be set before any tap or dismissal, because every path calls it
 * directly, including onDismiss.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.ThirdPartyPopupFragment.PopupListener.PopupAction;

public class ThirdPartyPopupFragment extends BaseDialogFragment {

    private String monitorStateName;
    private String alertId;
    private String severity;
    private LinearLayout progressLayout;
    private ThirdPartyPopupFragment.PopupListener listener;

    public static ThirdPartyPopupFragment newInstance(MonitorKey account, String alertId, boolean openFromSecondScreen) {
        ThirdPartyPopupFragment fragment = new ThirdPartyPopupFragment();
        Bundle args = new Bundle();
        args.putBoolean("open_from_second_screen", openFromSecondScreen);
        args.putString("alert_id", alertId);
        args.putSerializable("account_id_arg", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // requestFeature has to run before the dialog's content is set. The title bar is removed
        // and the window background is made transparent, so only the inflated layout shows.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        boolean openFromSecondScreen = getArguments().getBoolean("open_from_second_screen");

        View root = inflater.inflate(AppResources.Layout.alert_details_3rd_party_not_mobile, container, false);
        progressLayout = (LinearLayout) root.findViewById(AppResources.Id.progress);
        final MonitorKey accountId = (MonitorKey) getArguments().getSerializable("account_id_arg");

        final OspMonitorState monitorState = (OspMonitorState) MonitorStateManager.getInstance().getMonitorState(accountId);
        // When the account has no monitor state, the layout is still returned, but no title is set
        // and no button handlers are attached.
        if (monitorState != null) {
            final OspMonitorAlertData alert = (OspMonitorAlertData) monitorState.getAccountSummary().getAlert(getArguments().getString("alert_id"));
            monitorStateName = monitorState.getMonitorStateName();
            // The alert id is taken from the alert object found by the argument id, so both hold
            // the same value when the lookup succeeds.
            alertId = alert.mId;
            severity = alert.mSeverity;

            ((TextView) root.findViewById(AppResources.Id.alert_open_link_title)).setText(String.format(getResources().getString(AppResources.StringIds.alert_open_link_title), monitorStateName));
            (root.findViewById(AppResources.Id.alert_open_link_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(PopupAction.OPEN_WEB_VIEW);
                }
            });

            root.findViewById(AppResources.Id.alert_open_link_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAction(PopupAction.CLOSE_SCREEN);
                }
            });

            (root.findViewById(AppResources.Id.alert_open_link_send_link)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A mailto intent with an empty address lets the user pick the recipient in
                    // the mail app. The body carries the manage URL from the monitor's
                    // third-party-apps configuration.
                    Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));

                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, "QuataZa - Link to manage 3rd Party Applications");

                    String url = MonitorStateManager.getInstance().getMonitorManageThirdPartyAppsConfiguration(monitorState.getMonitorStateName()).getManageUrl();

                    mailIntent.putExtra(Intent.EXTRA_TEXT, "Manage 3rd Party Apps : " + url);

                    // The URL also serves as the chooser's title. After the chooser starts,
                    // CLOSE_SCREEN is reported so the listener can dismiss the dialog.
                    startActivity(Intent.createChooser(mailIntent, url));

                    listener.onAction(PopupAction.CLOSE_SCREEN);
                }
            });

        }
        return root;
    }

    /**
     * Every dismissal reports CLOSE_SCREEN, including one started by the listener's own dismiss
     * call, so a listener can receive more than one action per popup.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onAction(PopupAction.CLOSE_SCREEN);
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    /**
     * The callback through which the dialog reports the user's choice; CLOSE_SCREEN covers
     * closing, sending the link and dismissal, while OPEN_WEB_VIEW asks the host to open the
     * management page.
     */
    public interface PopupListener {
        public enum PopupAction {
            CLOSE_SCREEN,
            OPEN_WEB_VIEW
        }

        void onAction(PopupAction action);
    }
}
