/*
 * Shows a rating dialog in a transparent, title-less window and logs each time its view is built.
 * The control's action and the close button both end the same way: the listener's onFinished, then
 * dismiss. The close button also logs a close event first. When arguments were supplied, the title
 * is formatted with the upper-cased "osp_name" value. The more-info link logs "osp_names_array"
 * and "training_type" from the same arguments and opens a web page. Tapping the background layout
 * hides the soft keyboard unless the control's text field has focus.
 */
package com.quataza.ui.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quataza.analytics.Analytics;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.views.ChangesListener;
import com.quataza.websecurity.logdogui.views.RateOrFeedbackControl;

/**
 * Training-period rating prompt; the caller sets listener (setListener) before the close button or
 * an action fires.
 */
public class RateOrFeedbackDialog extends BaseDialogFragment {

    /**
     * Set to false by newInstance whenever arguments are passed. onCreateView reads it to decide
     * whether to replace the layout's title text.
     */
    boolean startedFresh = true;
    /**
     * The shared finish callback. Both the control's onAction and the close button call it before
     * dismiss.
     */
    private OnFinishedListener listener;
    /**
     * Filled from the "osp_name" argument only on the non-fresh path. It stays null when the
     * dialog started fresh.
     */
    String ospName;

    public static RateOrFeedbackDialog newInstance(Bundle args) {
        RateOrFeedbackDialog dialog = new RateOrFeedbackDialog();
        // Any non-null args marks the dialog as launched for a named service; with null args the
        // title keeps its layout text, and the dialog gets empty arguments.
        dialog.setArguments(args == null ? new Bundle() : args);
        if (args != null) {
            dialog.startedFresh = false;
        }
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Analytics.getInstance().onRateDialogShown();
        // Requested before the view is returned, because window features must be requested before
        // content is set. The transparent background lets the layout's own shape show through.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = inflater.inflate(R.layout.rate_or_feedback_dialog, container, false);

        ImageView closeButton = (ImageView) contentView.findViewById(R.id.rate_close_button);
        TextView titleText = (TextView) contentView.findViewById(R.id.training_title_with_osp);
        RateOrFeedbackControl rateOrFeedbackControl = (RateOrFeedbackControl) contentView.findViewById(R.id.rate_or_feedback_control);
        // Rating changes are ignored. Only a completed action ends the dialog, with the same
        // finish steps as the close button but without the close analytics event.
        rateOrFeedbackControl.setChangesListener(new ChangesListener() {
            @Override
            public void onRatingChanged(float rating) {
                //no-op
            }

            @Override
            public void onAction(Action action) {
                listener.onFinished();
                dismiss();
            }
        });
        RelativeLayout rl = (RelativeLayout) contentView.findViewById(R.id.rate_send_feedback_or_continue_relative);
        // Example: arguments with "osp_name" set to "mail" put "MAIL" into the
        // training_period_first_title format string.
        if (!startedFresh) {
            ospName = getArguments().getString("osp_name");
            titleText.setText(String.format(getString(R.string.training_period_first_title), ospName.toUpperCase()));
        }

        TextView moreInfoTxt = (TextView) contentView.findViewById(R.id.training_more_info);
        moreInfoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list and the type are read from the arguments on every tap, so they need to
                // be in the Bundle given to newInstance.
                Analytics.getInstance().onListSelected(RateOrFeedbackDialog.this.getArguments().getStringArrayList("osp_names_array"),
                        RateOrFeedbackDialog.this.getArguments().getInt("training_type"), "pressed_more_info");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/learning-mode/"));
                RateOrFeedbackDialog.this.startActivity(browserIntent);
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().onRateDialogClosed();
                listener.onFinished();
                dismiss();
            }
        });

        // Background taps hide the keyboard. While the feedback text field holds focus, the
        // keyboard is left up.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rateOrFeedbackControl.getIsEditTextInFocus()) {
                    InputMethodManager imm = (InputMethodManager) RateOrFeedbackDialog.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        return contentView;
    }

    /**
     * Replaces any earlier listener. Whichever listener is set when a finish event fires is the
     * one called.
     */
    public void setListener(OnFinishedListener listener) {
        this.listener = listener;
    }

    public interface OnFinishedListener {
        void onFinished();
    }
}
