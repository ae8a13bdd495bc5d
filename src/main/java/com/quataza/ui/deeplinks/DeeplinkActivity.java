/*
 * Routes an incoming deep link to a screen inside MainActivity, then closes itself. onCreate
 * reports the link to AppsFlyer and builds a spinner dialog. onResume reads the current intent: it
 * sends OAuth completion links straight to MainActivity and passes every other link that has data
 * to handleDeepLink, which picks a target from the utm_action query parameter. Each helper builds
 * a MainActivity intent carrying a marker extra and starts it; every path through onResume ends in
 * finish(). onNewIntent swaps in a newer link so that the following onResume handles it.
 */
package com.quataza.ui.deeplinks;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.quataza.App;
import com.quataza.analytics.Analytics;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.websecurity.logdogui.BaseActivity;

public class DeeplinkActivity extends BaseActivity {

    /**
     * These keys and action values are shared with MainActivity's extras. addPromoCodeScreen,
     * rateScreen and summaryScreen double as utm_action values matched in handleDeepLink.
     * monitorNameKey and promoCodeNameKey name the entries in the promo code bundle.
     */
    public static String openScreenKey = "deep_link_open_screen";
    public static String monitorNameKey = "monitor_name";
    public static String addMonitorScreen = "add_monitor";
    public static String addPromoCodeScreen = "add_promo_code";
    public static String promoCodeNameKey = "promo_code_name";
    public static String rateScreen = "rate_screen";
    public static String summaryScreen = "summary_screen";

    /**
     * Created in onCreate and shown in onResume for links that go to handleDeepLink; it is not
     * cancelable, so the user can't dismiss it while the target screen is being started.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this activity to the AppsFlyer SDK so it can read the launch intent; this runs
        // once per creation, not on each resume.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    @Override
    protected void onResume() {
        // The intent is read on every resume rather than in onCreate, so a link delivered later
        // through onNewIntent is also routed.
        super.onResume();
        Intent intent = getIntent();

        // An intent with no data URI, such as a plain launch, has nothing to route, so the
        // activity just closes.
        if (intent != null && intent.getData() != null) {
            // getHost() can return null for some URIs, so the comparison starts from the literal.
            if ("oauth2finish".equals(intent.getData().getHost())) {
                Intent intentMain = new Intent(getApplicationContext(), MainActivity.class);
                // NEW_TASK is required because the start comes from the application context.
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops the
                // activities above it instead of stacking a new copy. Every helper below uses the
                // same flags.
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intentMain);
                finish();
            } else {
                showProgress();
                // A link without utm_action opens the main screen.
                handleDeepLink(intent.getData());
            }
        } else {
            finish();
        }
    }

    public void handleDeepLink(Uri uri) {
        // A link without a host such as "safenest:x" holds no query to read, so it opens the main screen.
        if (uri.isOpaque()) {
            openMainScreen();
            return;
        }
        // getQueryParameter returns null for a missing parameter, so any of these may be null; the
        // TextUtils checks below treat null and empty alike.
        String medium = uri.getQueryParameter("utm_medium");
        String source = uri.getQueryParameter("utm_source");
        String action = uri.getQueryParameter("utm_action");
        String monthlyPricingTest = uri.getQueryParameter("utm_monthly_sku");
        String yearlyPricingTest = uri.getQueryParameter("utm_annual_sku");

        // This runs before any branch, so every hierarchical link reports its utm_source, even
        // when that value is null because the parameter is absent.
        Analytics.getInstance().setDeepLinkPath(source);

        // Matching is exact and case-sensitive. An unknown action such as "Add_Menu" falls to the
        // last else and opens the main screen.
        if (!TextUtils.isEmpty(action)) {
            if (TextUtils.equals(action, "add_menu")) {
                openAddOspMenu();
            } else if (TextUtils.equals(action, "loginPage")) {
                // Each pricing SKU that is present is registered with the session tracker before
                // the login screen is chosen. The SKUs are therefore recorded even when an empty
                // utm_medium later sends the user to the main screen instead.
                if (!TextUtils.isEmpty(monthlyPricingTest)) {
                    App.getSessionTracker().registerSubscription(monthlyPricingTest);
                }
                if (!TextUtils.isEmpty(yearlyPricingTest)) {
                    App.getSessionTracker().registerSubscription(yearlyPricingTest);
                }
                openLoginFragment(medium);
            } else if (TextUtils.equals(action, "invitefriends")) {
                openInviteFriends();
            } else if (TextUtils.equals(action, addPromoCodeScreen)) {
                openPromoCode(medium, source);
            } else if (TextUtils.equals(action, rateScreen)) {
                openRateDialog();
            } else if (TextUtils.equals(action, summaryScreen)) {
                // Here utm_medium carries the monitor name. For example,
                // "?utm_action=summary_screen&utm_medium=home" opens the summary for "home".
                openAccountSummary(medium);
            } else if (TextUtils.equals(action, "osp_selection")) {
                openSelectionScreen(medium);
            } else if (TextUtils.equals(action, "detective")) {
                openDetective();
            } else if (TextUtils.equals(action, "cpod")) {
                openCpod();
            } else if (TextUtils.equals(action, "offer_screen")) {
                // utm_medium is passed as the subscription name without an emptiness check, so it
                // may be null.
                openOfferDialog(medium);
            }
            else {
                openMainScreen();
            }
        }
        else {
            openMainScreen();
        }

    }

    /**
     * Tells MainActivity, through the start_add_osp extra, to open its add menu; no link
     * parameters are forwarded.
     */
    private void openAddOspMenu() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("start_add_osp", "add_menu");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * A promo code in utm_medium is required. The code and utm_source travel together in a Bundle
     * under promo_code_fragment. With
     * "?utm_action=add_promo_code&utm_medium=SAVE10&utm_source=mon", the bundle holds
     * promoCodeNameKey=SAVE10 and monitorNameKey=mon.
     */
    private void openPromoCode(String medium, String source) {
        if (TextUtils.isEmpty(medium)) {
            openMainScreen();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(monitorNameKey, source);
            bundle.putString(promoCodeNameKey, medium);
            Intent promoCodeIntent = new Intent(getApplicationContext(), MainActivity.class);
            promoCodeIntent.putExtra("promo_code_fragment", bundle);
            promoCodeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(promoCodeIntent);
            finish();
        }
    }

    /**
     * utm_medium becomes the start_login_fragment value; without it, the user lands on the main
     * screen.
     */
    private void openLoginFragment(String medium) {
        if (TextUtils.isEmpty(medium)) {
            openMainScreen();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("start_login_fragment", medium);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void openInviteFriends() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("start_invite_friends", "open_invite");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Fallback used by handleDeepLink for missing or unknown actions, and by the helpers that need
     * a non-empty medium.
     */
    private void openMainScreen() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("start_main_fragment", "deep_linking");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openRateDialog() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("rate_dialog_fragment", "rate_screen");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openAccountSummary(String monitorName) {
        if (TextUtils.isEmpty(monitorName)) {
            openMainScreen();
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("account_summary_screen_by_monitor_name", monitorName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void openSelectionScreen(String medium) {
        // Only "single" and "multiple" open the selection screen
        if (TextUtils.equals(medium, "single") || TextUtils.equals(medium, "multiple")) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("selection_screen", medium);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
        else {
            // Any other medium, including null, closes this activity without opening anything. The
            // other helpers fall back to the main screen instead.
            finish();
        }
    }

    private void openDetective() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("start_detective", "detective");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void openCpod() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("start_cpod", "cpon");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The boolean extra extra_did_come_from_deeplink is always true on this path.
     */
    private void openOfferDialog(String subscriptionName) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("start_offer_dialog", "offer_dialog");
        intent.putExtra("subscription_name", subscriptionName);
        intent.putExtra("extra_did_come_from_deeplink", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent){
        setIntent(intent);
    }

    private void showProgress() {
        // The guard stops a second show() when onResume fires again while the dialog is still up.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

}
