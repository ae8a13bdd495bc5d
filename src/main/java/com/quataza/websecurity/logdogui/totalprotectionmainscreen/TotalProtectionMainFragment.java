/*
 * Drives the main scanner screen. It builds the ring segments and per-category detail data from
 * ScanResultManager counts, runs a scan when the scanner centre is tapped, and shows the outcome
 * in a status view and three category badges. onResume registers with the authorization storage
 * and calls refreshScreen, which sets the scanner listener, rebuilds everything in updateStatus
 * and sets the upgrade button; onPause undoes the registration and resets the views. When the tap
 * animation ends, runWhenSignedIn runs the scan body at once or parks it in pendingCallback until
 * onMonitorsSelected. The details view then reports finished categories, which update the badges
 * and may open the results screen.
 */
package com.quataza.websecurity.logdogui.totalprotectionmainscreen;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.authorization.AuthorizationObserver;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogcommon.util.CallbackTask.Callback;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.FragmentNavigator;
import com.quataza.websecurity.logdogui.R;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.session.SessionStateListener;
import com.quataza.websecurity.logdogui.session.SessionStateSource;
import com.quataza.websecurity.logdogui.monitorselection.MultipleMonitorSelectionDialog;
import com.quataza.websecurity.logdogui.monitorselection.MultipleMonitorSelectionDialog.MultiSelectionListener;
import com.quataza.websecurity.logdogui.category.CategoryFragment;
import com.quataza.websecurity.logdogui.scanresult.ScanResultFragment;
import com.quataza.websecurity.logdogui.scanresults.model.MonitorResult;
import com.quataza.websecurity.logdogui.scanresults.model.MonitorResult.RiskLevel;
import com.quataza.websecurity.logdogui.scanresults.model.ScanResultManager;
import com.quataza.websecurity.logdogui.totalprotectionscanner.ScanSegment;
import com.quataza.websecurity.logdogui.totalprotectionscanner.TotalProtectionScannerView;

import java.util.ArrayList;

/**
 * Scanner screen with running animation, scan status and scan controls.
 */
public class TotalProtectionMainFragment extends BaseFragment implements AuthorizationObserver, MultiSelectionListener {
    private DrawerLayout drawerLayout;
    /**
     * Screen key passed as the first argument of every onTripleReceived event this fragment sends,
     * so all its events share one screen name.
     */
    private final static String SCANNERSCREEN = "scanScreen";
    private TotalProtectionScannerView scannerView;
    private TotalProtectionScannerStatusView scannerStatusView;
    private TotalProtectionScannerCategoryDetailsView scannerDetailsView;
    private CategoryIconWithCounterView accountsCategory;
    private CategoryIconWithCounterView deviceCategory;
    private CategoryIconWithCounterView exposedInfoCategory;
    /**
     * Scan body stored by runWhenSignedIn while the monitor selection dialog is open;
     * onMonitorsSelected runs it once and then sets it back to null.
     */
    private Callback<Void> pendingCallback;
    /**
     * Selection dialog opened by runWhenSignedIn, kept so onMonitorsSelected can dismiss it after
     * running the pending scan.
     */
    private MultipleMonitorSelectionDialog signInDialog;
    /**
     * Presenter from UiContext resources, cast to View and added to the drawer, so whatever
     * getMonitorPresenter returns must also be a View.
     */
    private SessionStateSource startMenu;
    private View rootView;
    /**
     * Shown or hidden by updateUpgradeButton on every refreshScreen, based on subscription and
     * program state.
     */
    private View upgradeButton;

    /**
     * Creates the fragment with an empty argument bundle; it needs no arguments because all state
     * comes from singletons.
     */
    public static TotalProtectionMainFragment newInstance() {
        Bundle args = new Bundle();

        TotalProtectionMainFragment fragment = new TotalProtectionMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(R.layout.total_protection_main_fragment, container, false);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);

        upgradeButton = rootView.findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "upgrade", "");
                // The click first records an "upgrade" event, then asks UiContext resources to
                // show the add-monitor screen from this fragment.
                UiContext.getInstance().getResources().showAddMonitor(TotalProtectionMainFragment.this);

            }
        });

        LinearLayout accountMenuLayout = (LinearLayout) rootView.findViewById(R.id.start_menu_layout);
        ImageView accountMenuImageView = (ImageView) rootView.findViewById(R.id.menu_toggle);

        // Drawer width is three quarters of the screen width in pixels, truncated to int; on a
        // 1080 pixel screen the drawer gets 810 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.75f);
        DrawerLayout.LayoutParams drawerParams = (DrawerLayout.LayoutParams) accountMenuLayout.getLayoutParams();
        drawerParams.width = width;
        accountMenuLayout.setLayoutParams(drawerParams);
        // The presenter is added after the width is set, so it lays out inside the resized drawer
        // panel.
        setupStartMenu(accountMenuLayout);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // The presenter is marked active only while the drawer is fully open and inactive
                // once it closes.
                startMenu.setActive(true);
                UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "menu_open", "");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                startMenu.setActive(false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        accountMenuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }

        });


        scannerStatusView = (TotalProtectionScannerStatusView) rootView.findViewById(R.id.scanner_status_View);
        scannerView = (TotalProtectionScannerView) rootView.findViewById(R.id.scanner);
        scannerDetailsView = (TotalProtectionScannerCategoryDetailsView) rootView.findViewById(R.id.scanner_details_View);

        accountsCategory = (CategoryIconWithCounterView) rootView.findViewById(R.id.accounts_protection_category);
        deviceCategory = (CategoryIconWithCounterView) rootView.findViewById(R.id.device_protection_category);
        exposedInfoCategory = (CategoryIconWithCounterView) rootView.findViewById(R.id.exposed_info_protection_category);

        // Each category badge records its own menu event, then opens its category; openCategory
        // shows a toast instead until a scan has happened.
        accountsCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "myAccounts_menu", "");
                openCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS);
            }
        });

        deviceCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "myIphone_menu", "");

                openCategory(AvailableMonitor.MonitorCategory.DEVICE);
            }
        });

        exposedInfoCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "stolenData_menu", "");
                openCategory(AvailableMonitor.MonitorCategory.EXPOSED_INFO);
            }
        });

        // Draws the details panel above its siblings, and turning off child clipping lets its
        // children draw outside its own bounds.
        scannerDetailsView.bringToFront();
        scannerDetailsView.setClipChildren(false);

        // Starts monitor execution as soon as the view is created; the callback is empty, so this
        // screen does not wait for or react to its completion.
        MonitorStateManager.getInstance().executeMonitors(true, new Callback<Void>() {
            @Override
            public void run(Void result, Exception e) {
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        // Resets the scanner and details views and removes the storage listener added in onResume,
        // so onChanged does not refresh a paused screen.
        super.onPause();
        scannerView.resetView();
        scannerDetailsView.reset();
        UiContext.getInstance().getStorage().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "open", "");
        // Registers for onChanged updates before the first refresh; onPause removes the
        // registration again.
        UiContext.getInstance().getStorage().addListener(this);
        refreshScreen();
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "open", "");
        // Coming back from the back stack sends the same "open" event and refresh, but does not
        // register the storage listener again.
        refreshScreen();
    }

    /**
     * Order matters: setupScannerListener resets the scanner view first, then updateStatus sets
     * the segments, status and detail data on the clean view.
     */
    private void refreshScreen() {
        setupScannerListener();
        updateStatus(true);
        updateUpgradeButton();
    }

    /**
     * Shown whenever a category or the status view is tapped before any scan has been recorded.
     */
    private void showPressOnScannerToast() {
        Toast.makeText(getContext(), getResources().getString(R.string.total_protection_main_screen_press_on_scanner_toast), Toast.LENGTH_SHORT).show();

    }

    /**
     * Open a new screen with scan result details according to category clicked
     *
     * @param category one of the scanner categories
     */
    private void openCategory(AvailableMonitor.MonitorCategory category) {
        // Category screens depend on stored scan results, so before the first scan only the hint
        // toast is shown.
        if (!ScanResultManager.getInstance().hasScanned()) {
            showPressOnScannerToast();
        } else {
            switchToFragment(CategoryFragment.newInstance(category));
        }
    }

    private void updateUpgradeButton() {
        Authorization storage = UiContext.getInstance().getStorage();
        // Hidden only when the subscription is active and the program is paid; if either check
        // fails the button stays visible.
        if (storage.isSubscriptionActive() && storage.isPaidProgram()) {
            upgradeButton.setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.VISIBLE);
        }
    }

    private void setupStartMenu(LinearLayout startMenuLayout) {

        // The presenter's listener turns a selection into navigation and a dismissal into closing
        // the drawer.
        startMenu = UiContext.getInstance().getResources().getMonitorPresenter();

        startMenu.setListener(new SessionStateListener() {
            @Override
            public void onSelected(FragmentNavigator navigator) {
                switchToFragment(navigator);
            }

            @Override
            public void onDismissed() {
                closeDrawer();
            }
        });
        startMenuLayout.addView((View) startMenu);
    }

    /**
     * The null check covers calls made before onCreateView has assigned drawerLayout.
     */
    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    public void toggleDrawer() {
        // Opens or closes the start-side drawer depending on its current state, so the menu icon
        // acts as a toggle.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Build a scanner data item for a category and its detail panel.
     *
     * @param results          monitor results for this category
     * @param rootCategory     selected root category
     * @param title            category title for the panel
     * @param riskyMonitorSize risky monitor count for the category
     * @param badgePoint       screen coordinate of the category badge
     * @return the data object used by the category detail panel
     */
    private ScannerCategoryData buildCategoryData(ArrayList<MonitorResult> results, AvailableMonitor.MonitorCategory rootCategory, String title, int riskyMonitorSize, Point badgePoint) {
        // Each result becomes one line: a no-risk symbol or an at-risk symbol, a space, then the
        // monitor name. Two results, one NO_RISK named A and one other named B, give two lines in
        // that order. The count stored with them comes from the caller, not from this list.
        ArrayList<String> detailsItems = new ArrayList<>();
        for (MonitorResult result : results) {
            detailsItems.add((result.getRiskLevel() == RiskLevel.NO_RISK ? "\u2713" : "\u2715") + " " + result.getName());
        }
        return new ScannerCategoryData(rootCategory, title, riskyMonitorSize, detailsItems, badgePoint);
    }

    private void updateScannerCategories() {
        // Clears any earlier category data before the new list is set on the details view.
        scannerDetailsView.reset();
        //building onlineAccounts details no risk and with risk for the details panel scanner
        ArrayList<MonitorResult> onlineAccountRiskResults = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, true);

        //building thisDevices details no risk and with risk for the details panel scanner
        ArrayList<MonitorResult> thisDeviceRiskResults = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.DEVICE, true);

        //building stolenData details no risk and with risk for the details panel scanner
        ArrayList<MonitorResult> hasStolenDataRiskResults = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.EXPOSED_INFO, true);

        //building onlineAccounts details risky
        int onlineAccountsCount = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, false).size();
        //building thisDevices details risky
        int thisDeviceCount = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.DEVICE, false).size();
        //building stolenData details risky
        int stolenDataCount = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.EXPOSED_INFO, false).size();

        ArrayList<ScannerCategoryData> dataArrayList = new ArrayList<>();

        //building onlineAccounts details no risk and with risk for the details panel scanner
        Point onlineAccountsPoint = accountsCategory.getBadgeScreenCoordinate();
        // Categories are added as online accounts, device, then exposed info, the same order as
        // the ring segments built in updateStatus; badge coordinates are read from each badge view
        // at this moment.
        dataArrayList.add(buildCategoryData(onlineAccountRiskResults, AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, "Online Accounts", onlineAccountsCount, onlineAccountsPoint));

        //building thisDevices details no risk and with risk for the details panel scanner
        Point thisDevicePoint = deviceCategory.getBadgeScreenCoordinate();
        dataArrayList.add(buildCategoryData(thisDeviceRiskResults, AvailableMonitor.MonitorCategory.DEVICE, "Device", thisDeviceCount, thisDevicePoint));

        //building stolenData details no risk and with risk for the details panel scanner
        Point stolenDataPoint = exposedInfoCategory.getBadgeScreenCoordinate();
        dataArrayList.add(buildCategoryData(hasStolenDataRiskResults, AvailableMonitor.MonitorCategory.EXPOSED_INFO, "Stolen Data", stolenDataCount, stolenDataPoint));

        scannerDetailsView.setScannerCategoriesDetailsDataArrayList(dataArrayList);
        scannerDetailsView.setListener(new TotalProtectionScannerCategoryDetailsView.CategoryListener() {
            @Override
            public void onCategoryFinished(AvailableMonitor.MonitorCategory category) {
                // A null category is only logged as an error; no badge is updated.
                if (category == null) {
                    LogbackLogger.getRootLogger().error("SCANNER - finished protection type " + "null");
                } else {
                    LogbackLogger.getRootLogger().info("SCANNER - finished protection type " + category.name());
                    // Each finished category puts its badge into the scanned state with the count
                    // computed when this listener was built, not a fresh reload; a category
                    // outside these three changes nothing.
                    switch (category) {
                        case DEVICE:
                            deviceCategory.setScanned(thisDeviceCount);
                            break;
                        case ONLINE_ACCOUNTS:
                            accountsCategory.setScanned(onlineAccountsCount);
                            break;
                        case EXPOSED_INFO:
                            exposedInfoCategory.setScanned(stolenDataCount);
                            break;
                    }
                }
            }

            @Override
            public void onAllCategoriesFinished() {
                LogbackLogger.getRootLogger().info("SCANNER - finished all");

                // Swaps the details panel for the status view, setting alpha to zero before making
                // it visible, presumably so the status view can fade in.
                scannerDetailsView.reset();
                scannerDetailsView.setVisibility(View.GONE);
                scannerStatusView.setAlpha(0.f);
                scannerStatusView.setVisibility(View.VISIBLE);
                // With counts of 2, 0 and 1 the total is 3, so the not-protected status shows 3
                // and results open 1300 ms later; a total of 0 shows the protected status and
                // stays on this screen.
                if (onlineAccountsCount + thisDeviceCount + stolenDataCount > 0) {
                    scannerStatusView.showNotProtected(onlineAccountsCount + thisDeviceCount + stolenDataCount, true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openScanResults();
                        }
                    }, 1300);
                } else {
                    scannerStatusView.setProtectedStatus(true);
                }
            }
        });
        // Stays hidden until showScanningViews makes it visible when a scan begins.
        scannerDetailsView.setVisibility(View.GONE);
    }

    private void startScan() {
        UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "scan", "");
        showScanningViews();
        // Only the tap animation starts here; the scan body runs later from the progress
        // listener's onAnimationFinished.
        scannerView.playCompletionAnimation();
    }

    private void showScanningViews() {
        // Dims all three badges and swaps the status view for the details panel while a scan is in
        // progress.
        accountsCategory.dimContents();
        deviceCategory.dimContents();
        exposedInfoCategory.dimContents();
        scannerStatusView.setVisibility(View.GONE);

        scannerDetailsView.setVisibility(View.VISIBLE);

    }

    private void setupScannerListener() {
        // The listener is replaced on every refreshScreen, and resetView below clears any
        // animation state left from an earlier pass.
        scannerView.setProgressListener(new TotalProtectionScannerView.ProgressListener() {
            @Override
            public void onProgressChanged(AvailableMonitor.MonitorCategory protectionLayerLevel, int layerNumber, float progress) {
                // Only the category and layer number reach the details panel; the progress
                // fraction is not used here.
                scannerDetailsView.setCategoryProgress(protectionLayerLevel, layerNumber);
            }

            @Override
            public void onCenterTapped() {

                // Refresh all monitors
                MonitorStateManager.getInstance().executeMonitors(true, new Callback<Void>() {
                    @Override
                    public void run(Void result, Exception e) {
                    }
                });

                startScan();
            }

            @Override
            public void onAnimationFinished() {
                // Stops if isUnavailable reports true, so nothing touches views or opens dialogs
                // once the fragment can no longer show them.
                if (isUnavailable()) {
                    return;
                }

                // The scan body runs at once if a scan has happened before; otherwise it waits for
                // onMonitorsSelected from the selection dialog.
                runWhenSignedIn(new Callback<Void>() {
                    @Override
                    public void run(Void result, Exception e) {
                        LogbackLogger.getRootLogger().info("SCANNER - start");

                        // updateStatus(false) rebuilds segments and detail data without pulsing
                        // badges, but it also hides the details panel, so showScanningViews must
                        // come after it to bring the panel back.
                        updateStatus(false);
                        showScanningViews();

                        scannerView.startProgressAnimation();

                        // The scan time is recorded only after the progress animation has been
                        // started.
                        ScanResultManager.getInstance().markScanTime();
                    }
                });
            }
        });
        scannerView.resetView();
    }

    private void openScanResults() {
        // Returns early when the fragment is unavailable; this matters for the call posted 1300 ms
        // after a scan, when the user may have left.
        if (isUnavailable()) {
            return;
        }
        UiContext.getInstance().getListener().onTripleReceived(SCANNERSCREEN, "scanResults", "");

        switchToFragment(ScanResultFragment.newInstance(), false);
    }

    //update the screen with status counter and when not protected enable the detailed button,
    //otherwise disable it, using the monitor results counter
    private void updateStatus(boolean showBadges) {
        // Counts come from loading each category with the flag set to false and taking the list
        // size; their sum decides overall risk.
        int onlineAccountsCount = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, false).size();
        int thisDeviceCount = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.DEVICE, false).size();
        int stolenDataCount = ScanResultManager.getInstance().loadResultsForCategory(AvailableMonitor.MonitorCategory.EXPOSED_INFO, false).size();

        int totalCount = onlineAccountsCount + thisDeviceCount + stolenDataCount;


        // Each segment starts in its own category color and ends in the at-risk color if that
        // category has any count, otherwise in the protected color.
        int startScannerDeviceRiskColor = getContext().getResources().getColor(R.color.scanner_device_protection_start_color);
        int startScannerOnlineAccountsRiskColor = getContext().getResources().getColor(R.color.scanner_accounts_protection_start_color);
        int endScannerExposedInfoRiskColor = getContext().getResources().getColor(R.color.scanner_exposed_info_protection_start_color);
        int noRiskColor = getContext().getResources().getColor(R.color.scanner_layer_protected_color);
        int riskColor = getContext().getResources().getColor(R.color.scanner_layer_at_risk_color);

        // Three segments in the order online accounts, device, exposed info; with counts 2, 0 and
        // 1 the first and last end in the risk color and the middle one in the protected color.
        ArrayList<ScanSegment> segments = new ArrayList<>();
        //building the 3 levels sections for the scanner screen, setting different start & end colors based on having a risk or not in each category.
        segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, "\ue935",
                startScannerOnlineAccountsRiskColor, onlineAccountsCount > 0 ? riskColor : noRiskColor));
        segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.DEVICE, "\ue933",
                startScannerDeviceRiskColor, thisDeviceCount > 0 ? riskColor : noRiskColor));
        segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.EXPOSED_INFO, "\ue937",
                endScannerExposedInfoRiskColor, stolenDataCount > 0 ? riskColor : noRiskColor));


        // Returns the screen to its idle layout, with the status view shown and the details panel
        // hidden.
        scannerDetailsView.setVisibility(View.GONE);
        scannerStatusView.setVisibility(View.VISIBLE);

        // Open scan results
        scannerStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any scan the tap shows the hint toast; after a scan it opens results only
                // when some risk exists, and does nothing when the total is 0.
                if (!ScanResultManager.getInstance().hasScanned()) {
                    showPressOnScannerToast();
                } else if (totalCount > 0) {
                    openScanResults();
                }
            }
        });

        // After a scan the status shows the total or protected and each badge gets its count;
        // badges pulse only when showBadges is true. Before any scan the status shows never
        // scanned and the badges are dimmed.
        if (ScanResultManager.getInstance().hasScanned()) {
            if (totalCount > 0) {
                scannerStatusView.showNotProtected(totalCount, false);
            } else {
                scannerStatusView.setProtectedStatus(false);

            }
            accountsCategory.setScanned(onlineAccountsCount);
            deviceCategory.setScanned(thisDeviceCount);
            exposedInfoCategory.setScanned(stolenDataCount);

            if (showBadges) {
                showCategoryBadges();
            }
        } else {
            scannerStatusView.showNeverScanned();
            accountsCategory.dimContents();
            deviceCategory.dimContents();
            exposedInfoCategory.dimContents();
        }
        scannerView.setCenterTextStartColor(getContext().getResources().getColor(R.color.scanner_progress_start_color));
        // The centre text ends in the risk color when any category has a count, otherwise in the
        // protected color.
        scannerView.setCenterTextEndColor(totalCount > 0 ? riskColor : noRiskColor);
        scannerView.setAdapter(segments);

        // Runs last, so the detail panel data and its finish listener always use the same counts
        // just shown in the status and segments.
        updateScannerCategories();
    }


    private void runWhenSignedIn(Callback<Void> callback) {
        // Uses hasScanned as its test: after a first scan the callback runs at once; before one,
        // the callback is kept and the selection dialog opens with this fragment as its target, so
        // onMonitorsSelected can complete it.
        if (ScanResultManager.getInstance().hasScanned()) {
            callback.run(null, null);
        } else {
            pendingCallback = callback;
            signInDialog = MultipleMonitorSelectionDialog.newInstance();
            signInDialog.setTargetFragment(TotalProtectionMainFragment.this, 0);
            switchToFragment(signInDialog, false);
        }

    }

    private void showCategoryBadges() {

        // Pulses all three badges; called only from updateStatus when showBadges is true and a
        // scan has been recorded.
        accountsCategory.playPulseAnimation();
        deviceCategory.playPulseAnimation();
        exposedInfoCategory.playPulseAnimation();
    }

    @Override
    public void onChanged() {
        // Skips the update when the fragment has no activity, and posts to the UI thread so views
        // are only touched there, whatever thread calls onChanged.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A refresh resets the scanner view through setupScannerListener, so it is
                    // skipped while the scanner has progress, which keeps a running scan from
                    // being cleared.
                    if (!scannerView.hasProgress()) {
                        refreshScreen();
                    }
                }
            });
        }
    }

    @Override
    public void onMonitorsSelected(ArrayList<String> selectedMonitors) {
        // The selection is stored in the user session every time, even when no scan is waiting.
        UserSession.getInstance().setOnlineMonitors(selectedMonitors);

        // The pending scan runs at most once: it is cleared right after running, and the dialog is
        // dismissed only in that case.
        if (pendingCallback != null) {
            pendingCallback.run(null, null);
            pendingCallback = null;


            if (signInDialog != null) {
                signInDialog.dismiss();
            }
        }
    }
}
