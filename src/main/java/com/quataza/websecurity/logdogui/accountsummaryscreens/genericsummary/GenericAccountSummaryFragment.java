/*
 * Shows the summary screen for one monitored account, identified by the MonitorKey passed in the
 * fragment arguments. onCreateView finds the views, loads the account's monitor state and wires
 * the click handlers. onResume registers the fragment for data-change events and calls
 * loadSummary, which either fetches fresh data through MonitorStateManager or renders the cached
 * summary. renderSummary then runs a fixed set of bind methods, and each one shows or hides its
 * own section depending on whether the summary is OSP or card-protector data. When the monitor is
 * not authorized, most sections are blurred and their clicks lead to the add-monitor screen.
 */
package com.quataza.websecurity.logdogui.accountsummaryscreens.genericsummary;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quataza.websecurity.logdogcommon.locale.AppLocale;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogcommon.util.network.NetworkInfoUtils;
import com.quataza.websecurity.logdogmonitoring.logicmanager.webviewsession.KillSessionsStatus;
import com.quataza.websecurity.logdogmonitoring.monitors.cardprotectormonitor.CardProtectorData;
import com.quataza.websecurity.logdogmonitorstate.CardProtectorMonitorState;
import com.quataza.websecurity.logdogmonitorstate.IAccountDataChangedListener;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.OspMonitorState;
import com.quataza.websecurity.logdogmonitorstate.accountdata.CardProtectorAccountSummaryData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IMonitorAlertData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorAccountSummaryData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorDeviceData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorLastActivityData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorLocationData;
import com.quataza.websecurity.logdogmonitorstate.accountdata.OspMonitorRecoveryData;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspChangePasswordFragment;
import com.quataza.websecurity.logdogui.alertsscreens.osp.OspSettingsFragment;
import com.quataza.websecurity.logdogui.fonts.Country;
import com.quataza.websecurity.logdogui.fonts.CountryList;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.views.ActionCallback;
import com.quataza.websecurity.logdogui.views.AuthorizationNoticeView;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GenericAccountSummaryFragment extends BaseFragment implements IAccountDataChangedListener {

    /**
     * Read from the "account_id_arg" argument in onCreateView. It is the key for every
     * MonitorStateManager query and supplies the monitor name sent with each onTripleReceived
     * report.
     */
    protected MonitorKey mMonitorKey;
    protected NestedScrollView mContent;
    /**
     * Looked up once in onCreateView and not refreshed afterwards. Its name and account id are
     * what accountDataChanged compares against incoming events.
     */
    protected IMonitorState mMonitorState;
    protected LinearLayout mContentLinear;
    /**
     * Only one of this progress layout and mContent is visible at a time. showLoading and
     * showContent switch between the two.
     */
    protected RelativeLayout mProgressBarLayout;
    /**
     * Shows either an error message or the "no new activities" text. renderSummary hides it again
     * after a successful render.
     */
    protected TextView mErrorTextView;
    /**
     * Each of these three typefaces is resolved from TypefaceManager for its weight whenever the
     * view is created.
     */
    protected Typeface mHelveticaNeueRegular;
    protected Typeface mHelveticaNeueBold;
    protected Typeface mHelveticaNeueLight;
    protected View mRootView;
    private TextView mStatusTextView;
    private TextView mDetailsTextView;
    private SummaryGenericDataListLayout mTopLocationsSummaryItem;
    private SummaryGenericDataListLayout mTopDevicesSummaryItem;
    private ThirdPartyAppsConnectedListLayout mThirdPartyApps;
    private SummaryItemLayout mAlertsTitleSummaryItem;
    private RecyclerView mAlertsListView;
    /**
     * Receives the alert list and the blur flag from bindAlertsSection on each render.
     */
    private AlertListAdapter mAlertsAdapter;
    private SummaryItemLayout mLastActivitySummaryItem;
    private SummaryItemLayout mPasswordSummaryItem;
    private SummaryItemLayout mKillSessionsSummaryItem;
    private SummaryItemLayout mRecoverySummaryItem;
    private SummaryItemLayout mCardsOnRecordSummaryItem;
    private SummaryItemLayout mCardsNearbySummaryItem;
    /**
     * Shown or hidden only once, in onCreateView, based on the storage authorization and
     * subscription flags.
     */
    private AuthorizationNoticeView mAuthorizationNotice;

    /**
     * The flag is stored under "showDialog". When it is true, onResume and onResumeFromBackStack
     * always fetch from the server, whatever the state of the cache.
     */
    public static GenericAccountSummaryFragment newInstance(MonitorKey monitorKey, boolean fetchAccountSummaryDataFromServer) {
        GenericAccountSummaryFragment fragment = new GenericAccountSummaryFragment();

        Bundle args = new Bundle();
        args.putSerializable("account_id_arg", monitorKey);
        args.putBoolean("showDialog", fetchAccountSummaryDataFromServer);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument factory with the flag set to false. onResume then renders the
     * cached summary while MonitorStateManager still considers it valid.
     */
    public static GenericAccountSummaryFragment newInstance(MonitorKey monitorKey) {
        GenericAccountSummaryFragment fragment = new GenericAccountSummaryFragment();

        Bundle args = new Bundle();
        args.putSerializable("account_id_arg", monitorKey);
        args.putBoolean("showDialog", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires arguments set by newInstance; without them getArguments() returns null and the cast
     * read fails. Only builds and wires views here; no summary data is bound until loadSummary
     * runs in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(AppResources.Layout.generic_account_summary_layout, container, false);
        mMonitorKey = (MonitorKey) getArguments().getSerializable("account_id_arg");

        mHelveticaNeueRegular = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR);
        mHelveticaNeueBold = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.BOLD);
        mHelveticaNeueLight = TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT);

        mProgressBarLayout = (RelativeLayout) mRootView.findViewById(AppResources.Id.progress_bar_layout);
        TextView progressText = (TextView) mProgressBarLayout.findViewById(AppResources.Id.progress_bar_text);
        progressText.setText(getContext().getResources().getString(AppResources.StringIds.loading));
        // Hidden at first; loadSummary shows it before any data is loaded or fetched.
        mProgressBarLayout.setVisibility(View.GONE);

        // The monitor state must exist for this key, because its name is used straight away to
        // build the title and to style the icon.
        mMonitorState = MonitorStateManager.getInstance().getMonitorState(mMonitorKey);
        TextView title = (TextView) mRootView.findViewById(AppResources.Id.title);
        title.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        title.setText(String.format(getResources().getString(AppResources.StringIds.summary_title),
                UiContext.getInstance().getResources().getTitle(mMonitorState.getMonitorStateName())));
        mContentLinear = (LinearLayout) mRootView.findViewById(AppResources.Id.osp_account_summary_main_linear);
        mContent = (NestedScrollView) mRootView.findViewById(AppResources.Id.summary_contents);
        mErrorTextView = (TextView) mRootView.findViewById(AppResources.Id.error);

        mThirdPartyApps = (ThirdPartyAppsConnectedListLayout)mRootView.findViewById(AppResources.Id.osp_summary_third_party_apps_list);
        mAlertsListView = (RecyclerView) mRootView.findViewById(AppResources.Id.osp_monitor_summary_alerts_list);
        mLastActivitySummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.osp_summary_last_login);
        mRecoverySummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.osp_summary_recovery);
        mPasswordSummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.osp_summary_password);
        mKillSessionsSummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.osp_summary_kill_sessions);
        mStatusTextView = (TextView) mRootView.findViewById(AppResources.Id.osp_monitor_summary_status);
        mDetailsTextView = (TextView) mRootView.findViewById(AppResources.Id.osp_monitor_summary_details);
        mAlertsTitleSummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.osp_monitor_summary_alerts_title_summary_item);
        mTopLocationsSummaryItem = (SummaryGenericDataListLayout) mRootView.findViewById(AppResources.Id.osp_summary_top_locations);
        mTopDevicesSummaryItem = (SummaryGenericDataListLayout) mRootView.findViewById(AppResources.Id.osp_summary_top_devices);
        mCardsNearbySummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.summary_cards_nearby);
        mCardsOnRecordSummaryItem = (SummaryItemLayout) mRootView.findViewById(AppResources.Id.summary_cards_on_record);
        mAuthorizationNotice = (AuthorizationNoticeView) mRootView.findViewById(AppResources.Id.authorization_notice);

        CustomFontTextView monitorImage = (CustomFontTextView) mRootView.findViewById(AppResources.Id.osp_monitor_summary_icon);
        UiContext.getInstance().getResources().applySummaryStyle(mMonitorState.getMonitorStateName(), monitorImage);

        // displaying the account username or credit card name
        TextView monitorName = (TextView) mRootView.findViewById(AppResources.Id.osp_monitor_summary_name);
        // Stays empty for a monitor state that is neither an OSP nor a card-protector state.
        String userName = "";
        if (mMonitorState instanceof OspMonitorState){
            userName = ((OspMonitorState) mMonitorState).getMonitorUserName();
        }
        if (mMonitorState instanceof CardProtectorMonitorState){
            userName = ((CardProtectorMonitorState) mMonitorState).getCreditCardName();
        }
        monitorName.setText(userName);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Auto-measure together with disabled nested scrolling makes the list lay out all its rows
        // at full height. The surrounding NestedScrollView then does all the scrolling.
        layoutManager.setAutoMeasureEnabled(true);
        mAlertsListView.setLayoutManager(layoutManager);
        mAlertsListView.setNestedScrollingEnabled(false);

        mAlertsAdapter = new AlertListAdapter(getContext());
        // Reports the tap, then opens the alert whose id sits at the tapped position in the list
        // the adapter passes back.
        mAlertsAdapter.setItemClickListener(new AlertItemViewHolder.AlertItemClickListener() {
            @Override
            public void onItemClick(List<IMonitorAlertData> alerts, int position, RecyclerView.ViewHolder holder) {
                UiContext.getInstance().getListener().onTripleReceived("summary", "alert", mMonitorKey.getMonitorName());
                IMonitorAlertData selectedAlert = alerts.get(position);
                UiContext.getInstance().getResources().showAlertById(GenericAccountSummaryFragment.this, mMonitorKey.getMonitorName(), mMonitorKey.getAccountId(), selectedAlert.getId());
            }
        });
        mAlertsListView.setAdapter(mAlertsAdapter);
        // Not authorized leads to the add-monitor screen; otherwise the alert browser opens for
        // this monitor with an empty string argument.
        mThirdPartyApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onTripleReceived("summary", "third_party", mMonitorKey.getMonitorName());
                if (isNotAuthorized()) {
                    UiContext.getInstance().getResources().showAddMonitor(GenericAccountSummaryFragment.this);
                } else {
                    UiContext.getInstance().getResources().showAlertBrowser(GenericAccountSummaryFragment.this, mMonitorKey, "");
                }
            }
        });

        // Delegates to canPop, which pops the fragment and reports the back action.
        mRootView.findViewById(AppResources.Id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        mRootView.findViewById(AppResources.Id.settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onTripleReceived("summary", "settings", mMonitorKey.getMonitorName());
                UiContext.getInstance().getResources().showSummaryScreen(
                        GenericAccountSummaryFragment.this,
                        mMonitorState.getMonitorStateName(),
                        mMonitorState.getMonitorStateAccountId(),
                        true,
                        false);
            }
        });

        // Needs both the storage authorization flag and an active subscription. This is separate
        // from isNotAuthorized, which checks the monitor's view status and drives blurring and
        // click gating in the bind methods.
        boolean authorized = UiContext.getInstance().getStorage().isAuthorized() && UiContext.getInstance().getStorage().isSubscriptionActive();

        // The notice's action reports an "upgrade" event and opens the add-monitor screen.
        mAuthorizationNotice.setListener(new ActionCallback() {
            @Override
            public void perform() {
                UiContext.getInstance().getListener().onTripleReceived("summary", "upgrade", mMonitorKey.getMonitorName());
                UiContext.getInstance().getResources().showAddMonitor(GenericAccountSummaryFragment.this);
            }
        });

        if (authorized){
            mAuthorizationNotice.setVisibility(View.GONE);
        } else {
            mAuthorizationNotice.setVisibility(View.VISIBLE);
        }

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reports "open" again on return from the back stack. It reloads only when the "showDialog"
     * argument is true, and then always from the server.
     */
    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();
        UiContext.getInstance().getListener().onTripleReceived("summary", "open", mMonitorKey.getMonitorName());
        boolean showDialog = getArguments().getBoolean("showDialog");
        if (showDialog) {
            loadSummary(true);
        }
    }

    /**
     * Registers for data-change events before loading, so accountDataChanged can refresh the
     * screen; onPause removes the registration. The "showDialog" argument decides whether the
     * fetch is forced.
     */
    @Override
    public void onResume() {
        super.onResume();
        UiContext.getInstance().getListener().onTripleReceived("summary", "open", mMonitorKey.getMonitorName());
        MonitorStateManager.getInstance().registerAccountSummaryDataListener(this);
        boolean showDialog = getArguments().getBoolean("showDialog");
        loadSummary(showDialog);
    }

    /**
     * Always returns true. The back report is sent after popFragment has been requested.
     */
    @Override
    public boolean canPop() {
        popFragment();
        UiContext.getInstance().getListener().onTripleReceived("summary", "back", mMonitorKey.getMonitorName());
        return true;
    }

    /**
     * The spinner is shown first in every case. It fetches when forced or when the cache is no
     * longer valid, and otherwise renders at once. Example: flag false with a valid cache goes
     * straight to renderSummary, whose showContent hides the spinner again in the same call.
     */
    private void loadSummary(boolean fetchDataFromServer) {
        showLoading();
        if (fetchDataFromServer || !MonitorStateManager.getInstance().isMonitorAccountSummaryStillValid(mMonitorKey)) {
            fetchSummaryData();
        } else {
            renderSummary();
        }
    }

    /**
     * The callback result is taken as an HTTP status code. The isAdded check drops results that
     * arrive after the fragment is detached, since building the views needs getContext. There are
     * three outcomes: a non-200 code shows an error; 200 with no summary data shows "no new
     * activities"; 200 with data renders the summary.
     */
    private void fetchSummaryData() {
        MonitorStateManager.getInstance().updateMonitorAccountSummaryData(mMonitorKey, new CallbackTask.Callback() {
            @Override
            public void run(Object res, Exception ex) {
                handleResult((Integer) res, ex);
            }

            public void handleResult(final Integer statusCode, Exception ex) {
                if (!isAdded()) {
                    return;
                }

                if (statusCode != HttpURLConnection.HTTP_OK) {
                    showError(statusCode);
                } else if (MonitorStateManager.getInstance().getMonitorAccountSummaryData(mMonitorKey) == null) {
                    showNoNewActivities();
                } else {
                    renderSummary();
                }
            }
        });
    }

    /**
     * A status of 0 is read as "no HTTP response", and the network check then chooses between the
     * no-internet and connection-error texts. Any other non-200 code, such as 503, gives the
     * general error. Sections bound earlier are left as they were, and showContent hides the
     * spinner.
     */
    private void showError(int statusCode) {
        int errorResId;
        if (statusCode == 0) {
            if (!NetworkInfoUtils.isNetworkAvailable()) {
                errorResId = AppResources.StringIds.summary_no_internet_connection;
            } else {
                errorResId = AppResources.StringIds.summary_connection_error;
            }
        } else {
            errorResId = AppResources.StringIds.summary_general_error;
        }
        mErrorTextView.setText(errorResId);
        mErrorTextView.setVisibility(View.VISIBLE);
        showContent();
    }

    /**
     * Like showError, this only sets the message and leaves any sections bound earlier unchanged.
     */
    private void showNoNewActivities() {
        mErrorTextView.setText(AppResources.StringIds.summary_no_new_activities);
        mErrorTextView.setVisibility(View.VISIBLE);
        showContent();
    }

    /**
     * A last-scan time of 0 or less means no scan is recorded, so the details line is cleared.
     * Otherwise the time is formatted with a long date and short time in the app's current locale.
     * The format string comes in an alert or an ok variant; OSP states use the OSP string, and
     * every other state uses the card-protector string.
     */
    private void updateDetailsText(boolean hasAlerts) {
        long lastScanMilli = mMonitorState.getLastScanMilli();
        if (lastScanMilli <= 0) {
            mDetailsTextView.setText("");
        } else {
            Date date = new Date(lastScanMilli);
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, AppLocale.getInstance().getCurrentLocale());
            String lastScanTime = dateFormat.format(date);
            if (hasAlerts) {
                int alertDetailsStringId = (mMonitorState instanceof OspMonitorState) ?
                        (AppResources.StringIds.osp_monitor_summary_details_string_alert) :
                        (AppResources.StringIds.card_protector_summary_details_string_alert);
                mDetailsTextView.setText(String.format(getContext().getResources().getString(alertDetailsStringId), lastScanTime));
            } else {
                int alertDetailsStringId = (mMonitorState instanceof OspMonitorState) ?
                        (AppResources.StringIds.osp_monitor_summary_details_string_ok) :
                        (AppResources.StringIds.card_protector_summary_details_string_ok);
                mDetailsTextView.setText(String.format(getContext().getResources().getString(alertDetailsStringId), lastScanTime));
            }
        }
    }

    /**
     * The header colour, icon and second title depend on the active-alert count. The status text
     * depends on the size of the alert list. Example: 0 active alerts with 3 alerts in the list
     * gives a black header, the no-alerts icon and an empty status text. The "no alerts" status
     * appears only when the list itself is empty.
     */
    private void bindAlertsSection(IAccountSummary summaryData) {
        mAlertsAdapter.setAlerts(summaryData.getAlerts());
        int alertSummaryColor;
        int alertSummaryStatusImage;
        String secondTitle;
        if (summaryData.getMonitorActiveAlerts() == 0) {
            alertSummaryColor = getContext().getResources().getColor(AppResources.Color2.black);
            alertSummaryStatusImage = AppResources.Drawable.ic_summary_no_alerts;
            int alertTitleStringId = (mMonitorState instanceof OspMonitorState) ?
                    (AppResources.StringIds.osp_monitor_summary_alerts_second_title_ok) :
                    (AppResources.StringIds.card_protector_summary_alerts_second_title_ok);
            secondTitle = getContext().getResources().getString(alertTitleStringId);
        } else {
            alertSummaryColor = getContext().getResources().getColor(AppResources.Color2.osp_monitor_summary_status_color_alert);
            alertSummaryStatusImage = AppResources.Drawable.ic_summary_alerts;
            int alertTitleStringId = (mMonitorState instanceof OspMonitorState) ?
                    AppResources.StringIds.osp_monitor_summary_alerts_second_title_alert :
                    AppResources.StringIds.card_protector_summary_alerts_second_title_alert;
            secondTitle = getContext().getResources().getString(alertTitleStringId);
        }
        mAlertsTitleSummaryItem.setSecondTitleText(secondTitle);
        mAlertsTitleSummaryItem.setFirstTitleColor(alertSummaryColor);
        mAlertsTitleSummaryItem.setIconSrc(alertSummaryStatusImage);

        if (summaryData.getAlerts().size() > 0) {
            mAlertsTitleSummaryItem.setStatusText("");
        } else {
            mAlertsTitleSummaryItem.setStatusText(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_no_alerts_status_value));
        }
        mAlertsAdapter.setShouldBlur(isNotAuthorized());
    }

    /**
     * Shown only for OSP summary data that has non-null recovery data. The second title reflects
     * the activated flag. A click opens the recovery part of the OSP settings when authorized, and
     * the add-monitor screen otherwise.
     */
    private void bindRecoverySection(IAccountSummary summaryData) {
        if (!(summaryData instanceof OspMonitorAccountSummaryData)) {
            mRecoverySummaryItem.setVisibility(View.GONE);
        } else {
            OspMonitorRecoveryData recoveryData = ((OspMonitorAccountSummaryData) summaryData).getRecoveryData();
            if (recoveryData == null) {
                mRecoverySummaryItem.setVisibility(View.GONE);
            } else {
                mRecoverySummaryItem.setVisibility(View.VISIBLE);
                String secondTitle = recoveryData.activated ? getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_recovery_second_title_activated) :
                        getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_recovery_second_title_not_activated);
                mRecoverySummaryItem.setSecondTitleText(secondTitle);
                mRecoverySummaryItem.setShouldBlur(isNotAuthorized());
                mRecoverySummaryItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiContext.getInstance().getListener().onTripleReceived("summary", "recovery", mMonitorKey.getMonitorName());
                        if (isNotAuthorized()) {
                            UiContext.getInstance().getResources().showAddMonitor(GenericAccountSummaryFragment.this);
                        } else {
                            switchToFragment(OspSettingsFragment.newInstance(mMonitorKey, "recovery"), false);
                        }
                    }
                });
            }
        }

    }

    /**
     * Any active alert count above zero switches to the alert text and colour. The same condition
     * is passed on to updateDetailsText so the details line matches.
     */
    private void bindStatus(IAccountSummary summaryData) {
        int monitorActiveAlerts = summaryData.getMonitorActiveAlerts();
        if (monitorActiveAlerts > 0) {
            mStatusTextView.setText(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_status_string_alert));
            mStatusTextView.setTextColor(getContext().getResources().getColor(AppResources.Color2.osp_monitor_summary_status_color_alert));
        } else {
            mStatusTextView.setText(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_status_string_ok));
            mStatusTextView.setTextColor(getContext().getResources().getColor(AppResources.Color2.osp_monitor_summary_status_color_ok));
        }
        updateDetailsText(monitorActiveAlerts > 0);
    }

    /**
     * The dialog is shown before its texts and buttons are filled in, which works because the
     * views belong to customDialogView and can be updated after show(). Since it is not
     * cancelable, only the yes or no buttons close it.
     */
    private void showKillSessionsDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        View customDialogView = getLayoutInflater().inflate(AppResources.Layout.quataza_system_popup_layout, null);
        dialogBuilder.setView(customDialogView);
        dialogBuilder.setCancelable(false);
        final AlertDialog dialog = dialogBuilder.show();

        TextView title = (TextView) customDialogView.findViewById(AppResources.Id.system_popup_title);
        TextView text = (TextView) customDialogView.findViewById(AppResources.Id.system_popup_text);
        TextView acceptButton = (TextView) customDialogView.findViewById(AppResources.Id.system_popup_positive_button);
        TextView cancelButton = (TextView) customDialogView.findViewById(AppResources.Id.system_popup_negative_button);
        acceptButton.setText(getContext().getResources().getString(AppResources.StringIds.yes));
        cancelButton.setText(getContext().getResources().getString(AppResources.StringIds.no));
        title.setText(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_kill_dialog_title));
        text.setText(getContext().getResources().getString(AppResources.StringIds.are_you_sure));

        // Dismisses the dialog and shows the spinner while the kill request runs. The result is
        // handled on the UI thread.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showLoading();
                // Only a kill that succeeded shows the success toast; any other result shows the
                // general error.
                MonitorStateManager.getInstance().killMonitorSessions(mMonitorKey, new CallbackTask.Callback() {
                    @Override
                    public void run(Object res, Exception ex) {
                        handleKillResult((KillSessionsStatus) res, ex);
                    }

                    public void handleKillResult(KillSessionsStatus killSessionsStatus, Exception ex) {
                        // With no activity there is no UI thread to post to, so the result is
                        // dropped, spinner and toast included.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showContent();
                                    int messageId = killSessionsStatus == KillSessionsStatus.SUCCESS && ex == null
                                            ? AppResources.StringIds.osp_monitor_summary_kill_sessions_toast : AppResources.StringIds.summary_general_error;
                                    Toast.makeText(getContext(), getResources().getString(messageId), Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                });
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Visibility depends only on whether kill-sessions is available for this monitor name, not on
     * the summary data type. A click asks for confirmation when authorized and opens add-monitor
     * otherwise.
     */
    private void bindKillSessionsSection() {
        if (MonitorStateManager.getInstance().isKillSessionAvailableForMonitor(mMonitorState.getMonitorStateName())) {
            mKillSessionsSummaryItem.setVisibility(View.VISIBLE);
            mKillSessionsSummaryItem.setShouldBlur(isNotAuthorized());
            mKillSessionsSummaryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UiContext.getInstance().getListener().onTripleReceived("summary", "kill_sessions", mMonitorKey.getMonitorName());
                    if (isNotAuthorized()) {
                        UiContext.getInstance().getResources().showAddMonitor(GenericAccountSummaryFragment.this);
                    } else {
                        showKillSessionsDialog();
                    }
                }
            });
        } else {
            mKillSessionsSummaryItem.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only to OSP summaries; an empty location list hides the section. Each location
     * becomes one row titled with its name and an empty subtitle, in the list's order.
     */
    private void bindLocations(IAccountSummary summaryData) {
        if (!(summaryData instanceof OspMonitorAccountSummaryData)) {
            mTopLocationsSummaryItem.setVisibility(View.GONE);
        } else {
            List<OspMonitorLocationData> locations = ((OspMonitorAccountSummaryData) summaryData).getLocations();
            if (locations.size() == 0) {
                mTopLocationsSummaryItem.setVisibility(View.GONE);
            } else {
                mTopLocationsSummaryItem.setVisibility(View.VISIBLE);
                ArrayList<DataListItem> dataList = new ArrayList<>();
                for (OspMonitorLocationData location : locations) {
                    DataListItem dataListItem = new DataListItem();
                    dataListItem.title = (location.mLocationName);
                    dataListItem.subtitle = ("");
                    dataList.add(dataListItem);
                }
                mTopLocationsSummaryItem.setShouldBlur(isNotAuthorized());
                mTopLocationsSummaryItem.setDataList(dataList);
            }
        }
    }

    /**
     * Same mapping as bindLocations, except that each row's title is the device's toString()
     * value.
     */
    private void bindDevices(IAccountSummary summaryData) {
        if (!(summaryData instanceof OspMonitorAccountSummaryData)) {
            mTopDevicesSummaryItem.setVisibility(View.GONE);
        } else {
            List<OspMonitorDeviceData> devices = ((OspMonitorAccountSummaryData) summaryData).getDevices();
            if (devices.size() == 0) {
                mTopDevicesSummaryItem.setVisibility(View.GONE);
            } else {
                mTopDevicesSummaryItem.setVisibility(View.VISIBLE);
                ArrayList<DataListItem> dataList = new ArrayList<>();
                for (OspMonitorDeviceData device : devices) {
                    DataListItem dataListItem = new DataListItem();
                    dataListItem.title = (device.toString());
                    dataListItem.subtitle = ("");
                    dataList.add(dataListItem);
                }
                mTopDevicesSummaryItem.setShouldBlur(isNotAuthorized());
                mTopDevicesSummaryItem.setDataList(dataList);
            }
        }
    }

    /**
     * Shown when a protect-connection configuration exists for this monitor name. When authorized,
     * a click opens the change-password screen with an empty string argument.
     */
    private void bindPasswordSection() {
        if (MonitorStateManager.getInstance().getMonitorProtectConnection(mMonitorState.getMonitorStateName()) == null) {
            mPasswordSummaryItem.setVisibility(View.GONE);
        } else {
            mPasswordSummaryItem.setVisibility(View.VISIBLE);
            mPasswordSummaryItem.setShouldBlur(isNotAuthorized());
            mPasswordSummaryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UiContext.getInstance().getListener().onTripleReceived("summary", "change_password", mMonitorKey.getMonitorName());
                    if (isNotAuthorized()) {
                        UiContext.getInstance().getResources().showAddMonitor(GenericAccountSummaryFragment.this);
                    } else {
                        switchToFragment(OspChangePasswordFragment.newInstance(mMonitorKey, ""), false);
                    }
                }
            });
        }

    }

    /**
     * Needs both OSP summary data and a third-party-apps configuration for this monitor name; if
     * either is missing, the section is hidden.
     */
    private void bindThirdPartyApps(IAccountSummary summaryData) {
        if (!(summaryData instanceof OspMonitorAccountSummaryData) ||
                MonitorStateManager.getInstance().getMonitorManageThirdPartyAppsConfiguration(mMonitorKey.getMonitorName()) == null) {
            mThirdPartyApps.setVisibility(View.GONE);
        } else {
            mThirdPartyApps.setVisibility(View.VISIBLE);
            mThirdPartyApps.setShouldBlur(isNotAuthorized());
            mThirdPartyApps.setAppsData(((OspMonitorAccountSummaryData) summaryData).getThirdPartyApps());
        }
    }

    /**
     * Card-protector summaries only. The count is always formatted with US grouping, whatever the
     * app locale: 1234567 becomes "1,234,567" before it goes into the second-title format string.
     */
    private void bindCardsOnRecord(IAccountSummary summaryData) {
        if (!(summaryData instanceof CardProtectorAccountSummaryData)) {
            mCardsOnRecordSummaryItem.setVisibility(View.GONE);
        } else {
            mCardsOnRecordSummaryItem.setVisibility(View.VISIBLE);
            String title = String.format(getContext().getResources().getString(AppResources.StringIds.card_protector_summary_cards_on_record_second_title),
                    NumberFormat.getNumberInstance(Locale.US).format(((CardProtectorAccountSummaryData) summaryData).getCardsOnDataBase()));
            mCardsOnRecordSummaryItem.setSecondTitleText(title);
            mCardsOnRecordSummaryItem.setShouldBlur(isNotAuthorized());
        }
    }

    /**
     * Card-protector summaries only. The first title is replaced with the country name when the
     * credentials' ISO code is found in CountryList. If the code is unknown, the layout's existing
     * first title stays.
     */
    private void bindCardsNearby(IAccountSummary summaryData) {
        if (!(summaryData instanceof CardProtectorAccountSummaryData)) {
            mCardsNearbySummaryItem.setVisibility(View.GONE);
        } else {
            mCardsNearbySummaryItem.setVisibility(View.VISIBLE);

            //displaying the country name instead of the country code in card protector summary
            CardProtectorData mCredentials = (CardProtectorData) MonitorStateManager.getInstance().getMonitorCredentials(mMonitorKey);
            Country country = CountryList.findByCode(mCredentials.getmCountryIso());
            if (country != null) {
                mCardsNearbySummaryItem.setFirstTitleText(String.format(getResources().getString(AppResources.StringIds.card_protector_summary_cards_nearby_title),
                        country.getName()));
            }
            // Uses the same fixed US number grouping as bindCardsOnRecord.
            String title = String.format(getContext().getResources().getString(AppResources.StringIds.card_protector_summary_cards_nearby_second_title),
                    NumberFormat.getNumberInstance(Locale.US).format(((CardProtectorAccountSummaryData) summaryData).getRecordsOfStolenCardsNearYou()));
            mCardsNearbySummaryItem.setSecondTitleText(title);

        }
    }

    /**
     * Reads the summary currently held by MonitorStateManager and runs every bind method. Each
     * bind method sets its own visibility, so a repeat call after new data, or after a change in
     * data type, refreshes every section. Finally it clears the error text and swaps the spinner
     * for the content.
     */
    private void renderSummary() {
        IAccountSummary summaryData = MonitorStateManager.getInstance().getMonitorAccountSummaryData(mMonitorKey);
        bindStatus(summaryData);
        bindDevices(summaryData);
        bindLocations(summaryData);
        bindKillSessionsSection();
        bindPasswordSection();
        bindRecoverySection(summaryData);
        bindLastActivity(summaryData);
        bindThirdPartyApps(summaryData);
        bindAlertsSection(summaryData);
        bindCardsNearby(summaryData);
        bindCardsOnRecord(summaryData);
        mErrorTextView.setVisibility(View.GONE);
        showContent();
    }

    /**
     * Based on the monitor's view status. It decides both the blurring of sections and whether
     * clicks lead to add-monitor instead of the action.
     */
    private boolean isNotAuthorized() {
        return mMonitorState.getMonitorViewStatus() == MonitorStateManager.MonitorViewStatus.NOT_AUTHORIZE;
    }

    /**
     * Hides the content while the spinner is visible, so an old summary is not shown during
     * loading.
     */
    private void showLoading() {
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.GONE);
    }

    private void showContent() {
        mProgressBarLayout.setVisibility(View.GONE);
        mContent.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the content view even if a fetch is still running, and unregisters the listener
     * that onResume registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        showContent();
        MonitorStateManager.getInstance().removeAccountSummaryDataListener(this);
    }

    /**
     * Builds up to five lines in a fixed order: type, time, location, IP, device. A field is
     * included only when it is non-empty. A newline goes in only when something is already
     * present, so there is never a leading or trailing newline. Example: only time and IP present
     * gives "time line\nIP line". If all fields are empty, the result is an empty string.
     */
    private String formatLastActivity(OspMonitorLastActivityData lastActivityData) {
        StringBuffer lastActivityStr = new StringBuffer("");
        if (!TextUtils.isEmpty(lastActivityData.activityType)) {
            lastActivityStr.append(String.format(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_last_activity_type),
                    lastActivityData.activityType));
        }
        if (!TextUtils.isEmpty(lastActivityData.getFullDateAsString())) {
            if (lastActivityStr.length() > 0) {
                lastActivityStr.append("\n");
            }
            lastActivityStr.append(String.format(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_last_activity_time),
                    lastActivityData.getFullDateAsString()));
        }
        if (!TextUtils.isEmpty(lastActivityData.location)) {
            if (lastActivityStr.length() > 0) {
                lastActivityStr.append("\n");
            }
            lastActivityStr.append(String.format(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_last_activity_location),
                    lastActivityData.location));
        }
        if (!TextUtils.isEmpty(lastActivityData.ip)) {
            if (lastActivityStr.length() > 0) {
                lastActivityStr.append("\n");
            }
            lastActivityStr.append(String.format(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_last_activity_ip),
                    lastActivityData.ip));
        }
        if (!TextUtils.isEmpty(lastActivityData.getFullDeviceDataAsString())) {
            if (lastActivityStr.length() > 0) {
                lastActivityStr.append("\n");
            }
            lastActivityStr.append(String.format(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_last_activity_device),
                    lastActivityData.getFullDeviceDataAsString()));
        }

        return lastActivityStr.toString();
    }

    /**
     * Non-OSP summaries, and OSP summaries whose formatted last activity is empty, hide the
     * section. The first title is set here from resources, so any layout default is overwritten.
     */
    protected void bindLastActivity(IAccountSummary summaryData) {
        if (!(summaryData instanceof OspMonitorAccountSummaryData)) {
            mLastActivitySummaryItem.setVisibility(View.GONE);
        } else {
            OspMonitorLastActivityData lastActivityData = ((OspMonitorAccountSummaryData) summaryData).getLastActivityData();
            String lastActivity = formatLastActivity(lastActivityData);
            if (TextUtils.isEmpty(lastActivity)) {
                mLastActivitySummaryItem.setVisibility(View.GONE);
            } else {
                mLastActivitySummaryItem.setShouldBlur(isNotAuthorized());
                mLastActivitySummaryItem.setSecondTitleText(lastActivity);
                mLastActivitySummaryItem.setFirstTitleText(getContext().getResources().getString(AppResources.StringIds.osp_monitor_summary_last_activity_title));
                mLastActivitySummaryItem.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Events are ignored while the fragment is detached or not resumed, and when they concern
     * another monitor; both the state name and the account id must match. Work is posted to the UI
     * thread. HANDLE_ALERT forces a server fetch, which shows the spinner; any other change type
     * re-renders from the cached data.
     */
    @Override
    public void accountDataChanged(final IMonitorState monitorState, final AccountDataChangeType changeType) {
        if (getActivity() == null || !isAdded() || !isResumed() ||
                !TextUtils.equals(mMonitorState.getMonitorStateName(), monitorState.getMonitorStateName()) ||
                !TextUtils.equals(mMonitorState.getMonitorStateAccountId(), monitorState.getMonitorStateAccountId())) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (changeType == AccountDataChangeType.HANDLE_ALERT) {
                    loadSummary(true);
                } else {
                    renderSummary();
                }
            }
        });
    }
}
