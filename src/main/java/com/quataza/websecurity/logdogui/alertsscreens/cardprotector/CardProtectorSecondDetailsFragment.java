/*
 * Shows the second details screen for an exposed-credit-card alert: a header, a "more information"
 * link that opens a web page, and a back arrow. The monitor key and alert id come from the
 * arguments set by newInstance. The header uses the alert's screen-1 header when the alert is
 * still in the account summary, and a string resource otherwise. Back logs an event and pops this
 * fragment.
 */
package com.quataza.websecurity.logdogui.alertsscreens.cardprotector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.logging2.LogHelper;
import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.CardProtectorAlertData;
import com.quataza.websecurity.logdogui.AppResources.Id;
import com.quataza.websecurity.logdogui.AppResources.Layout;
import com.quataza.websecurity.logdogui.AppResources.StringIds;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class CardProtectorSecondDetailsFragment extends BaseFragment {
    private static String accountIdArg = "account_id_arg";
    private static String alertIdArg = "alert_id_arg";

    private MonitorKey accountId;
    private IMonitorState monitorState;

    private TextView moreInfoText;


    public CardProtectorSecondDetailsFragment() {
    }

    /**
     * Only the key and id are stored, so the alert is looked up again when the view is created.
     */
    public static CardProtectorSecondDetailsFragment newInstance(MonitorKey monitorKey, String alertId) {
        CardProtectorSecondDetailsFragment fragment = new CardProtectorSecondDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(accountIdArg, monitorKey);
        args.putString(alertIdArg, alertId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Layout.card_guard_second_alert_details_screen, container, false);

        moreInfoText = (TextView)view.findViewById(Id.cg_more_information);
        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page opens in whatever app handles ACTION_VIEW; any exception, such as no
                // app being able to handle it, is logged instead of ending the screen.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/blog/creditcardwasbreached-2/?utm_source=App&utm_medium=CPAlertMoreInfo&utm_campaign=CPAlertMoreInfo"));
                    startActivity(i);
                } catch (Exception e) {
                    LogHelper.logException(e);
                }
            }
        });

        TextView header = (TextView)view.findViewById(Id.header_title);
        accountId = (MonitorKey)getArguments().getSerializable(accountIdArg);

        String alertId = getArguments().getString(alertIdArg);
        // Kept in a field because canPop needs the state's name for tracking.
        monitorState =  MonitorStateManager.getInstance().getMonitorState(accountId);
        CardProtectorAlertData alert = (CardProtectorAlertData)monitorState.getAccountSummary().getAlert(alertId);

        final String screenName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(screenName, "credit_card_exposed", true, "alert", "card_protector_second_details", "open", false);

        // When the summary no longer holds this alert id, the fixed header string resource is used
        // instead.
        if (alert != null) {
            header.setText(alert.mScreen1Header);
        } else {
            header.setText(getActivity().getResources().getString(StringIds.card_guard_alert_second_screen_header));
        }

        view.findViewById(Id.header_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean canPop() {
        // Unlike the first screen, back here pops the fragment stack, returning to the fragment
        // below, and reports true as handled.
        String screenName = UiContext.getInstance().getResources().getTitle(monitorState.getMonitorStateName());
        UiContext.getInstance().getListener().trackEvent(screenName, "credit_card_exposed", true, "alert", "card_protector_second_details", "back", false);
        popFragment();
        return true;
    }
}
