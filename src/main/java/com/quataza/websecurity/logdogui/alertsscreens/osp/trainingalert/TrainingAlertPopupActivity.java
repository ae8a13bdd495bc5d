/*
 * Shows a dimmed popup about an alert, with a title and four detail lines taken from the launching
 * intent's extras. The "fix now" button starts the app's first screen and passes all of the extras
 * on, under a key chosen by isTrainingAlert, then closes the popup. The "not now" button only
 * closes it. The popup's opening and both buttons are tracked under popup_screen, using the
 * service title and the alert_type extra. onStart shrinks the window so the popup is smaller than
 * the display.
 */
package com.quataza.websecurity.logdogui.alertsscreens.osp.trainingalert;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.MonitorKey;
import com.quataza.websecurity.logdogmonitorstate.IMonitorState;
import com.quataza.websecurity.logdogmonitorstate.MonitorStateManager;
import com.quataza.websecurity.logdogmonitorstate.accountdata.IAccountSummary;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseActivity;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class TrainingAlertPopupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The 0.75 dim amount only takes effect together with the FLAG_DIM_BEHIND flag added on
        // the next line.
        getWindow().getAttributes().dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(AppResources.Layout.training_alert_popup_layout);

        final TextView titleTextView = findViewById(AppResources.Id.training_alert_title);
        final TextView firstDetailsTextView = findViewById(AppResources.Id.training_alert_first_details_text);
        final TextView secondDetailsTextView = findViewById(AppResources.Id.training_alert_second_details_text);
        final TextView thirdDetailsTextView = findViewById(AppResources.Id.training_alert_3_details_text);
        final TextView fourthDetailsTextView = findViewById(AppResources.Id.training_alert_4_details_text);
        final TextView notNowButton = findViewById(AppResources.Id.training_alert_not_now);
        final TextView fixNowButton = findViewById(AppResources.Id.training_alert_fix_now);

        // The "regular" typeface is the LIGHT weight; only the title and the fix-now button get
        // BOLD.
        Typeface regularTypeface = TypefaceManager.getTypeface(getApplicationContext(), TypefaceManager.FontWeight.LIGHT);
        Typeface boldTypeface = TypefaceManager.getTypeface(
                getApplication().getApplicationContext(),
                TypefaceManager.FontWeight.BOLD
        );

        titleTextView.setTypeface(boldTypeface);
        firstDetailsTextView.setTypeface(regularTypeface);
        secondDetailsTextView.setTypeface(regularTypeface);
        thirdDetailsTextView.setTypeface(regularTypeface);
        fourthDetailsTextView.setTypeface(regularTypeface);
        notNowButton.setTypeface(regularTypeface);
        fixNowButton.setTypeface(
                TypefaceManager.getTypeface(
                        getApplicationContext(),
                        TypefaceManager.FontWeight.BOLD
                )
        );

        // Each detail line comes from its own extra; a missing extra gives null.
        firstDetailsTextView.setText(
                getIntent().getStringExtra("pop_up_details_1_text")
        );
        secondDetailsTextView.setText(
                getIntent().getStringExtra("pop_up_details_2_text")
        );
        thirdDetailsTextView.setText(
                getIntent().getStringExtra("pop_up_details_3_text")
        );
        fourthDetailsTextView.setText(
                getIntent().getStringExtra("pop_up_details_4_text")
        );


        // The "service" extra holds a monitor name, which is turned into a display title for
        // tracking.
        final String serviceName = UiContext.getInstance().getResources().getTitle(
                getIntent().getStringExtra("service")
        );
        UiContext.getInstance().getListener().trackEvent(
                serviceName,
                getIntent().getStringExtra("alert_type"),
                true,
                "alert",
                "popup_screen",
                "open",
                false
        );

        fixNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                UiContext.getInstance().getListener().trackEvent(
                        serviceName,
                        getIntent().getStringExtra("alert_type"),
                        true,
                        "alert",
                        "popup_screen",
                        "fix_now",
                        false
                );

                // open the main screen, passing the alert's extras on
                Intent intent = new Intent(
                        getApplicationContext(),
                        UiContext.getInstance().getResources().getFirstScreenClass()
                );
                // The extras are forwarded under "start_training_alert" when the alert is found in
                // the account summary, and under "start_osp_details" otherwise.
                if (isTrainingAlert()) {
                    intent.putExtra("start_training_alert", getIntent().getExtras());
                } else {
                    intent.putExtra("start_osp_details", getIntent().getExtras());
                }
                // With CLEAR_TOP and SINGLE_TOP, an existing first screen in the task is brought
                // forward, with the activities above it cleared, and it receives the new intent
                // instead of being recreated.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                );

                startActivity(intent);
                // Closing the popup after the launch keeps it from staying in the back stack above
                // the first screen.
                finish();
            }
        });

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiContext.getInstance().getListener().trackEvent(
                        serviceName,
                        getIntent().getStringExtra("alert_type"),
                        true,
                        "alert",
                        "popup_screen",
                        "not_now",
                        false
                );
                finish();
            }
        });
    }

    /**
     * Builds a MonitorKey from the service and account_id extras, then reports whether that
     * account's summary contains the alert_id. A monitor state must exist for the key, because
     * getAccountSummary is called on it without a check.
     */
    private boolean isTrainingAlert() {
        String serviceName = getIntent().getStringExtra("service");
        String alertId = getIntent().getStringExtra("alert_id");
        String accountId = getIntent().getStringExtra("account_id");
        MonitorKey key = new MonitorKey(serviceName, accountId);
        IMonitorState state = MonitorStateManager.getInstance().getMonitorState(key);
        IAccountSummary data = state.getAccountSummary();
        return data != null && data.getAlert(alertId) != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Leaves a margin in raw pixels: 25 on each side horizontally and 50 on each side
        // vertically. For example, a 1080×1920 display gives a 1030×1820 window. The layout is set
        // in onStart, so it is applied again each time the popup becomes visible.
        getWindow().setLayout(dm.widthPixels -(2*25),dm.heightPixels-(2*50));
    }
}
