/*
 * Lists scan results from ScanResultManager and shows their count in the header. Tapping a row
 * opens the alert or home screen depending on the result's status. On return from the back stack
 * it reloads the results, lets SlideItemAnimator slide out the rows that are gone, animates the
 * new count, and if nothing is left switches to AllFixedFragment. Back always opens an
 * are-you-sure dialog, and onChoice decides whether to leave for the monitor screen or stay.
 */
package com.quataza.websecurity.logdogui.scanresult;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.ViewIndexListener;
import com.quataza.websecurity.logdogui.dialogs.AreYouSureDialogFragment;
import com.quataza.websecurity.logdogui.scanresults.model.MonitorResult;
import com.quataza.websecurity.logdogui.scanresults.model.ScanResultManager;

import java.util.ArrayList;

public class ScanResultFragment extends BaseFragment implements AreYouSureDialogFragment.AreYouSureListener {

    public static ScanResultFragment newInstance() {
        Bundle args = new Bundle();
        ScanResultFragment scanFragment = new ScanResultFragment();
        scanFragment.setArguments(args);
        return scanFragment;
    }

    private View rootView;
    private View backIcon;
    private TextView backText;
    private TextView numOfRisks;
    private TextView titleText;

    private RecyclerView resultsList;
    private ScanResultAdapter resultsAdapter;
    private AreYouSureDialogFragment exitDialog;

    private boolean resultsReady;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(AppResources.Layout.total_protection_scan_result_layout, container, false);

        backIcon = rootView.findViewById(AppResources.Id.scan_result_header_back_icon);
        backText = (TextView) rootView.findViewById(AppResources.Id.scan_result_header_back_text);
        numOfRisks = (TextView) rootView.findViewById(AppResources.Id.scan_result_header_title_num_of_risks);
        titleText = (TextView) rootView.findViewById(AppResources.Id.scan_result_header_title_text);
        resultsList = (RecyclerView) rootView.findViewById(AppResources.Id.scan_result_recycler_view);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canPop();
            }
        };
        backText.setOnClickListener(listener);
        backIcon.setOnClickListener(listener);

        // The header count is set straight from the initial result list, before any animation.
        ArrayList<MonitorResult> results = ScanResultManager.getInstance().loadResults(false);
        numOfRisks.setText(Integer.toString(results.size()));

        resultsAdapter = new ScanResultAdapter(getContext(), results);
        resultsAdapter.setOnItemClickListener(new ViewIndexListener() {
            @Override
            public void onViewIndexed(View view, int index) {
                // index refers to the adapter's current items, which updateItems replaces with the
                // reloaded list when the screen returns.
                MonitorResult result = resultsAdapter.getItems().get(index);

                // ALERT and NO_RISK both open the alert screen under the "fix" action;
                // NEED_ACTIVATE opens the home screen under "protect". Any other status does
                // nothing.
                switch (result.getStatus()) {
                    case ALERT:
                    case NO_RISK:
                        UiContext.getInstance().getListener().onTripleReceived("ScanResults", "fix", result.getMonitorName());
                        UiContext.getInstance().getResources().showAlert(ScanResultFragment.this, result.getMonitorName(), result.getAccountId());
                        break;

                    case NEED_ACTIVATE:
                        UiContext.getInstance().getListener().onTripleReceived("ScanResults", "protect", result.getMonitorName());
                        UiContext.getInstance().getResources().showHome(ScanResultFragment.this, result.getMonitorName());
                        break;
                }
            }
        });

        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Add, remove and change animations run for 1500 ms each; SlideItemAnimator adds 2000 ms
        // to the remove delay, so a removed row shows its fixed look for at least 2 s before
        // sliding out over 1.5 s.
        resultsList.setItemAnimator(new SlideItemAnimator());
        resultsList.getItemAnimator().setAddDuration(1500);
        resultsList.getItemAnimator().setRemoveDuration(1500);
        resultsList.getItemAnimator().setChangeDuration(1500);
        resultsList.setAdapter(resultsAdapter);

        resultsReady = true;

        return rootView;
    }

    @Override
    public void onResumeFromBackStack() {
        super.onResumeFromBackStack();

        UiContext.getInstance().getListener().onTripleReceived("ScanResults", "open", "");

        // The reload runs 600 ms after the screen returns; updateItems lets the item animator
        // handle rows that were added or removed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MonitorResult> results = ScanResultManager.getInstance().loadResults(false);
                resultsAdapter.updateItems(results);

                // The count pulse starts 2000 ms after the reload, which is about 2600 ms after
                // the screen returns.
                animateCount(Integer.toString(resultsAdapter.getItemCount()), 2000);

                // everything fixed: show the all-fixed screen once the animations are done
                if (resultsAdapter.getItems().size() == 0) {
                    // Runs 4500 ms after the reload, about 5100 ms after the return; the isAdded
                    // and isVisible check skips the switch if the user has left in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded() && isVisible()) {
                                switchToFragment(AllFixedFragment.newInstance(), true);
                            }
                        }
                    }, 4500);
                }
            }
        }, 600);
    }

    @Override
    public void onResume() {
        super.onResume();

        UiContext.getInstance().getListener().onTripleReceived("ScanResults", "open", "");
        // Pulses the current item count after 100 ms; on first display this equals the count
        // already set in onCreateView.
        animateCount(Integer.toString(resultsAdapter.getItemCount()), 100);
    }

    @Override
    public boolean canPop() {
        UiContext.getInstance().getListener().onTripleReceived("ScanResults", "back", "");

        // Back never pops directly; it opens the confirmation dialog, and onChoice decides.
        exitDialog = AreYouSureDialogFragment.newInstance(AreYouSureDialogFragment.AreYouSureMode.BACK_FROM_RESULTS_SCREEN,
                null);
        exitDialog.setTargetFragment(this, 0);
        UiContext.getInstance().getListener().onTripleReceived("areYouSure", "open", "");
        switchToFragment(exitDialog, false);

        return true;
    }

    /**
     * After delayMs, and only if the fragment is still added and visible, swaps in the new text in
     * bold and plays a scale to 1.12x and a 12-degree rotation together. Each runs 1100 ms and
     * repeats once in reverse, so the label is back at rest after about 2200 ms, when the typeface
     * returns to normal.
     */
    private void animateCount(final String count, final long delayMs) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || !isVisible()) {
                    return;
                }

                AnimationSet set = new AnimationSet(true);

                Animation anim = new ScaleAnimation(1, 1.12f, 1, 1.12f);
                anim.setDuration(1100);
                anim.setRepeatCount(1);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatMode(Animation.REVERSE);
                set.addAnimation(anim);

                // The pivot arguments are absolute pixels, so (0, 0) rotates about the label's
                // top-left corner.
                RotateAnimation rotate = new RotateAnimation(0.f, 12.f, 0, 0);
                rotate.setRepeatCount(1);
                rotate.setRepeatMode(Animation.REVERSE);
                rotate.setDuration(1100);
                set.addAnimation(rotate);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        numOfRisks.setTypeface(numOfRisks.getTypeface(), Typeface.BOLD);
                        numOfRisks.setText(count);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        numOfRisks.setTypeface(numOfRisks.getTypeface(), Typeface.NORMAL);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                numOfRisks.startAnimation(set);
            }
        }, delayMs);
    }

    @Override
    public void onChoice(AreYouSureDialogFragment.AreYouSureListener.AreYouSureChoice positiveChoice) {
        switch (positiveChoice) {
            case CLOSE_SCREEN:
                UiContext.getInstance().getListener().onTripleReceived("areYouSure", "later", "");
                UiContext.getInstance().getResources().openMonitor(ScanResultFragment.this);
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                break;

            case STAY_ON_SCREEN:
                UiContext.getInstance().getListener().onTripleReceived("areYouSure", "gotIt", "");
                if (exitDialog != null) {
                    exitDialog.dismiss();
                }
                break;
        }
    }

}
