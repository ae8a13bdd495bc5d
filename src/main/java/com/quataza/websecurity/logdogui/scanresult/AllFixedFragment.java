/*
 * Shows the all-risks-fixed screen: a scanner view with one segment per monitor category, each
 * drawn in the protected color around a check mark in the center. The OK button goes through
 * canPop, which reports the event and opens the monitor screen instead of popping, so back and OK
 * lead to the same place.
 */
package com.quataza.websecurity.logdogui.scanresult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quataza.websecurity.logdogmonitorstate.AvailableMonitor;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.totalprotectionscanner.ScanSegment;
import com.quataza.websecurity.logdogui.totalprotectionscanner.TotalProtectionScannerView;

import java.util.ArrayList;

public class AllFixedFragment extends BaseFragment {

    /**
     * The fragment takes no arguments; the Bundle is left empty.
     */
    public static AllFixedFragment newInstance() {
        Bundle args = new Bundle();
        AllFixedFragment allFixedFragment = new AllFixedFragment();
        allFixedFragment.setArguments(args);
        return allFixedFragment;
    }

    private View rootView;
    private TotalProtectionScannerView scanner;
    private TextView title;
    private TextView details;
    private TextView submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(AppResources.Layout.total_protection_scan_result_all_fixed_layout, container, false);

        scanner = (TotalProtectionScannerView) rootView.findViewById(AppResources.Id.scan_result_all_fixed_scanner);
        title = (TextView) rootView.findViewById(AppResources.Id.scan_result_all_fixed_title);
        details = (TextView) rootView.findViewById(AppResources.Id.scan_result_all_fixed_details);
        submitButton = (TextView) rootView.findViewById(AppResources.Id.scan_result_all_fixed_submit_button);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        });

        // All three categories use the same protected color resource, so every segment looks
        // fixed.
        int accountsColor = getContext().getResources().getColor(AppResources.Color2.scanner_layer_protected_color);
        int deviceColor = getContext().getResources().getColor(AppResources.Color2.scanner_layer_protected_color);
        int dataColor = getContext().getResources().getColor(AppResources.Color2.scanner_layer_protected_color);
        ArrayList<ScanSegment> segments = new ArrayList<>();
        // Segments are added in this order: online accounts, device, exposed info.
        segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.ONLINE_ACCOUNTS, "\uE935", accountsColor, accountsColor));
        segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.DEVICE, "\uE933", deviceColor, deviceColor));
        segments.add(new ScanSegment(AvailableMonitor.MonitorCategory.EXPOSED_INFO, "\uE937", dataColor, dataColor));
        scanner.setCenterText("✓", 0.8f);
        scanner.setCenterTextStartColor(deviceColor);
        scanner.setAdapter(segments);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        UiContext.getInstance().getListener().onTripleReceived("awesomeAllRisksFixed", "open", "");
        // Forces the scanner to redraw on every resume.
        scanner.invalidate();
    }

    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onTripleReceived("awesomeAllRisksFixed", "ok", "");
        UiContext.getInstance().getResources().openMonitor(AllFixedFragment.this);
        return true;
    }
}
