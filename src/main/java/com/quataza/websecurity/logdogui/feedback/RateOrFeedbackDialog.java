/*
 * Hosts a RateOrFeedbackControl in a title-less dialog and relays its events to an optional
 * ChangesListener set through setListener. A rating change swaps the header image between happy
 * and not-happy art. Any control action is forwarded and then closes the dialog. The close button
 * and the back key both report Action.CLOSE; only the close button also notifies the UiContext
 * listener and dismisses.
 */
package com.quataza.websecurity.logdogui.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.views.ChangesListener;
import com.quataza.websecurity.logdogui.views.ChangesListener.Action;
import com.quataza.websecurity.logdogui.views.RateOrFeedbackControl;

public class RateOrFeedbackDialog extends BaseDialogFragment {
    /**
     * Every use is null-checked, so the dialog works without one. It only receives events that
     * happen after it is set.
     */
    private ChangesListener listener;

    public RateOrFeedbackDialog() {
        super();
    }

    public static RateOrFeedbackDialog newInstance() {
        return new RateOrFeedbackDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on each view creation, so a recreated view reports the dialog as shown again.
        UiContext.getInstance().getListener().onRateDialogShown();

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View rootView = inflater.inflate(AppResources.Layout.rate_or_feedback_dialog_general, container, false);

        final ImageView closeButton = (ImageView) rootView.findViewById(AppResources.Id.rate_close_button);
        final RateOrFeedbackControl rateOrFeedbackControl = (RateOrFeedbackControl) rootView.findViewById(AppResources.Id.rate_or_feedback_control);
        final ImageView imageView = (ImageView) rootView.findViewById(AppResources.Id.rate_popup_title_image);
        rateOrFeedbackControl.setChangesListener(new ChangesListener() {
            @Override
            public void onRatingChanged(float rating) {
                if (listener != null) listener.onRatingChanged(rating);

                // Only ratings strictly above 4 count as happy. For example, 5 shows the happy
                // image, while 4 or 4.5 shows the not-happy one.
                if (rating > 4) {
                        imageView.setImageResource(AppResources.Drawable.rate_popup_happy);
                } else {
                    imageView.setImageResource(AppResources.Drawable.rate_popup_not_happy);
                }
            }

            @Override
            public void onAction(Action action) {
                if (listener != null) listener.onAction(action);

                // Dismisses after every control action, whichever action it is, once the listener
                // has seen it.
                dismiss();
            }
        });

        final RelativeLayout continueLayout = (RelativeLayout) rootView.findViewById(AppResources.Id.rate_send_feedback_or_continue_relative);
        // The close button reports CLOSE to the optional listener, then tells the UiContext
        // listener the dialog closed, then dismisses.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAction(Action.CLOSE);
                }
                UiContext.getInstance().getListener().onRateDialogClosed();
                dismiss();
            }
        });


        continueLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the surrounding area hides the soft keyboard, but only when the control
                // reports that its text field is not focused.
                if (!rateOrFeedbackControl.getIsEditTextInFocus()) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The dialog exists by onResume, so the key listener is attached there. It reports CLOSE
        // only when the back key is released, not when it is pressed. It returns false, so default
        // back handling still runs. Unlike the close button, it does not notify the UiContext
        // listener.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onAction(Action.CLOSE);
                    }
                }

                return false;
            }
        });
    }

    public void setListener(ChangesListener listener) {
        this.listener = listener;
    }
}
