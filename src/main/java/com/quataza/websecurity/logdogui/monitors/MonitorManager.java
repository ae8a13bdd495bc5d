/*
 * Answers the UI's per-monitor questions by looking up a provider name in a map of MonitorEntry
 * objects. Display queries go to the entry's Monitor, while navigation and alert requests go to
 * the entry's AlertHandler, cast to ActionHandler or MonitorActionHandler where needed. Each
 * name-based method first passes the name through Providers.normalizeProvider, so callers may use
 * any spelling that function maps to the same key. Screen-level navigation that does not depend on
 * a monitor is forwarded to the MonitorNavigator given at construction. A static helper decides
 * whether to show the rate-or-feedback dialog from preference values kept by Feedback.
 */
package com.quataza.websecurity.logdogui.monitors;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.message.GeneralMessageDialog;
import com.quataza.websecurity.logdogui.feedback.RateOrFeedbackDialog;
import com.quataza.websecurity.logdogui.alerthandlers.ActionHandler;
import com.quataza.websecurity.logdogui.alerthandlers.AlertHandler;
import com.quataza.websecurity.logdogui.alerthandlers.MonitorActionHandler;
import com.quataza.websecurity.logdogui.platforms.AppMonitor;
import com.quataza.websecurity.logdogui.session.SessionStateSource;
import com.quataza.websecurity.logdogui.views.ChangesListener;

import java.util.HashMap;
import java.util.Map;

public class MonitorManager implements MonitorViewProvider {

    /**
     * Keyed by normalized provider name; the map passed to the constructor is kept by reference,
     * so later changes by the caller are seen here.
     */
    private HashMap<String, MonitorEntry> monitorEntries;

    private MonitorNavigator navigator;

    /**
     * Used to resolve string and color resources and handed to each Monitor's style methods.
     */
    private Context context;


    public MonitorManager(Context context, HashMap<String, MonitorEntry> monitorEntries, MonitorNavigator navigator) {
        this.context = context;
        this.monitorEntries = monitorEntries;
        this.navigator = navigator;
    }

    @Override
    public String getTitle(String name) {
        // An entry must exist for the normalized name; the null check below covers only an entry
        // whose item is null.
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        return item != null ? item.getTitle() : null;
    }

    @Override
    public String getWhyToProtect(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Returns an empty string when the entry's item is null, but passes through whatever the
        // item returns, including null from the detail getters.
        return item == null ? "" : item.getWhyToProtect();
    }

    @Override
    public String getDetailOne(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        return item == null ? "" : item.getDetailOne();
    }

    @Override
    public String getDetailTwo(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        return item == null ? "" : item.getDetailTwo();
    }

    @Override
    public String getDetailThree(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        return item == null ? "" : item.getDetailThree();
    }

    @Override
    public String getSubtitle(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        return item == null ? "" : item.getSubtitle();
    }

    @Override
    public int getSummaryColor(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Reads the item's getExtra value, so for DataBreachItem this is its data breach color and
        // for CardProtectorItem it is 0.
        return item != null ? item.getExtra() : 0;
    }

    @Override
    public int getExtra(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Returns the item's notification drawable; for DataBreachItem that is its push
        // notification resource.
        return item != null ? item.getNotificationId() : 0;
    }

    @Override
    public int getNotificationId(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Returns the item's IP alert image, which the cast requires to be an AppMonitor.
        return item != null ? ((AppMonitor) item).getIpAlertImageRes() : 0;
    }

    @Override
    public int getDetailColor(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Same lookup as above, but for the geo alert image.
        return item != null ? ((AppMonitor) item).getGeoAlertImageRes() : 0;
    }

    @Override
    public String getMonitorGlyph(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Returns an empty string, not null, for an entry without an item.
        return item != null  ? item.getMonitorGlyph() : "";
    }

    @Override
    public int getColor(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // Returns the item's getColor2 value, which is a drawable resource id in both monitors
        // shown here.
        return item != null  ? item.getColor2() : 0;
    }

    @Override
    public void applyAddableStyle(String name, TextView textView) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // The style call is skipped when the entry has no item, leaving the text view unchanged.
        if(item != null) {
            item.applyAddableStyle(context, textView);
        }
    }

    @Override
    public void applySummaryStyle(String name, TextView textView) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        if(item != null) {
            item.applySummaryStyle(context, textView);
        }
    }

    @Override
    public void applyMonitorStyle(String name, TextView textView) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        if(item != null) {
            item.applyMonitorStyle(context, textView);
        }
    }

    @Override
    public Map<String, String[]> getMonitorTypes() {
        // Lists every registered key: AppMonitor entries map to their package names, and any other
        // monitor, such as CardProtectorItem, maps to an empty array, so callers never see a null
        // value.
        Map result = new HashMap();

        for (Map.Entry<String, MonitorEntry> monitor : monitorEntries.entrySet()) {
            Monitor item = monitor.getValue().getMonitorItem();
            if(item instanceof AppMonitor) {
                AppMonitor appMonitor = (AppMonitor) item;
                result.put(monitor.getKey(), appMonitor.getPackageNames());
            } else {
                result.put(monitor.getKey(), new String[] {});
            }
        }

        return result;
    }



    /**
     * Builds a message dialog from the account-limit title and text resources; showHome shows it
     * when the account count is at its maximum.
     */
    public FragmentNavigator createAccountLimitDialog() {
        return GeneralMessageDialog.newInstance(context.getResources().getString(AppResources.StringIds.account_limit_reached_title), context.getResources().getString(AppResources.StringIds.account_limit_reached_text));
    }

    @Override
    public SessionStateSource getMonitorPresenter() {
        // Presenter and restore requests go straight to the MonitorNavigator with no per-provider
        // lookup.
        return navigator.getMonitorPresenter();
    }

    @Override
    public FragmentNavigator restoreMonitor(Bundle savedInstanceState) {
        return navigator.restoreMonitor(savedInstanceState);
    }

    /**
     * The FragmentNavigator parameter shadows the field, so this.navigator is the MonitorNavigator
     * and the argument is passed through to it; the same pattern holds for the show and open
     * methods below.
     */
    @Override
    public void openCategory(FragmentNavigator navigator, AvailableMonitor.MonitorCategory monitorCategory) {
        this.navigator.openCategory(navigator, monitorCategory);
    }


    @Override
    public Class getFirstScreenClass() {
        return navigator.getFirstScreenClass();
    }

    @Override
    public Class getSecondScreenClass() {
        return navigator.getSecondScreenClass();
    }

    @Override
    public void showMonitorDetail(FragmentNavigator navigator) {
        this.navigator.showMonitorDetail(navigator);
    }

    @Override
    public void openMonitor(FragmentNavigator navigator) {
        this.navigator.openMonitor(navigator);
    }

    @Override
    public void showAddMonitor(FragmentNavigator navigator) {
        this.navigator.showAddMonitor(navigator);
    }

    @Override
    public boolean isEnabled(String name) {
        Monitor item = monitorEntries.get(Providers.normalizeProvider(name)).getMonitorItem();
        // True when the entry has no item; otherwise the item must be an AppMonitor, and its
        // list-addable flag decides.
        return item == null || ((AppMonitor) item).isListAddable();
    }

    @Override
    public void showMonitorSettings(FragmentNavigator navigator) {
        this.navigator.showMonitorSettings(navigator);
    }

    @Override
    public void showMonitorForState(FragmentNavigator navigator, MonitorKey monitorKey, boolean forceUpdate) {
        // Here the name comes from the MonitorKey rather than a provider-name argument, and an
        // unknown provider makes the call a no-op.
        String providerName = Providers.normalizeProvider(monitorKey.getMonitorName());

        // The map is queried twice; a missing entry yields null and the request is dropped.
        AlertHandler monitorActionHandler = monitorEntries.get(providerName) != null ? monitorEntries.get(providerName).getMonitorCallbacks() : null;

        if(monitorActionHandler != null) {
            ((MonitorActionHandler) monitorActionHandler).showMonitorForState(navigator, monitorKey, forceUpdate);
        }
    }

    @Override
    public void showAlertForMonitor(FragmentNavigator navigator, MonitorKey monitorKey, String alertKey) {
        String providerName = Providers.normalizeProvider(monitorKey.getMonitorName());

        AlertHandler monitorActionHandler = monitorEntries.get(providerName) != null ? monitorEntries.get(providerName).getMonitorCallbacks() : null;

        if(monitorActionHandler != null) {
            ((MonitorActionHandler) monitorActionHandler).showAlertForMonitor(navigator, monitorKey, alertKey);
        }
    }

    @Override
    public void showAlertBrowser(FragmentNavigator navigator, MonitorKey monitorKey, String alertKey) {
        String providerName = Providers.normalizeProvider(monitorKey.getMonitorName());

        AlertHandler monitorActionHandler = monitorEntries.get(providerName) != null ? monitorEntries.get(providerName).getMonitorCallbacks() : null;

        if(monitorActionHandler != null) {
            ((MonitorActionHandler) monitorActionHandler).showAlertBrowser(navigator, monitorKey, alertKey);
        }
    }

    @Override
    public void showMonitor(FragmentNavigator navigator, String providerName, String email, boolean forceUpdate) {

        // Only the lookup uses the normalized name; the handler receives providerName exactly as
        // the caller passed it.
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if(actionHandler != null) {
            actionHandler.showMonitor(navigator, providerName, email, forceUpdate);
        }
    }

    @Override
    public void showSummary(FragmentNavigator navigator, String providerName, String email) {

        // An unmatched provider opens the add-monitor screen instead.
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if(actionHandler == null) {
            showAddMonitor(navigator);
        } else {
            // Like showMonitor, passes the caller's unnormalized provider name to the handler.
            actionHandler.showSummary(navigator, providerName, email);
        }
    }

    @Override
    public void showAlert(FragmentNavigator navigator, String providerName, String alertKey) {
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if (actionHandler != null) {
            actionHandler.showAlert(navigator, providerName, alertKey);
        }
    }

    @Override
    public void showAlertData(FragmentNavigator navigator, String providerName, String alertKey, boolean forceUpdate, IMonitorAlertData alertData) {
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if (actionHandler != null) {
            // alertData and forceUpdate pass through unchanged; nothing here reads them.
            actionHandler.showAlertData(navigator, providerName, alertKey, forceUpdate, alertData);
        }
    }

    @Override
    public void showAlertById(FragmentNavigator navigator, String providerName, String alertKey, String alertId) {
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if (actionHandler != null) {
            actionHandler.showAlertById(navigator, providerName, alertKey, alertId);
        }
    }

    @Override
    public void showDismissed(FragmentNavigator navigator, String providerName, String action, Authorization.ProgramType programType) {
        String actualProviderName = Providers.normalizeProvider(providerName);

        // The handler is cast to ActionHandler below, so the registered handler must implement it.
        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if (actionHandler != null) {
                ((ActionHandler) actionHandler).showDismissed(navigator, providerName, action, programType);
        }
    }

    @Override
    public void showHome(FragmentNavigator navigator, String providerName) {
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        if (actionHandler != null) {
            // Authorization is checked with the normalized name. Only AUTHORIZE_TO_ADD_MONITOR
            // opens the handler's home screen, REACHED_MAX_ACCOUNTS switches to the account-limit
            // dialog with false as the second argument, and any other result falls back to the
            // add-monitor screen. No check runs when the provider has no entry.
            Authorization.AuthorizeResult authorizeResult = UiContext.getInstance().getStorage().checkAuthorizeToAdd(actualProviderName);

            if (authorizeResult == Authorization.AuthorizeResult.AUTHORIZE_TO_ADD_MONITOR) {
                ((ActionHandler) actionHandler).showHome(navigator, providerName);
            } else if (authorizeResult == Authorization.AuthorizeResult.REACHED_MAX_ACCOUNTS) {
                navigator.switchToFragment(createAccountLimitDialog(), false);
            } else {
                showAddMonitor(navigator);
            }
        }
    }

    @Override
    public void showSummaryScreen(FragmentNavigator navigator, String providerName, String email, boolean cancelMonitorAfterAdding, boolean showAlertInfo) {
        String actualProviderName = Providers.normalizeProvider(providerName);

        AlertHandler actionHandler = monitorEntries.get(actualProviderName) != null ? monitorEntries.get(actualProviderName).getMonitorCallbacks() : null;

        // The handler is cast to ActionHandler, so the registered handler must implement it.
        if (actionHandler != null) {
            ((ActionHandler) actionHandler).showSummaryScreen(navigator, providerName, email, cancelMonitorAfterAdding, showAlertInfo);
        }
    }




    /**
     * Shows the rate-app dialog when at least 30 minutes passed since installation and since the
     * last prompt, the user has neither reviewed nor opened the store, and it was shown at most 4 times.
     *
     * @return true if the dialog was shown
     */
    public static boolean shouldRateApp(FragmentNavigator navigator, boolean addHistory) {
        // Stays false unless every condition below holds.
        boolean appRateShown = false;

        // 1000 * 60 * 30 is 1,800,000 ms, so installation must lie more than 30 minutes in the
        // past; this int product does not overflow before it is added.
        final boolean userHasUpdatedTooLong = UserSession.getInstance().getInstallationDate() + 1000 * 60 * 30 < System.currentTimeMillis();
        // Same 30-minute window, measured from the last recorded prompt; that stored time is only
        // written in onAction below.
        final boolean lastOpenToLong = Feedback.getInstance().getPrefLong("rate_app_last_open_milli") + 1000 * 60 * 30 < System.currentTimeMillis();
        final int openCounter = Feedback.getInstance().getPrefInt("rate_app_open_counter");
        final boolean pressedPlayStore = Feedback.getInstance().getPrefBoolean("rate_app_pressed_play_store");
        final boolean sentReview = Feedback.getInstance().getPrefBoolean("rate_app_sent_review");

        // The counter is compared with <= 4, so a stored count of 4 still shows the dialog and 5
        // stops it. For example, a counter of 2, installation an hour ago and a last prompt 10
        // minutes ago give lastOpenToLong false, so no dialog appears.
        if (lastOpenToLong && userHasUpdatedTooLong && !pressedPlayStore && !sentReview && openCounter <= 4) {
            ChangesListener stateListener = new ChangesListener() {
                @Override
                public void onRatingChanged(float rating) {

                }

                @Override
                public void onAction(Action action) {

                    // The counter and timestamp advance only when the dialog reports an action,
                    // not when it is shown; the increment starts from the value read before the
                    // dialog opened.
                    Feedback.getInstance().setPrefInt("rate_app_open_counter", openCounter + 1);
                    Feedback.getInstance().setPrefLong("rate_app_last_open_milli", System.currentTimeMillis());
                    // Only REVIEW and OPEN_PLAY_STORE set a flag, and either one blocks all later
                    // prompts through the check above; any other action only updates the counter
                    // and time.
                    switch (action) {
                        case REVIEW:
                            Feedback.getInstance().setPrefBoolean("rate_app_sent_review", true);
                            break;
                        case OPEN_PLAY_STORE:
                            Feedback.getInstance().setPrefBoolean("rate_app_pressed_play_store", true);
                            break;
                    }

                }
            };

            RateOrFeedbackDialog f = RateOrFeedbackDialog.newInstance();
            // The listener is attached after the fragment has been handed to the navigator;
            // navigator here is the static method's argument, not an instance field.
            navigator.switchToFragment(f, addHistory);
            f.setListener(stateListener);
            appRateShown = true;
        }

        return appRateShown;
    }
}
