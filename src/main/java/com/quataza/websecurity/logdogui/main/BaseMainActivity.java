/*
 * Base class for the app's main screen: it ties the activity lifecycle to a FragmentSwitcher,
 * waits for the subclass's login check before first reacting to the session, and then routes
 * launch or notification intents to the matching screen. On first start, onStart calls
 * checkLoginState, and its callback runs onSessionReady and handleIntentExtras when a user id
 * exists. Later resumes repeat this from onResume. onNewIntent stores the new intent and raises a
 * flag, so the next resume handles its extras once. It also owns a shared progress spinner, an
 * error dialog that closes the activity, an overlay fade, and the single update prompt.
 */
package com.quataza.websecurity.logdogui.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.DestroyController;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.BaseActivity;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.update.InstallNewVersionDialog;
import com.quataza.websecurity.logdogui.update.UpdateRequestListener;
import com.quataza.websecurity.logdogui.FragmentSwitcher;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.localservice.SessionExpiredService;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;
import com.quataza.websecurity.logdogui.notifications.InfoFragment;
import com.quataza.websecurity.logdogui.profileinsights.ProfileInsightsFirstScreenFragment;
import com.quataza.websecurity.logdogui.scanresult.ScanResultFragment;
import com.quataza.websecurity.logdogui.trainingperiod.TrainingPeriod;

import java.util.ArrayList;

/**
 * Subclasses supply the login check and the session-ready step, and must set dialogMode before
 * onStart.
 */
public abstract class BaseMainActivity extends BaseActivity implements UpdateRequestListener, FragmentNavigator {

    /**
     * Created in onCreate and reused for every push, pop and back press, so it must not be
     * replaced while fragments are on the stack.
     */
    public FragmentSwitcher navigationHelper;
    protected View overlayView;
    protected ProgressDialog progressDialog;
    protected AlertDialog alertDialog;
    protected LinearLayout loadingLayout;

    protected InstallNewVersionDialog updateDialog;

    /**
     * Set by onNewIntent and cleared by handleIntentExtras, so each new intent's extras are acted
     * on at most once.
     */
    private boolean newIntentReceived = false;
    /**
     * True from onCreate until the login check's callback has run, which separates the first start
     * from later resumes.
     */
    private boolean firstStart = false;
    /**
     * Passed to navigationHelper as its container id on every onStart.
     */
    protected int dialogMode;

    /**
     * True between onPause and the next onStart or onResume.
     */
    protected boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigationHelper = new FragmentSwitcher(this);

        firstStart = true;
        initProgressDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();

        navigationHelper.setContainerId(dialogMode);

        paused = false;

        if (firstStart) {
            // The callback runs whether or not the check failed; the error is ignored and only the
            // stored user id decides what happens.
            checkLoginState(new CallbackTask.Callback<Void>() {
                @Override
                public void run(Void param, Exception error) {
                    // An empty or null user id means no session, so neither the subclass hook nor
                    // intent routing runs.
                    if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
                        onSessionReady();
                        handleIntentExtras();
                    }
                    // Cleared only after handleIntentExtras, because that method still relies on
                    // firstStart being true to handle the launch intent.
                    firstStart = false;
                }
            });
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Switches queued while the switcher was idle are replayed here, once the activity and its
        // fragments have resumed.
        navigationHelper.runPending();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The last-seen time is written on both resume and pause, so it records when the user was
        // last in the app.
        UserSession.getInstance().setLastSeenOnAppDate(System.currentTimeMillis());
        navigationHelper.markRunning();

        paused = false;

        // Skipped while firstStart is true, so the login callback alone handles the first launch.
        // If that callback has already run, handleIntentExtras here returns early unless a new
        // intent arrived.
        if (!firstStart && !TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            onSessionReady();
            handleIntentExtras();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        UserSession.getInstance().setLastSeenOnAppDate(System.currentTimeMillis());
        // From here until the next onResume the switcher is marked idle.
        navigationHelper.markIdle();

        paused = true;

        // Dismissed so the dialog's window is not left attached to an activity that is leaving the
        // foreground.
        if (alertDialog != null)
            alertDialog.dismiss();

        if (overlayView != null) {
            try {
                // View.getHandler returns null when the view is not attached to a window; the
                // resulting exception is caught and only logged.
                overlayView.getHandler().removeCallbacksAndMessages(null);
            } catch (Exception err) {
                LogHelper.log(err.getMessage());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        DestroyController.getInstance().setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry left, the fragment is popped and the default back handling
        // also runs. With more entries, a top fragment whose canPop returns true consumes the
        // press.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            navigationHelper.popCurrentFragment();
        } else {
            if (navigationHelper.getTopFragment() != null && navigationHelper.getTopFragment().canPop())
                return;
        }

        super.onBackPressed();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replacing the stored intent lets handleIntentExtras read the newest extras through
        // getIntent.
        setIntent(intent);
        newIntentReceived = true;
    }

    /**
     * Built once in onCreate and reused: the spinner can't be cancelled by the user and shows the
     * opening message.
     */
    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(AppResources.StringIds.progress_dialog_opening));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    protected void showProgressDialog() {
        // The isShowing checks make show and hide safe to call repeatedly.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    protected void showErrorDialog(String errDesc) {
        // Nothing is shown while the activity is finishing, since its window may already be going
        // away.
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseMainActivity.this);
            builder.setTitle(AppResources.StringIds.register_failed_title);
            builder.setMessage(errDesc);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the error always ends the activity, and the dialog can't be
                    // dismissed any other way.
                    if (alertDialog != null)
                        alertDialog.dismiss();

                    finish();
                }
            });

            builder.setCancelable(false);
            // Kept in the field so onPause can dismiss it.
            alertDialog = builder.show();
        }
    }

    protected void hideOverlay() {
        overlayView.setVisibility(View.GONE);
    }

    /**
     * Fades over 300 ms and sets GONE only when the animation ends, so the overlay stops taking
     * layout space after it has faded. Like hideOverlay, it needs overlayView to be set.
     */
    protected void fadeOutOverlay() {
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        fadeOut.setDuration(300);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                overlayView.setVisibility(View.GONE);
            }
        });

        overlayView.startAnimation(fadeOut);
    }

    /**
     * Full fragments go through the switcher, and the push result is only logged. Dialog fragments
     * are shown directly after an optional pop. Any other FragmentNavigator does nothing.
     */
    public void showFragment(FragmentNavigator fragment, boolean removePrevFragment) {
        if (fragment instanceof BaseFragment) {
            navigationHelper.pushBaseFragment((BaseFragment) fragment, removePrevFragment, new FragmentSwitcher.SwitchCallback() {
                @Override
                public void onResult(boolean success) {
                    Log.d("SWITCH_FRAG", "onFinished push: " + success);
                }
            });
        }

        if (fragment instanceof BaseDialogFragment) {
            if (removePrevFragment) {
                navigationHelper.popCurrentFragment();
            }

            showDialogFragment((BaseDialogFragment) fragment);
        }
    }

    @Override
    public void switchToFragment(FragmentNavigator newFragment, boolean addTobaseFragment) {
        // The second argument is passed through as the removePrevFragment flag.
        showFragment(newFragment, addTobaseFragment);
    }

    @Override
    public void popFragment() {
        navigationHelper.popCurrentFragment();
    }

    @Override
    public void popToIndex(int index, FragmentSwitcher.SwitchCallback callback) {
        // The index and callback are forwarded unchanged to popBackStackBy.
        navigationHelper.popBackStackBy(index, callback);
    }

    @Override
    public void popUpTo(String tag, boolean include, FragmentSwitcher.SwitchCallback callback) {
        navigationHelper.popUpToFragment(tag, include, callback);
    }

    private void showDialogFragment(BaseDialogFragment dialog) {
        // The dialog's class name is its fragment tag.
        dialog.show(getSupportFragmentManager(), dialog.getClass().getName());
    }

    protected boolean isStartedFromOnboarding() {
        // Returns true when the extra is missing.
        return getIntent().getBooleanExtra("is_started_main_activity_from_onboarding_activity", true);
    }

    /**
     * Returns null when there is nothing new to handle, true when a screen was opened, and false
     * when the intent named a target that could not be shown or named none.
     */
    protected Boolean handleIntentExtras() {
        // Acts only on the first start or after onNewIntent; otherwise each resume would reopen
        // the same screen.
        if (!firstStart && !newIntentReceived)
            return null;

        newIntentReceived = false;

        Intent intent = getIntent();

        // All extras are read first, and the if-chain below decides priority: the pop-up bundle
        // wins, then the side-menu string, then the branches below in order.
        Bundle bundle = intent.getBundleExtra("start_main_fragment_with_pop_up");
        String openMainFragmentWithMenu = intent.getStringExtra("start_side_menu_settings");
        MonitorKey startLoginOsp = (MonitorKey) intent.getSerializableExtra("login_osp_name");
        Bundle bundleOsp = intent.getBundleExtra("start_osp_details");
        String openAddOsp = intent.getStringExtra("start_add_osp");
        String openMainFragment = intent.getStringExtra("start_main_fragment");
        Bundle alertBundle = intent.getBundleExtra("start_alert");
        Bundle warningBundle = intent.getBundleExtra("start_warning");
        Bundle infoBundle = intent.getBundleExtra("start_info");
        Bundle alertFromNotification = intent.getBundleExtra("start_alert_from_notification");
        String loginFragment = intent.getStringExtra("start_login_fragment");
        String startSecurityDetailsByMonitor = intent.getStringExtra("account_summary_screen_by_monitor_name");
        Bundle startSecurityDetails = intent.getBundleExtra("account_summary_screen");
        Bundle startRiskDetails = intent.getBundleExtra("risks_screen");
        Bundle startTrainingAlert = intent.getBundleExtra("start_training_alert");
        Bundle startCompanionAlert = intent.getBundleExtra("start_companion_alert");

        if (bundle != null) {
            // The notification id is rebuilt from the training type and OSP name, so the
            // notification that launched this screen is cancelled before the monitor is restored.
            int notificationId = TrainingPeriod.hashTrainingPeriod(bundle.getInt("training_type"), bundle.getString("osp_name"));
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);

            FragmentNavigator fragment = UiContext.getInstance().getResources().restoreMonitor(bundle);
            showFragment(fragment, false);
            return true;
        } else if (!TextUtils.isEmpty(openMainFragmentWithMenu)) {
            // The side-menu target opens from the current top fragment, so without one the request
            // is reported as not handled.
            if (navigationHelper.getTopFragment() == null) {
                return false;
            }

            UiContext.getInstance().getResources().showMonitorDetail(navigationHelper.getTopFragment());
            return true;
        } else {
            // This only cancels the alert notification and does not return, so a later extra in
            // the chain can still open a screen.
            if (alertFromNotification != null) {
                // The "osp" key is preferred, with "service" as the fallback, and "account_id" is
                // preferred over "monitor_id". For example, {service: "S", monitor_id: "7"} gives
                // MonitorKey("S", "7").
                String service = TextUtils.isEmpty(alertFromNotification.getString("osp")) ? alertFromNotification.getString("service") : alertFromNotification.getString("osp");
                String accountId = TextUtils.isEmpty(alertFromNotification.getString("account_id")) ? alertFromNotification.getString("monitor_id") : alertFromNotification.getString("account_id");
                String severity = alertFromNotification.getString("severity");
                AlertNotifications.cancelNotification(new MonitorKey(service, accountId), severity);
            }

            if (bundleOsp != null) {
                String accountId = bundleOsp.getString("account_id");
                String ospName = TextUtils.isEmpty(bundleOsp.getString("osp")) ? bundleOsp.getString("service") : bundleOsp.getString("osp");

                MonitorKey monitorKey = new MonitorKey(ospName, accountId);
                // The state is used without a null check, so this branch expects a registered
                // monitor for the key.
                IMonitorState state = MonitorStateManager.getInstance().getMonitorState(monitorKey);
                UiContext.getInstance().getResources().showAlert(navigationHelper.getTopFragment(), state.getMonitorStateName(), accountId);
                return true;

            } else if (startLoginOsp != null) {

                // SessionExpiredService works out the notification id from the monitor key, so the
                // matching session-expired notification is removed before the monitor opens.
                int notificationId = SessionExpiredService.notificationId(startLoginOsp);
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationId);

                UiContext.getInstance().getResources().showMonitorForState(navigationHelper.getTopFragment(), startLoginOsp, true);
                return true;

            } else if (!TextUtils.isEmpty(openAddOsp)) {
                UiContext.getInstance().getResources().openCategory(navigationHelper.getTopFragment(), AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS);
                return true;
            } else if (alertBundle != null) {

                // Same key fallbacks as above. The alert opens with the account id from the stored
                // monitor state, not the raw bundle value.
                String osp = TextUtils.isEmpty(alertBundle.getString("osp")) ? alertBundle.getString("service") : alertBundle.getString("osp");
                String accountId = TextUtils.isEmpty(alertBundle.getString("account_id")) ? alertBundle.getString("monitor_id") : alertBundle.getString("account_id");
                String alertId = alertBundle.getString("alert_id");

                boolean isAlertFromPopup = getIntent().getBooleanExtra("start_alert_from_popup", false);

                MonitorKey monitorKey = new MonitorKey(osp, accountId);
                IMonitorState state = MonitorStateManager.getInstance().getMonitorState(monitorKey);

                UiContext.getInstance().getResources().showAlertById(navigationHelper.getTopFragment(), state.getMonitorStateName(), state.getMonitorStateAccountId(), alertId);
                return true;

            } else if (warningBundle != null) {

                String osp = TextUtils.isEmpty(warningBundle.getString("osp")) ? warningBundle.getString("service") : warningBundle.getString("osp");
                String accountId = TextUtils.isEmpty(warningBundle.getString("account_id")) ? warningBundle.getString("monitor_id") : warningBundle.getString("account_id");
                String alertId = warningBundle.getString("alert_id");

                MonitorKey monitorKey = new MonitorKey(osp, accountId);
                IMonitorState state = MonitorStateManager.getInstance().getMonitorState(monitorKey);
                UiContext.getInstance().getResources().showAlertById(navigationHelper.getTopFragment(), state.getMonitorStateName(), state.getMonitorStateAccountId(), alertId);
                return true;

            } else if (infoBundle != null) {
                // For info notifications, the info_type value itself is the notification id.
                int notificationId = infoBundle.getInt("info_type");
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(notificationId);

                InfoFragment infoFragment = InfoFragment.newInstance(infoBundle);
                showFragment(infoFragment, false);

                return true;
            } else if (!TextUtils.isEmpty(openMainFragment)) {
                // The pop's result is ignored, and the branch reports success right away.
                navigationHelper.popTopFragment(new FragmentSwitcher.SwitchCallback() {
                    @Override
                    public void onResult(boolean success) {

                    }
                });
                return true;
            } else if (!TextUtils.isEmpty(loginFragment)) {
                // Analytics are reported only when storage exists, with source "deep_link" and an
                // empty program type when none is set. The home screen opens either way.
                if (UiContext.getInstance().getStorage() != null)
                    UiContext.getInstance().getListener().onMonitorSelected(loginFragment, "deep_link", MonitorStateManager.getInstance().countMonitors(),
                            (UiContext.getInstance().getStorage().getProgramType() != null ? UiContext.getInstance().getStorage().getProgramType().name() : ""), UiContext.getInstance().getStorage().isSubscriptionActive(), UiContext.getInstance().getStorage().getSubscriptionSource());
                UiContext.getInstance().getResources().showHome(navigationHelper.getTopFragment(), loginFragment);
                return true;
            } else if (!TextUtils.isEmpty(startSecurityDetailsByMonitor)) {
                ArrayList<IMonitorState> states = MonitorStateManager.getInstance().getMonitorInstancesByName(startSecurityDetailsByMonitor);
                // With no monitor of that name this returns false. Otherwise only the first
                // instance is shown.
                if (states.size() == 0)
                    return false;

                UiContext.getInstance().getResources().showAlert(navigationHelper.getTopFragment(), states.get(0).getMonitorStateName(), states.get(0).getMonitorStateAccountId());
                return true;

            } else if (startTrainingAlert != null) {
                String service = startTrainingAlert.getString("service");
                String accountId = startTrainingAlert.getString("account_id");
                String alertId = startTrainingAlert.getString("alert_id");

                MonitorKey key = new MonitorKey(service, accountId);
                UiContext.getInstance().getResources().showAlertForMonitor(navigationHelper.getTopFragment(), key, alertId);
                return true;
            } else if (startCompanionAlert != null) {
                String notificationId = startCompanionAlert.getString("notification_id");
                // An empty notification id leaves this branch without returning, so the method
                // falls through to false.
                if (!TextUtils.isEmpty(notificationId)) {
                    ProfileInsightsFirstScreenFragment fragment = ProfileInsightsFirstScreenFragment.newInstance(notificationId);
                    showFragment(fragment, false);
                    return true;
                }
            } else if (startSecurityDetails != null) {
                String monitorName = startSecurityDetails.getString("monitor_name");
                String accountId = startSecurityDetails.getString("account_id");

                UiContext.getInstance().getResources().showMonitor(navigationHelper.getTopFragment(), monitorName, accountId, false);
                return true;

            } else if (startRiskDetails != null) {
                FragmentNavigator fragment = ScanResultFragment.newInstance();
                showFragment(fragment, false);
                return true;
            }
        }

        // Reached when none of the branches opened a screen.
        return false;
    }

    @Override
    public void showUpdatePrompt() {
        // One dialog instance is kept for the activity's lifetime and shown again instead of being
        // rebuilt.
        updateDialog = updateDialog == null ? InstallNewVersionDialog.create() : updateDialog;

        // Skipped while the dialog is already visible, so repeated update requests don't stack
        // copies.
        if (!updateDialog.isVisible()) {
            updateDialog.show(getSupportFragmentManager(), "install_new_version_dialog");
        }
    }

    /**
     * Must invoke the callback once the login state is known; the first session setup and intent
     * routing wait for it.
     */
    public abstract void checkLoginState(CallbackTask.Callback<Void> callback);

    /**
     * Called on the first start and on every resume while a user id exists, so implementations
     * must cope with repeated calls.
     */
    protected abstract void onSessionReady();

}
