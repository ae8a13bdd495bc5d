/*
 * A RelativeLayout with two titles and an arrow glyph that shows one of three scan-result states
 * and then fades itself in. init inflates the layout and caches the children, then sets the view
 * to zero opacity, except in the layout editor, where the never-scanned state is drawn instead.
 * Each show method sets texts, colors and sizes, decides whether the arrow is visible, and ends by
 * calling fadeIn with a start delay of 0 or 500 ms. The arrow and clickability are turned on only
 * in the complete not-protected state.
 */
package com.quataza.websecurity.logdogui.totalprotectionmainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

public class TotalProtectionScannerStatusView extends RelativeLayout {
    private TextView firstTitle;
    private TextView secondTitle;
    private CustomFontTextView arrow;

    public TotalProtectionScannerStatusView(Context context) {
        super(context);
        init(context, null);
    }

    public TotalProtectionScannerStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TotalProtectionScannerStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Inflates the view; outside the layout editor it starts fully transparent.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(AppResources.Layout.total_protection_scanner_status_view_layout, this);
        arrow = (CustomFontTextView) findViewById(AppResources.Id.scanner_status_first_title_arrow);
        firstTitle = (TextView) findViewById(AppResources.Id.scanner_status_first_title_text);
        secondTitle = (TextView) findViewById(AppResources.Id.scanner_status_second_title_text);

        // In the editor the alpha is never set to zero, so the sample state is visible in
        // previews.
        if (isInEditMode()) {
            showNeverScanned();
        } else {
            // Outside the editor the view stays transparent until one of the show methods calls
            // fadeIn.
            this.setAlpha(0);
        }
    }

    /**
     * Call to show when the user never scanned before.
     */
    public void showNeverScanned() {
        firstTitle.setText(getContext().getResources().getString(AppResources.StringIds.scanner_status_never_scanned_first_title));
        firstTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_never_scan_status_first_title_color));
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);

        secondTitle.setText(getContext().getResources().getString(AppResources.StringIds.scanner_status_never_scanned_second_title));
        secondTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_never_scan_status_second_title_color));
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // The never-scanned state hides the arrow but leaves clickability as it was.
        arrow.setVisibility(View.GONE);

        fadeIn(500);
    }

    /**
     * Call to show when the user is NOT protected on scan results.
     * @param numThreats Number of threats shown in the first title.
     * @param isIncomplete When true, the second title and arrow are hidden and the view fades in without delay.
     */
    public void showNotProtected(int numThreats, boolean isIncomplete) {
        // numThreats chooses the plural form and also fills the format, so counts such as 1 and 5
        // can get different wording.
        String firstTitleText = getResources().getQuantityString(AppResources.PluralsRes.scanner_status_not_protected_first_title, numThreats, numThreats);
        firstTitle.setText(firstTitleText);
        firstTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_not_protected_status_first_title_color));
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);

        if (isIncomplete) {
            arrow.setVisibility(View.GONE);
            // Only empty text is set here, so the second title keeps the color and size from the
            // previous state.
            secondTitle.setText("");
            // The view is clickable only in the complete case, together with the visible arrow.
            this.setClickable(false);
        } else {
            secondTitle.setText(getContext().getResources().getString(AppResources.StringIds.scanner_status_not_protected_second_title));
            secondTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_not_protected_status_second_title_color));
            secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            arrow.setVisibility(View.VISIBLE);
            this.setClickable(true);
        }

        fadeIn(isIncomplete ? 0 : 500);
    }

    /**
     * Call to show when the user IS protected on the scan results.
     * @param firstTime When true, the view fades in without delay.
     */
    public void setProtectedStatus(boolean firstTime) {
        this.setClickable(false);
        firstTitle.setText(getContext().getResources().getString(AppResources.StringIds.scanner_status_protected_first_title));
        firstTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_protected_status_first_title_color));
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        secondTitle.setText(getContext().getResources().getString(AppResources.StringIds.scanner_status_protected_second_title));
        secondTitle.setTextColor(getContext().getResources().getColor(AppResources.Color2.scanner_protected_status_second_title_color));
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        arrow.setVisibility(View.GONE);

        fadeIn(firstTime ? 0 : 500);
    }

    private void fadeIn(long delay) {
        // Fades alpha to 1 over 800 ms after the delay, for example finishing 1300 ms after the
        // call with a 500 ms delay.
        this.animate().setStartDelay(delay).setDuration(800).alpha(1).start();
    }
}
