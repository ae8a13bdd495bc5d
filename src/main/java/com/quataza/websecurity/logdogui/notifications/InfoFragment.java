/*
 * Shows one info screen, chosen by the integer "info_type" argument. setupInfoView reads that
 * type, fills the shared title, message and button views, and passes control to one show* method,
 * which may build a horizontal row of monitor icons from MonitorEntry items. Each screen reports
 * when it is shown and when its buttons are clicked to the listener held by UiContext. Icon and
 * protect clicks go through UiContext resources to a monitor's home or detail screen. The view
 * fields are assigned in setupInfoView before any show* method uses them, and the OK button and
 * the back press both pop the fragment.
 */
package com.quataza.websecurity.logdogui.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.feedback.RateOrFeedbackDialog;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.fonts.ViewUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class InfoFragment extends BaseFragment {

    /**
     * Set from the "info_type" argument in setupInfoView and read again later by the feedback
     * click handler to choose which listener event to send.
     */
    int infoType;

    /**
     * Read from the "ospName" argument in onCreateView and used by several show* methods and click
     * handlers; Bundle.getString gives null when the key is absent.
     */
    private String ospName;
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView protectButton;
    private Button feedbackButton;
    private TextView fixAllButton;

    /**
     * The arguments carry "info_type", and depending on the type also "ospName", "missing_osp" or
     * "checkTime", as read in onCreateView and setupInfoView.
     */
    public static InfoFragment newInstance(Bundle args) {
        InfoFragment fragment = new InfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView =
            inflater.inflate(
                AppResources.Layout.info_fragment_layout, container, false);

        // Must be read before setupInfoView, because the show* methods and the listeners they
        // attach use ospName.
        ospName = getArguments().getString("ospName");

        setupInfoView(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so coming back to this screen is reported as another view of
        // alert_details.
        UiContext.getInstance().getListener().trackScreen("alert_details", ospName);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean canPop() {
        popFragment();
        return true;
    }

    private void disableOkButton() {
        // OK is disabled first, so a further tap while the fragment is being removed does not run
        // its dismiss listener again.
        okButton.setEnabled(false);
        popFragment();
    }

    /**
     * Wires the feedback button for every info type: the listener event sent depends on infoType,
     * and the rate-or-feedback dialog opens in all cases.
     */
    private void attachLayoutListener(View view) {

        feedbackButton = (Button) view.findViewById(AppResources.Id.btnSendFeedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 9 sends onWeeklyFeedbackClicked(true). Because 9 is not 10, it then also
                // enters the else chain below, but it matches none of 2, 3 or 4, so only one event
                // is sent.
                if (9 == infoType) {
                    UiContext.getInstance().getListener().onWeeklyFeedbackClicked(true);
                }

                if (10 == infoType) {
                    UiContext.getInstance().getListener().onWeeklyFeedbackClicked(false);
                } else {
                    if (2 == infoType) {
                        UiContext.getInstance().getListener().onNoOspFeedbackClicked();
                    } else if (3 == infoType) {
                        UiContext.getInstance().getListener().onMissingOspsFeedbackClicked();
                    } else if (4 == infoType) {
                        UiContext.getInstance().getListener().onNewOspFeedbackClicked();
                    }
                }
                // Shown after whatever event was sent, including for types that matched no branch.
                RateOrFeedbackDialog.newInstance().show(getActivity().getSupportFragmentManager(),
                    "rate_or_feedback_dialog_general");
            }
        });
    }

    /**
     * Protect and fix-all start hidden, and only the new-OSP and weekly-alerts paths make them
     * visible again. An infoType other than 2, 3, 4, 9 or 10 keeps the inflated title and message
     * text and adds no icons, but it still gets the feedback listener.
     */
    private void setupInfoView(View view) {
        okButton = (TextView) view.findViewById(AppResources.Id.btnOk);
        okButton.setText(getActivity().getResources().getString(AppResources.StringIds.ok));
        okButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));

        protectButton = (TextView) view.findViewById(AppResources.Id.btnProtect);
        protectButton.setVisibility(View.GONE);

        fixAllButton = (TextView) view.findViewById(AppResources.Id.fix_all_alerts);
        fixAllButton.setVisibility(View.GONE);

        messageView = (TextView) view.findViewById(AppResources.Id.infoMessage);
        titleView = (TextView) view.findViewById(AppResources.Id.infoTitle);

        messageView.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT));
        titleView.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT));

        // Bundle.getInt gives 0 for a missing key, and 0 matches no case below.
        infoType = getArguments().getInt("info_type");

        switch(infoType) {
            case 9:
                // Types 9 and 10 share this title and its regular font; they differ only in the
                // view built afterwards.
                titleView.setText(getActivity().getResources().getString(AppResources.StringIds.info_weekly_title));
                titleView.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
                showWeeklyOkView(view);
                break;
            case 3:
                titleView.setText(getActivity().getResources().getString(AppResources.StringIds.info_missing_osp_title));
                // Each name in the "missing_osp" list becomes an entry with an empty account id
                // and zero alerts.
                ArrayList<String> items = getArguments().getStringArrayList("missing_osp");
                ArrayList<MonitorEntry> mes = new ArrayList<>();
                for(String item : items) {
                    // The entries hold raw monitor names, which showMissingOsps converts to
                    // display names where needed.
                    MonitorEntry me = new MonitorEntry(item, "", 0);
                    mes.add(me);
                }
                showMissingOsps(view, mes, getArguments().getInt("checkTime"));
                break;
            case 4:
                titleView.setText(getActivity().getResources().getString(AppResources.StringIds.info_new_osp_add_title));
                showNewOspView(view);
                break;
            case 2:
                // Type 2 relabels OK as the not-now text before its view is built.
                okButton.setText(getActivity().getResources().getString(AppResources.StringIds.not_now));
                titleView.setText(getActivity().getResources().getString(AppResources.StringIds.info_no_osp_add_title));

                ArrayList<MonitorEntry> monitorEntries = new ArrayList<>();
                // Keeps every available monitor that has no instance yet. For example, if three
                // monitors are available and one already has an instance, two icons are shown.
                for(String monitorName : MonitorStateManager.getInstance().getAvailableMonitors()) {
                    if(MonitorStateManager.getInstance().countMonitorInstances(monitorName) == 0) {
                        MonitorEntry me = new MonitorEntry(monitorName, "", 0);
                        monitorEntries.add(me);
                    }
                }

                showNoOspsView(view, monitorEntries, getArguments().getInt("checkTime"));
                break;
            case 10:
                titleView.setText(getActivity().getResources().getString(AppResources.StringIds.info_weekly_title));
                titleView.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
                ArrayList<MonitorEntry> es = new ArrayList<>();
                // Keeps only monitors whose account summary reports active alerts; a monitor with
                // no summary counts as 0 and is left out. For example, alert counts 3 and 0 plus
                // one null summary give a single entry with count 3.
                for(Map.Entry<MonitorKey, IMonitorState> e : MonitorStateManager.getInstance().getMonitors().entrySet()) {
                    IMonitorState ms = e.getValue();
                    int count = 0;
                    IAccountSummary mse = ms.getAccountSummary();
                    if(mse != null) {
                        count = mse.getMonitorActiveAlerts();
                    }
                    if(count > 0) {
                        MonitorEntry me = new MonitorEntry(ms.getMonitorStateName(), ms.getMonitorStateAccountId(), count);
                        es.add(me);
                    }
                }
                showWeeklyAlertsView(view, es);
                break;
        }

        // Attached after the switch so that infoType is already set when a feedback click is
        // handled.
        attachLayoutListener(view);
    }

    //helper class
    private class MonitorEntry {
        /**
         * Holds a monitor name, an account id and an alert count. The missing and no-OSP paths
         * fill only the name, while the weekly-alerts path fills all three and uses the whole
         * entry as a view tag.
         */
        public MonitorEntry(String aspName, String account, int alertCount) {
            this.name = aspName;
            this.accountId = account;
            this.alertCount = alertCount;
        }
        String name;
        String accountId;
        int alertCount;
    }

    /**
     * Reports the shown set first, as a JSON array of display titles. It then builds one
     * icon-and-name view per entry inside a single horizontal LinearLayout, which is added once
     * because a HorizontalScrollView holds only one direct child.
     */
    private void showMissingOsps(View view, final ArrayList<MonitorEntry> missing,  final int checkTime) {

        JSONArray missingOsps = new JSONArray();
        for(MonitorEntry me : missing) {
            missingOsps.put(UiContext.getInstance().getResources().getTitle(me.name));
        }

        UiContext.getInstance().getListener().onMissingOspsShown(checkTime, missingOsps);

        // The message is cleared, so this screen shows only the title and the icon row.
        messageView.setText("");
        okButton.setText(getResources().getString(AppResources.StringIds.not_now));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dismissal reports the fragment's ospName argument, not any of the listed
                // monitors.
                UiContext.getInstance().getListener().onMissingOspsDismissed(ospName);
                disableOkButton();
            }
        });

        HorizontalScrollView hs = (HorizontalScrollView) view.findViewById(AppResources.Id.horizontalScrollView);
        hs.setHorizontalScrollBarEnabled(false);

        LinearLayout insideLayout = new LinearLayout(getActivity());
        insideLayout.setOrientation(LinearLayout.HORIZONTAL);

        for(MonitorEntry osp : missing) {
            View ospView = LayoutInflater.from(getActivity()).inflate(
                AppResources.Layout.info_fragment_monitor_icon_and_name_view, null);

            TextView ospNameView = (TextView) ospView.findViewById(AppResources.Id.ospName);
            ospNameView.setText(UiContext.getInstance().getResources().getTitle(osp.name));

            ImageButton logo = (ImageButton) ospView.findViewById(AppResources.Id.aspLogo);
            // This row uses the summary-colour image, while the weekly-alerts row uses getColor.
            logo.setImageResource(UiContext.getInstance().getResources().getSummaryColor(osp.name));
            // The raw monitor name is stored as the tag, so the one click listener can tell which
            // icon was tapped.
            logo.setTag(osp.name);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ospName = (String) v.getTag();
                    UiContext.getInstance().getListener().onMissingOspClicked(ospName);
                    // The local ospName taken from the tag hides the field, so the home screen
                    // opened is the tapped monitor's.
                    UiContext.getInstance().getResources().showHome(InfoFragment.this, ospName);
                }
            });

            insideLayout.addView(ospView);
        }
        hs.addView(insideLayout);
    }

    /**
     * Builds the screen for a single monitor, ospName. Its display title fills both placeholders
     * of the message format and the protect button text, and the protect button, logo and OK
     * button each report their own listener event.
     */
    private void showNewOspView(View view) {
        UiContext.getInstance().getListener().onNewOspShown(ospName);
        String ospDisplayName =  UiContext.getInstance().getResources().getTitle(ospName);
        String message = String.
            format(getActivity().getResources().getString(AppResources.StringIds.info_new_osp_add_text),
                ospDisplayName, ospDisplayName);
        messageView.setText(message);

        protectButton.setVisibility(View.VISIBLE);
        protectButton.setText(String.
            format(getResources().getString(AppResources.StringIds.protect_osp), ospDisplayName));
        protectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onNewOspProtectClicked(ospName);
                UiContext.getInstance().getResources().showHome(InfoFragment.this, ospName);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onNewOspDismissed(ospName);
                disableOkButton();
            }
        });


        // create the image
        ImageView logo = new ImageView(getContext());
        // Converting 60 dp to pixels gives the logo the same physical size at any screen density.
        final int pixel = ViewUtils.dpToPx(getContext(), 60);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(pixel, pixel);
        logo.setLayoutParams(params);
        logo.requestLayout();
        logo.setImageResource(UiContext.getInstance().getResources().getColor(ospName));
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onNewOspLogoClicked(ospName);
                UiContext.getInstance().getResources().showHome(InfoFragment.this, ospName);
            }
        });

        // show the image
        HorizontalScrollView hs = (HorizontalScrollView) view.findViewById(AppResources.Id.horizontalScrollView);
        // Here the bare logo is the scroll view's only child, unlike the other screens, which add
        // a LinearLayout.
        hs.addView(logo);
    }

    /**
     * For a weekly report with nothing to show, this only sets the texts, fonts and dismiss event,
     * and adds no icons.
     */
    private void showWeeklyOkView(View view) {
        UiContext.getInstance().getListener().onWeeklyReportShown(true);
        okButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onWeeklyReportDismissed(true);
                disableOkButton();
            }
        });
        messageView.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.LIGHT));
        messageView.setText(
            getActivity().getResources().getString(AppResources.StringIds.info_weekly_ok_text));
    }

    /**
     * Each icon's label is the events format string filled with the entry's alert count, so an
     * entry with alertCount 3 is formatted with 3. The whole MonitorEntry is the tag, so a tap can
     * open that monitor by name and account id.
     */
    private void showWeeklyAlertsView(View view, ArrayList<MonitorEntry> es) {
        UiContext.getInstance().getListener().onWeeklyReportShown(false);
        messageView.setText(getResources().getString(AppResources.StringIds.info_weekly_alert_text));
        okButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        okButton.setText(getResources().getString(AppResources.StringIds.not_now));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onWeeklyReportDismissed(false);
                disableOkButton();
            }
        });

        fixAllButton.setVisibility(View.VISIBLE);
        fixAllButton.setTypeface(TypefaceManager.getTypeface(getActivity(), TypefaceManager.FontWeight.REGULAR));
        fixAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fix-all only pops the fragment and sends no listener event.
                popFragment();
            }
        });

        HorizontalScrollView hs = (HorizontalScrollView) view.findViewById(AppResources.Id.horizontalScrollView);
        hs.setHorizontalScrollBarEnabled(false);

        LinearLayout insideLayout = new LinearLayout(getActivity());
        insideLayout.setOrientation(LinearLayout.HORIZONTAL);

        for(MonitorEntry osp : es) {
            View ospView = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.info_fragment_monitor_icon_and_name_view, null);

            TextView ospNameView = (TextView) ospView.findViewById(AppResources.Id.ospName);
            String ospAlert = String.format(getActivity().getResources().getString(AppResources.StringIds.events), osp.alertCount);
            ospNameView.setText(ospAlert);

            ImageButton logo = (ImageButton) ospView.findViewById(AppResources.Id.aspLogo);
            logo.setImageResource(UiContext.getInstance().getResources().getColor(osp.name));
            logo.setTag(osp);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MonitorEntry monitorEntry = (MonitorEntry) v.getTag();
                    // The analytics event gets the display name, while showMonitor gets the
                    // raw state name and account id.
                    UiContext.getInstance().getListener().onWeeklyAlertMonitorClicked(UiContext.getInstance().getResources().
                        getTitle(monitorEntry.name), false);

                    MonitorKey monitorKey = new MonitorKey(monitorEntry.name, monitorEntry.accountId);
                    UiContext.getInstance().getResources().
                        showMonitor(InfoFragment.this, monitorEntry.name, monitorEntry.accountId, false);
                }
            });

            insideLayout.addView(ospView);
        }
        hs.addView(insideLayout);
    }

    /**
     * Maps checkTime to the value reported by onNoOspShown: 8 gives 3, 7 gives 2, and anything
     * else, including 0 from a missing argument, gives 1.
     */
    private void showNoOspsView(View view, ArrayList<MonitorEntry> missing, int checkTime) {
        // value reported for this check time
        int infoType = 1;

        // The local infoType hides the field, so the feedback handler still sees the field's
        // value.
        if(checkTime == 8) {
            infoType = 3;
        } else if(checkTime == 7) {
            infoType = 2;
        }

        UiContext.getInstance().getListener().onNoOspShown(infoType);

        messageView.setText(getResources().getString(AppResources.StringIds.info_no_osp_add_text));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiContext.getInstance().getListener().onNoOspDismissed(ospName);
                disableOkButton();
            }
        });

        HorizontalScrollView hs = (HorizontalScrollView) view.findViewById(AppResources.Id.horizontalScrollView);
        hs.setHorizontalScrollBarEnabled(false);

        LinearLayout insideLayout = new LinearLayout(getActivity());
        insideLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Builds the same icon row as showMissingOsps, but a tap sends onNoOspClicked before
        // opening that monitor's home screen.
        for(MonitorEntry osp : missing) {
            View ospView = LayoutInflater.from(getActivity()).
                inflate(AppResources.Layout.info_fragment_monitor_icon_and_name_view, null);

            TextView ospNameView = (TextView) ospView.findViewById(AppResources.Id.ospName);
            ospNameView.setText(UiContext.getInstance().getResources().getTitle(osp.name));

            ImageButton logo = (ImageButton) ospView.findViewById(AppResources.Id.aspLogo);
            logo.setImageResource(UiContext.getInstance().getResources().getSummaryColor(osp.name));
            logo.setTag(osp.name);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String monitorName = (String) v.getTag();
                    UiContext.getInstance().getListener().onNoOspClicked(monitorName);
                    UiContext.getInstance().getResources().showHome(InfoFragment.this, monitorName);
                }
            });
            insideLayout.addView(ospView);
        }
        hs.addView(insideLayout);
    }
}
