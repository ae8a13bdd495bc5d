/*
 * Dialog that lets the user choose several online-account monitors at once. It lists the
 * online-accounts category in a three-column grid and marks Google, Facebook and any monitor whose
 * app is found installed as selected. The continue button stays enabled only while at least one
 * monitor is selected. On continue it logs the choice and hands the adapter's selected list to the
 * target fragment, which must implement MultiSelectionListener. Back and outside touches are
 * disabled, so continue is the only exit set up here.
 */
package com.quataza.websecurity.logdogui.monitorselection;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.AppUtils;
import com.quataza.websecurity.logdogcommon.util.Providers;
import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.UiContext;

import java.util.ArrayList;

public class MultipleMonitorSelectionDialog extends BaseDialogFragment {

    public interface MultiSelectionListener {
        void onMonitorsSelected(ArrayList<String> selectedMonitors);
    }

    private MultiSelectionListener listener;

    public static MultipleMonitorSelectionDialog newInstance() {
        return new MultipleMonitorSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result goes to the target fragment set by whoever shows this dialog. A target of
        // another type fails here rather than on continue.
        try {
            listener = (MultiSelectionListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().getClass() + " must implement IMultipleMonitorSelectionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the window's content is set, so it is done
        // before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        setCancelable(false);

        View v = inflater.inflate(AppResources.Layout.fragment_multiple_monitor_selection, null);
        final TextView continueBtn = (TextView) v.findViewById(AppResources.Id.multiple_monitor_selection_continue_button);
        final TextView notSelected = (TextView) v.findViewById(AppResources.Id.multiple_monitor_selection_not_selected);
        // Hidden at start because the selections made below leave the list non-empty.
        notSelected.setVisibility(View.GONE);

        UiContext.getInstance().getListener().onTripleReceived("accountSelection", "open", "");

        ArrayList<String> selectableMonitors = MonitorStateManager.getInstance().getAvailableMonitorsForCategory(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(AppResources.Id.multiple_monitor_select_gridview);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        final MonitorSelectionAdapter adapter = new MonitorSelectionAdapter(getContext(), selectableMonitors);
        // Google and Facebook are selected even if they are not in the listed category.
        // selectMonitor skips duplicates, so later matches are not added twice.
        adapter.selectMonitor(Providers.GOOGLE);
        adapter.selectMonitor(Providers.FACEBOOK);

        // Preselect monitors whose apps are installed on the device
        ArrayList<String> installedMonitors = AppUtils.findInstalledMonitors(selectableMonitors, UiContext.getInstance().getResources().getMonitorTypes());
        for (String monitor : installedMonitors) {
            // Installed names pass through normalizeProvider first, so the duplicate check
            // compares the normalized form.
            adapter.selectMonitor(Providers.normalizeProvider(monitor));
        }

        // Registered before the adapter is attached, because the adapter calls this listener on
        // every toggle.
        adapter.setSelectionListener(new MonitorSelectionAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // While nothing is selected, continue is dimmed to 60% and not clickable, and the
                // hint is shown.
                if (adapter.hasSelection()) {
                    continueBtn.setClickable(true);
                    continueBtn.setAlpha(1.0f);
                    notSelected.setVisibility(View.GONE);
                } else {
                    continueBtn.setClickable(false);
                    continueBtn.setAlpha(0.6f);
                    notSelected.setVisibility(View.VISIBLE);
                }
            }
        });

        recyclerView.setAdapter(adapter);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().onScreenSelection("accountSelection", "continue", adapter.getSelectedMonitors());
                // Passes the adapter's own list, not a copy.
                listener.onMonitorsSelected(adapter.getSelectedMonitors());
            }
        });

        return v;
    }

}
