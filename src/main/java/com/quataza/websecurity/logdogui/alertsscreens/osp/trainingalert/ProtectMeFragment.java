/*
 * Shows the protect-me step of a training alert for one account and alert, both taken from the
 * arguments set in newInstance. When the view is built, it looks up the monitor state and alert
 * data through MonitorStateManager. The alert's type decides the main button's action: content
 * alerts open a content screen, third-party app alerts open the manage-apps flow (sometimes behind
 * a popup), and every other alert opens a change-password screen. A separate kill-sessions button
 * marks the alert handled and asks the manager to end the account's sessions. Each open, action
 * and back press is reported to the UI listener under the protect_me_screen label.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.HtmlHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsStatus;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.FragmentSwitcher;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.osp.ManageOspContentFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspAlertFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspChangePasswordFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.ThirdPartyPopupFragment;

public class ProtectMeFragment extends BaseFragment {

  /**
   * Bundle keys under which newInstance stores the account key and alert id; onCreateView reads
   * them back with the same keys.
   */
  private static String accountIdArg = "account_id_arg";
  private static String alertIdArg = "alert_id_arg";

  /**
   * These are filled in onCreateView and then read by the click handlers, openManageAppScreen and
   * canPop, so all of those rely on the view having been created first.
   */
  private MonitorKey accountId;
  private String alertId;
  private IMonitorState monitorState;
  private String alertType;
  private OspMonitorAlertData alertData;

  /**
   * The account key goes in as a Serializable and the alert id as a string, so the fragment can be
   * recreated from its arguments alone.
   */
  public static ProtectMeFragment newInstance(MonitorKey accountId, String alertId) {
    ProtectMeFragment fragment = new ProtectMeFragment();
    Bundle args = new Bundle();
    args.putSerializable(accountIdArg, accountId);
    args.putString(alertIdArg, alertId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(AppResources.Layout.training_alert_protect_me, container, false);

    accountId = (MonitorKey)getArguments().getSerializable(accountIdArg);
    alertId = getArguments().getString(alertIdArg);
    monitorState = MonitorStateManager.getInstance().getMonitorState(accountId);
    // Precondition: the account summary must hold an alert with this id, and that alert must be an
    // OspMonitorAlertData for the cast to succeed.
    alertData = (OspMonitorAlertData)MonitorStateManager.getInstance().getMonitorAccountSummaryData(accountId).getAlert(alertId);

    alertType = alertData.mType;

    // attachLayoutListener reads monitorState for the header title, so it must run after the
    // lookup above.
    attachLayoutListener(view);

    final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
    UiContext.getInstance().getListener().trackEvent(monitorName, alertType, true,
        "alert", "protect_me_screen",
        "open", false);

    // Only these two exact type strings count as third-party; TextUtils.equals returns false for a
    // null type, so a null type falls through to the other branches.
    final boolean thirdPartyApp = TextUtils.equals(alertType, "third_party_app") || TextUtils.equals(alertType, "third_party_app_connected");

    final boolean isContentAlert = alertData.isContentAlertType();

    // One button serves three actions. For the label, content alerts are checked before
    // third-party ones, and anything else gets the change-password label.
    TextView changePasswordButton = (TextView)view.findViewById(AppResources.Id.training_alert_protect_me_change_password_button);
    String buttonText = "";
    if (isContentAlert) {
      // A content alert without a link hides the button, because there is nothing to open;
      // buttonText then stays empty.
      if (TextUtils.isEmpty(alertData.mLinkToContent)) {
        changePasswordButton.setVisibility(View.GONE);
      } else {
        changePasswordButton.setVisibility(View.VISIBLE);
        buttonText = getResources().getString(AppResources.StringIds.osp_alert_screen_protect_manage_email_content_button);
      }
    } else if (thirdPartyApp) {
      changePasswordButton.setVisibility(View.VISIBLE);
      buttonText = getResources().getString(AppResources.StringIds.osp_alert_screen_protect_manage_apps_button);
    } else {
      changePasswordButton.setVisibility(View.VISIBLE);
      buttonText = getResources().getString(AppResources.StringIds.osp_alert_screen_protect_change_pass_button);
    }

    changePasswordButton.setText(buttonText);

    changePasswordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UiContext.getInstance().getListener().trackEvent(monitorName, alertType, true,
          "alert", "protect_me_screen",
          "protect", false);
        // The click handler tests third-party before content, which is the reverse of the order
        // used for the label above.
        if (thirdPartyApp) {
            // The popup is shown only when the resources enable it for this monitor's name;
            // otherwise the manage-apps screen opens directly.
            boolean needThirdPartyPopup = UiContext.getInstance().getResources().isEnabled(accountId.getMonitorName());
            if (needThirdPartyPopup) {
                final ThirdPartyPopupFragment popup = ThirdPartyPopupFragment.newInstance(accountId, alertId, true);
                popup.show(ProtectMeFragment.this.getFragmentManager(), "third_party_pop_up");
                popup.setListener(new ThirdPartyPopupFragment.PopupListener() {
                @Override
                public void onAction(ThirdPartyPopupFragment.PopupListener.PopupAction action) {
                    popup.dismiss();
                    // Only OPEN_WEB_VIEW continues to the manage-apps screen; any other action
                    // just closes the popup.
                    switch (action) {
                    case OPEN_WEB_VIEW:
                        openManageAppScreen();
                        break;
                    }
                }
                });
            } else {
                openManageAppScreen();
            }
        } else if (isContentAlert) {
          // Pops back to index 2, then in the callback marks the alert REVIEWED with the current
          // time and opens the content screen for the alert's link. The callback runs the same way
          // whether or not the pop reported success.
          popToIndex(2, new FragmentSwitcher.SwitchCallback() {
            @Override
            public void onResult(boolean success) {
              MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.REVIEWED, System.currentTimeMillis(), null, null);
              switchToFragment(ManageOspContentFragment.newInstance(accountId, alertData.mLinkToContent), false);
            }
          });
        } else {
          // Unlike the other two paths, this one does not mark the alert handled here before
          // opening the change-password screen.
          popToIndex(2, new FragmentSwitcher.SwitchCallback() {
            @Override
            public void onResult(boolean success) {
              switchToFragment(OspChangePasswordFragment.newInstance(accountId, alertId), false);
            }
          });
        }
      }
    });

    View killSessionsButton = view.findViewById(AppResources.Id.training_alert_protect_me_kill_sessions_button);
    killSessionsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UiContext.getInstance().getListener().trackEvent(monitorName, alertType, true,
          "alert", "protect_me_screen",
          "kill_sessions", false);
        // The alert is recorded as KILLED_SESSION before the kill request is sent. showAlertData
        // then runs right after the request is issued, without waiting for its callback.
        MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.KILLED_SESSION, System.currentTimeMillis(), null, null);
        // TODO: this does not do anything with the result, its fire and forget
        MonitorStateManager.getInstance().killMonitorSessions(accountId, new CallbackTask.Callback() {
          @Override
          public void run(Object result, Exception error) {
            onKillSessionsResult((KillSessionsStatus)result, error);
          }

          public void onKillSessionsResult(KillSessionsStatus killSessionsStatus, Exception error) {}
        });
        UiContext.getInstance().getResources().showAlertData(ProtectMeFragment.this, accountId.getMonitorName(), accountId.getAccountId(), true, alertData);
      }
    });
    // Don't show kill sessions if this is a content alert
    if (isContentAlert || !MonitorStateManager.getInstance().isKillSessionAvailableForMonitor(monitorState.getMonitorStateName())) {
      // Besides content alerts, the button is also hidden when the manager reports that
      // kill-session is not available for this monitor's state name.
      killSessionsButton.setVisibility(View.GONE);
    } else {
      killSessionsButton.setVisibility(View.VISIBLE);
    }

    bindDynamicText(view, alertData);
    return view;
  }

  /**
   * Records the alert as MANAGE_APP with the current time, pops back to index 2, and then opens
   * the alert screen for the same account and alert.
   */
  private void openManageAppScreen() {
      MonitorStateManager.getInstance().handleAlert(accountId, alertId, MonitorStateManager.AlertHandleReason.MANAGE_APP, System.currentTimeMillis(), null, null);
      popToIndex(2, new FragmentSwitcher.SwitchCallback() {
        @Override
        public void onResult(boolean success) {
          switchToFragment(OspAlertFragment.newInstance(accountId, alertId), false);
        }
      });
  }

  private void bindDynamicText(View view, OspMonitorAlertData alertData) {

    TextView dynamicText = (TextView)view.findViewById(AppResources.Id.training_alert_protect_me_dynamic_text);

    // The message comes from the alert's training data and is rendered as HTML, so markup in it
    // shows as formatting.
    String message = alertData.mTrainingAlertMessage.protectMeAlertScreenDynamicText;
    dynamicText.setText(HtmlHelper.fromHtml(message));
  }

  /**
   * Puts the monitor's display title into the training-alert header format string, and routes the
   * header back button through canPop so it logs the same event as a system back press.
   */
  private void attachLayoutListener(View view) {
    TextView headerTitle = (TextView)view.findViewById(AppResources.Id.header_title);
    String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
    headerTitle.setText(String.format(getResources().getString(AppResources.StringIds.training_alert_header), monitorName));

    view.findViewById(AppResources.Id.header_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        canPop();
      }
    });
  }

  /**
   * Logs the back event, pops this screen, and returns true so the caller treats the back press as
   * handled.
   */
  @Override
  public boolean canPop() {
    final String monitorName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());

    UiContext.getInstance().getListener().trackEvent(monitorName, alertType, true,
      "alert", "protect_me_screen",
      "back", false);
    popFragment();
    return true;
  }
}
