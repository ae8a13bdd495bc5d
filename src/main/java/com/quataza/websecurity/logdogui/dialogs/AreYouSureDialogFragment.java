/*
 * Shows a modal confirmation dialog in one of two modes. Each mode fills the same layout with its
 * own title, texts, button labels, colors and icon glyph. newInstance stores the mode's ordinal
 * and an optional monitor name in the arguments. onCreate binds the target fragment as the
 * listener, and onCreateView rebuilds the mode from the ordinal and wires both buttons to that
 * listener. The caller has to set a target fragment that implements AreYouSureListener, and
 * because the dialog cannot be cancelled, what happens after a choice is left to that listener.
 */
package com.quataza.websecurity.logdogui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.views.CustomFontTextView;

public class AreYouSureDialogFragment extends BaseDialogFragment {
    private AreYouSureMode mode;
    private AreYouSureListener listener;
    /**
     * Null when newInstance received a null or empty name, because the key is then never written.
     */
    private String monitorName;

    public static AreYouSureDialogFragment newInstance(AreYouSureMode areYouSureMode, String monitorName) {
        AreYouSureDialogFragment fragment = new AreYouSureDialogFragment();
        Bundle args = new Bundle();
        // Empty names are left out, so the later getString returns null rather than an empty
        // string.
        if (!TextUtils.isEmpty(monitorName)) {
            args.putString("monitorName", monitorName);
        }
        // The mode is saved by position, so reordering the enum constants would restore saved
        // dialogs in a different mode.
        args.putInt("dialogFragmentMode", areYouSureMode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The caller's target fragment becomes the listener; a target of the wrong type is
            // rethrown with a message that names its class.
            this.listener = (AreYouSureListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getTargetFragment().getClass() + " must implement IAreYouSureDialogFragmentListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog's content view is added, which
        // DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(false);
        // Both the dialog and the fragment are made non-cancelable, so neither the back key nor a
        // tap outside dismisses it.
        getDialog().setCancelable(false);
        setCancelable(false);
        View v = inflater.inflate(AppResources.layout.are_you_sure_dialog_layout, container, false);

        int popupMode = getArguments().getInt("dialogFragmentMode");
        // Reverses the ordinal saved by newInstance; for example, 1 gives
        // BACK_FROM_RESULTS_SCREEN.
        mode = AreYouSureMode.values()[popupMode];
        monitorName = getArguments().getString("monitorName");

        View topBackgroundLayout = v.findViewById(AppResources.id.are_you_sure_popup_top_background_layout);
        CustomFontTextView icon = (CustomFontTextView) v.findViewById(AppResources.id.are_you_sure_popup_icon);
        TextView title = (TextView) v.findViewById(AppResources.id.are_you_sure_popup_title);
        TextView firstText = (TextView) v.findViewById(AppResources.id.are_you_sure_popup_first_text);
        TextView secondText = (TextView) v.findViewById(AppResources.id.are_you_sure_popup_second_text);
        TextView positiveButton = (TextView) v.findViewById(AppResources.id.are_you_sure_popup_positive_button);
        TextView negativeButton = (TextView) v.findViewById(AppResources.id.are_you_sure_popup_negative_button);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button means stay and the negative one means close; neither click
                // dismisses the dialog here.
                listener.onChoice(AreYouSureListener.AreYouSureChoice.STAY_ON_SCREEN);
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(AreYouSureListener.AreYouSureChoice.CLOSE_SCREEN);
            }
        });

        // There is no default branch, so a mode not listed here would keep the layout's own texts
        // and colors.
        switch (mode) {
            case CONFIDENCE_BUILDER:
                title.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_confidence_title));
                firstText.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_confidence_first_text));
                // Only this mode uses the monitor name, passing it to getSubtitle for the second
                // line, and the name may be null.
                secondText.setText(UiContext.getInstance().getResources().getSubtitle(monitorName));
                negativeButton.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_confidence_negative_button_text));
                positiveButton.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_confidence_positive_button_text));

                topBackgroundLayout.setBackgroundColor(getContext().getResources().getColor(AppResources.color.are_you_sure_popup_confidence_background_color));
                positiveButton.setTextColor(getContext().getResources().getColor(AppResources.color.are_you_sure_popup_confidence_positive_button_color));
                negativeButton.setTextColor(getContext().getResources().getColor(AppResources.color.are_you_sure_popup_confidence_negative_button_color));

                // The icon is a single private-use character that the custom font view draws as a
                // glyph.
                icon.setText("\uE941");
                break;
            case BACK_FROM_RESULTS_SCREEN:
                title.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_result_screen_title));
                firstText.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_result_screen_first_text));
                secondText.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_result_screen_second_text));
                negativeButton.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_result_negative_button_text));
                positiveButton.setText(getContext().getResources().getString(AppResources.string.are_you_sure_popup_result_positive_button_text));

                topBackgroundLayout.setBackgroundColor(getContext().getResources().getColor(AppResources.color.are_you_sure_popup_result_screen_background_color));
                positiveButton.setTextColor(getContext().getResources().getColor(AppResources.color.are_you_sure_popup_result_screen_positive_button_color));
                negativeButton.setTextColor(getContext().getResources().getColor(AppResources.color.are_you_sure_popup_result_screen_negative_button_color));

                icon.setText("\uE93F");
                break;
        }

        return v;
    }

    public enum AreYouSureMode {
        CONFIDENCE_BUILDER,
        BACK_FROM_RESULTS_SCREEN
    }

    public interface AreYouSureListener {

        /**
         * The two values the buttons report to the listener.
         */
        public enum AreYouSureChoice {
            CLOSE_SCREEN,
            STAY_ON_SCREEN
        }

        void onChoice(AreYouSureChoice choice);
    }
}
