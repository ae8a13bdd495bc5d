/*
 * Shows a screen telling the user how many whole days remain before scans become available again.
 * It has one button that records a "continue" event and hands off to showSummary, and a text
 * button that closes the screen. newInstance stores the availability timestamp from
 * ScanEligibility in the fragment arguments, so onCreateView and daysUntilScansAvailable must run
 * on an instance built by newInstance. Every close goes through canPop, which records "close"
 * before popping.
 */
package com.quataza.websecurity.logdogui.detective;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.scan.ScanEligibility;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;

public class BlockDetectiveFragment extends BaseFragment {
    /**
     * Bundle key shared by newInstance, which writes the timestamp, and daysUntilScansAvailable,
     * which reads it back.
     */
    private static String futureScansAfterArg = "detective_future_scans_available_after_arg";

    private View rootView;

    public static BlockDetectiveFragment newInstance(ScanEligibility eligibility) {
        BlockDetectiveFragment fragment = new BlockDetectiveFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(futureScansAfterArg, eligibility.getFutureScansAvailableAfter());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.layout.frag_block_detective_screen, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(AppResources.id.detective_scan_text);
        Button upgradeButton = (Button) rootView.findViewById(AppResources.id.upgrade_button);
        TextView noThanksButton = (TextView) rootView.findViewById(AppResources.id.no_thanks_button);

        // The same day count picks the plural form and fills the number into the string.
        int days = daysUntilScansAvailable();
        String title = getResources().getQuantityString(AppResources.plurals.block_detective_first_title, days, days);
        titleTextView.setText(title);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackBlockDetectiveEvent("continue");
                UiContext.getInstance().getResources().showSummary(BlockDetectiveFragment.this, "", "");
            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through canPop so the "close" event is recorded the same way as for
                // any other pop.
                canPop();
            }
        });

        UiContext.getInstance().getListener().trackBlockDetectiveEvent("open");
        return rootView;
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
        UiContext.getInstance().getListener().trackBlockDetectiveEvent("close");
        popFragment();
        return true;
    }

    private int daysUntilScansAvailable() {
        long currentMillis = System.currentTimeMillis();
        long futureMillis = getArguments().getLong(futureScansAfterArg);
        // Integer division truncates toward zero: 1.9 days left gives 1, and a timestamp already
        // in the past gives zero or a negative number.
        int days = (int) ((futureMillis - currentMillis) / DateUtils.DAY_IN_MILLIS);
        // Negative counts are clamped, so the title never shows fewer than zero days.
        return days <= 0 ? 0 : days;
    }
}
