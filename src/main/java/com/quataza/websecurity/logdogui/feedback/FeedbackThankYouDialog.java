/*
 * Shows a title-less, non-cancelable thank-you dialog after feedback is sent. Its close and
 * continue buttons both dismiss it and then call popToIndex(1, null).
 */
package com.quataza.websecurity.logdogui.feedback;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;

public class FeedbackThankYouDialog extends BaseDialogFragment {

    public static FeedbackThankYouDialog newInstance() {
        return new FeedbackThankYouDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature is requested here, before the inflated view is returned as the
        // dialog's content. The transparent background lets only the layout's own drawing show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps and back both leave it open. The close and continue buttons are therefore
        // the only ways out.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        View rootView = inflater.inflate(AppResources.Layout.feedback_thank_you_dialog, container, false);
        TextView closeButton = (TextView) rootView.findViewById(AppResources.Id.close_button);
        Button continueButton = (Button) rootView.findViewById(AppResources.Id.continue_button);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        return rootView;
    }

    /**
     * Both buttons share this method, so they behave the same: dismiss first, then pop.
     */
    private void dismissDialog() {
        dismiss();

        popToIndex(1, null);
    }
}
