/*
 * Onboarding screen where the user picks one monitor to set up, or skips. Available monitors fill
 * a grid. A pick logs selection events, including the current monitor count and subscription
 * details, then starts the first-screen activity asking it to open that monitor's login fragment.
 * The skip button and back navigation both log a cancel and open the first screen without a
 * monitor. In every path this activity is finished after the new one starts.
 */
package com.quataza.websecurity.logdogui.monitorselection;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;
import com.quataza.websecurity.logdogui.views.adapters.MonitorGridAdapter;

public class MonitorSelectionFragment extends BaseFragment {

    public static MonitorSelectionFragment newInstance() {
        return new MonitorSelectionFragment();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, hence the lint suppression; the root's layout params from XML
        // are not applied.
        View v = inflater.inflate(AppResources.Layout.fragment_monitor_selection, null);
        // Logs that the screen opened, before any interaction.
        UiContext.getInstance().getListener().onMonitorSelectionEvent("open", "");

        TextView monitorSelectScreenDescription = (TextView) v.findViewById(AppResources.Id.monitor_select_screen_description);
        monitorSelectScreenDescription.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.LIGHT));

        Button notNowBtn = (Button) v.findViewById(AppResources.Id.not_now_btn_osp_select);
        notNowBtn.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR));

        GridView gridView = (GridView) v.findViewById(AppResources.Id.monitor_select_gridview);
        // The adapter is built once from the monitors available when the view is created.
        MonitorGridAdapter adapter = new MonitorGridAdapter(getContext(), MonitorStateManager.getInstance().getAvailableMonitors());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter's items are cast to String monitor names.
                String provider = (String) parent.getItemAtPosition(position);
                UiContext.getInstance().getListener().onMonitorSelectionEvent("continue", provider);
                // The program type is optional, so null is reported as an empty string. The monitor
                // count is read before the new monitor is added.
                UiContext.getInstance().getListener().onMonitorSelected(provider,
                        "on_boarding_monitor_selection",
                        MonitorStateManager.getInstance().countMonitors(),
                        UiContext.getInstance().getStorage().getProgramType() != null ? UiContext.getInstance().getStorage().getProgramType().name() : "",
                        UiContext.getInstance().getStorage().isSubscriptionActive(),
                        UserSession.getInstance().getUserId());
                // Events are logged before leaving, so they are recorded before this activity
                // finishes.
                openMainWithMonitor(provider);
            }
        });

        v.findViewById(AppResources.Id.not_now_btn_osp_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onMonitorSelectionEvent("cancel", "");
                closeToMainActivity();
            }
        });

        return v;
    }

    /**
     * Back navigation is treated like the skip button: it logs a cancel and leaves for the first
     * screen.
     */
    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onMonitorSelectionEvent("cancel", "");
        closeToMainActivity();
        return true;
    }

    /**
     * The start_login_fragment extra carries the chosen monitor. The onboarding flag is set to
     * false.
     */
    private void openMainWithMonitor(String monitor) {
        Intent intent = new Intent(getActivity(), UiContext.getInstance().getResources().getFirstScreenClass());
        intent.putExtra("start_login_fragment", monitor);
        intent.putExtra("is_started_main_activity_from_onboarding_activity", false);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Same as openMainWithMonitor but without the monitor extra.
     */
    private void closeToMainActivity() {
        Intent intent = new Intent(getActivity(), UiContext.getInstance().getResources().getFirstScreenClass());
        intent.putExtra("is_started_main_activity_from_onboarding_activity", false);
        startActivity(intent);
        getActivity().finish();
    }

}
