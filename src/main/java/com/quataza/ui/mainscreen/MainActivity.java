/*
 * Runs the main screen: onCreate shows a splash overlay and starts ads loading and session
 * tracking, and checkLoginState performs start-up setup and then either hands off to the intro
 * activity or shows the total protection screen, after a 700 ms delay when the activity was
 * started from onboarding. handleIntentExtras checks a fixed sequence of intent extras to open a
 * specific screen or dialog, and the first one present wins. onResume and onPause register and
 * remove the remote config listener as a pair; onPause also logs the app out of Facebook events
 * and sends a heartbeat on a background thread.
 */
package com.quataza.ui.mainscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.quataza.App;
import com.quataza.AppConfig;
import com.quataza.AppPrefs;
import com.quataza.RemoteConfig;
import com.quataza.analytics.Analytics;
import com.quataza.setup.AppStartSetup;
import com.quataza.network.request.HeartbeatRequest;
import com.quataza.ui.deeplinks.DeeplinkActivity;
import com.quataza.ui.dialogs.RateOrFeedbackDialog;
import com.quataza.ui.introscreens.IntroScreensActivity;
import com.quataza.ui.payment.PaymentFragment;
import com.quataza.ui.payment.PromoCodeFragment;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.scan.ScanEligibility;
import com.quataza.websecurity.logdogcommon.scan.ScanManager;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask.Callback;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.main.BaseMainActivity;
import com.quataza.websecurity.logdogui.alertsscreens.osp.AlertDetailsFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspAlertDetailsFragment;
import com.quataza.websecurity.logdogui.detective.BlockDetectiveFragment;
import com.quataza.websecurity.logdogui.detective.DetectiveWebAppFragment;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;
import com.quataza.websecurity.logdogui.fragments.AddMonitorFragment;
import com.quataza.websecurity.logdogui.monitorselection.MonitorSelectionFragment;
import com.quataza.websecurity.logdogui.totalprotectionmainscreen.TotalProtectionMainFragment;

import java.util.List;

public class MainActivity extends BaseMainActivity {

    private Handler uiHandler;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The base class fields set here (dialog container, loading header and splash overlay) are
        // relied on later by hideOverlay, fadeOutOverlay and the dialog helpers.
        dialogMode = R.id.container;
        loadingLayout = (LinearLayout) findViewById(R.id.header);

        ProgressBar progress = (ProgressBar) findViewById(R.id.splash_progress);
        // SRC_IN keeps the spinner's shape but replaces its colour with the app's progress colour.
        progress.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.progress_dialog_color),
                android.graphics.PorterDuff.Mode.SRC_IN);

        overlayView = findViewById(R.id.splash);
        // The overlay stays visible until checkLoginState either hides it, fades it or leaves for
        // the intro activity.
        overlayView.setVisibility(View.VISIBLE);

        App.getUiController().loadAdsFor(this);
        App.getSessionTracker().startTracking();

        // A welcome launch is recorded both as a preference and as a first-launch analytics event.
        if (App.getAppSettings().shouldShowWelcome()) {
            AppPrefs.getInstance().setPrefBoolean("first_time_app_launch", true);
            Analytics.getInstance().logFirstLaunch();
        }

        uiHandler = new Handler();
    }

    @Override
    public void checkLoginState(final Callback<Void> callback) {
        // The setup: a new install registers with the server, then the configuration loads.
        AppStartSetup.performSetup(this, new Callback<Void>() {
            @Override
            public void run(Void result, Exception exception) {
                // On a setup failure the message is shown only when it is non-empty, and the
                // callback still receives (null, null), so callers cannot tell failure from
                // success through it.
                if (exception != null) {
                    if (!TextUtils.isEmpty(exception.getMessage())) {
                        showErrorDialog(exception.getMessage());
                    }

                    callback.run(null, null);
                    return;
                }
                Analytics.getInstance().sendCampaignData();
                Analytics.getInstance().logFacebookActivation(MainActivity.this);

                // The intro path finishes this activity, so the overlay is never removed here.
                if (App.getAppSettings().shouldShowIntro()) {
                    Intent intent = new Intent(
                            MainActivity.this,
                            IntroScreensActivity.class);
                    startActivity(intent);
                    finish();

                    callback.run(null, null);
                } else {
                    // Without onboarding the main screen appears at once; after onboarding it
                    // appears only when the 700 ms timer fires, with a fade instead of a hide.
                    if (!isStartedFromOnboarding()) {
                        hideOverlay();
                        showTotalProtectionScreen();
                        callback.run(null, null);
                        return;
                    }

                    overlayView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the activity paused during the delay, the screen is not shown and
                            // the callback is not run at all.
                            if (paused) {
                                LogbackLogger.getRootLogger().info("Main activity: is paused until finished delay");
                                return;
                            }

                            showTotalProtectionScreen();
                            fadeOutOverlay();

                            callback.run(null, null);
                        }
                    }, 700);
                }
            }
        });
    }

    private void showTotalProtectionScreen() {
        showFragment(TotalProtectionMainFragment.newInstance(), false);
        // Uses the application context so the billing client does not hold on to this activity.
        App.getAccountStore().startBillingClient(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // The user id and campaign data are sent only once a user id exists, for example after the
        // start-up registration has set it.
        if (!TextUtils.isEmpty(UserSession.getInstance().getUserId())) {
            Crashlytics.setUserIdentifier(UserSession.getInstance().getUserId());
            Analytics.getInstance().sendCampaignData();
        }

        RemoteConfig.getInstance().addListener(this);

        Analytics.getInstance().onActivityCreated(this);
        AppEventsLogger.activateApp(this, AppConfig.getInstance().getFacebookAppId());

        // The base class resume runs last, after the listener is added and the app is logged as
        // active.
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The heartbeat runs on a new thread so the request is not made on the main thread, and
        // only when both the user id and the session id are non-empty.
        new Thread(new Runnable() {

            @Override
            public void run() {

                if (!TextUtils.isEmpty(UserSession.getInstance().getUserId()) &&
                       !TextUtils.isEmpty(UserSession.getInstance().getSid())) {
                    new HeartbeatRequest(getApplicationContext()).call();
                }
            }
        }).start();

        AppEventsLogger.deactivateApp(this, AppConfig.getInstance().getFacebookAppId());

        // Pairs with addListener in onResume, so the listener is only registered while the
        // activity is in the foreground.
        RemoteConfig.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the UI controller that loadAdsFor was given in onCreate, and stops the
        // tracking started there, before the base class tears down.
        App.getUiController().unregisterActivity(this);
        App.getSessionTracker().stopTracking();
        super.onDestroy();
    }

    @Override
    protected Boolean handleIntentExtras() {
        // The base result has three states: null means stop and report not handled, true means
        // already handled, false means continue with the checks below in their fixed order.
        Boolean result = super.handleIntentExtras();
        if (result == null) {
            return false;
        }

        if (result) {
            return true;
        }

        final String startInviteFriends = getIntent().getStringExtra("start_invite_friends");

        // An invite extra makes this method report not handled, and no later extra is checked.
        if (!TextUtils.isEmpty(startInviteFriends)) {
            return false;
        }

        final Bundle extras = getIntent().getBundleExtra("promo_code_fragment");

        if (extras != null) {
            final PromoCodeFragment promoCodeFragment = PromoCodeFragment.newInstance(
                    extras.getString(DeeplinkActivity.promoCodeNameKey));

            showFragment(promoCodeFragment, false);
            return true;
        }

        final String rateDialog = getIntent().getStringExtra("rate_dialog_fragment");

        if (!TextUtils.isEmpty(rateDialog)) {
            final RateOrFeedbackDialog dialog = RateOrFeedbackDialog.newInstance(null);
            dialog.setListener(new RateOrFeedbackDialog.OnFinishedListener() {
                @Override
                public void onFinished() {
                    // The dialog closes itself; the main screen stays as it is.
                }
            });
            dialog.show(getSupportFragmentManager(), "rate_or_feedback_dialog");
            return true;
        }

        final String selectionScreen = getIntent().getStringExtra("selection_screen");

        // Any non-empty value counts as handled, but only "single" opens the selection screen.
        if (!TextUtils.isEmpty(selectionScreen)) {
            if (TextUtils.equals(selectionScreen, "single")) {
                showFragment(MonitorSelectionFragment.newInstance(), false);
            }

            return true;
        }

        final String startDetective = getIntent().getStringExtra("start_detective");

        if (!TextUtils.isEmpty(startDetective)) {
            // Returns true right away; the detective screen or an error toast follows when the
            // eligibility callback arrives, after the progress dialog is hidden.
            showProgressDialog();

            ScanManager.getInstance().checkEligibility(new Callback<ScanEligibility>() {
                @Override
                public void run(ScanEligibility result, Exception exception) {
                    hideProgressDialog();

                    if (result == null || exception != null) {
                        Toast.makeText(getBaseContext(),
                                getResources().getString(R.string.block_detective_error),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        FragmentNavigator fragment = result.isAllowed() ? DetectiveWebAppFragment.newInstance(result)
                                : BlockDetectiveFragment.newInstance(result);

                        showFragment(fragment, false);
                    }
                }
            });

            return true;
        }

        final String startCpod = getIntent().getStringExtra("start_cpod");

        if (!TextUtils.isEmpty(startCpod)) {
            // Only the add-monitor authorization result opens the add-monitor screen in the app;
            // any other result opens the card-protection web page instead.
            if (App.getMonitorAuthorization().checkAuthorizeToAdd(Providers.CARD_GUARD) == Authorization.AuthorizeResult.AUTHORIZE_TO_ADD_MONITOR) {
                showFragment(AddMonitorFragment.newInstance(), false);
            } else {
                ViewUtils.openUrl("https://www.vendor.example/protectcreditcards/", this);
            }
            return true;
        }

        final String startOfferDialog = getIntent().getStringExtra("start_offer_dialog");

        // This is the extra that IntroScreenFragment adds on get started; the subscription name
        // may be absent, and the deeplink flag defaults to false.
        if (!TextUtils.isEmpty(startOfferDialog)) {
            String promoCodeName = getIntent().getStringExtra("subscription_name");
            boolean cameFromDeepLink = getIntent().getBooleanExtra("extra_did_come_from_deeplink", false);
            final PaymentFragment paymentFragment = PaymentFragment.newInstance(promoCodeName, cameFromDeepLink);
            showFragment(paymentFragment, false);
            return true;
        }

        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // The close events are chosen by the top fragment's type, and both checks run, so alert
        // screens and the selection screen each log their own event.
        if (navigationHelper.getTopFragment() instanceof OspAlertDetailsFragment ||
                navigationHelper.getTopFragment() instanceof AlertDetailsFragment) {
            Analytics.getInstance().logAlertsClose();
        }

        if (navigationHelper.getTopFragment() instanceof MonitorSelectionFragment) {
            Analytics.getInstance().logOspsSelectionClose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every non-null fragment receives every result, so each fragment has to filter by request
        // code itself; null entries in the list are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onSessionReady() {
        App.getLocaleManager().syncLocaleWithServer();

        // The configuration result is ignored here, since the callback does nothing with it.
        AppStartSetup.loadConfiguration(false, getApplicationContext(), new Callback<Void>() {
            @Override
            public void run(Void result, Exception exception) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 30001:
                // An empty results array, as with a cancelled request, is treated as denied, and
                // the location service starts only when the first result is granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogbackLogger.getRootLogger().info("request location permission result : granted");
                    ((App)getApplication()).startLocationService();
                } else {
                    LogbackLogger.getRootLogger().info("request location permission result : denied");
                }
                break;
            default:
                break;
        }
    }
}
