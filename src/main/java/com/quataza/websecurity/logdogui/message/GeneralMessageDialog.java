/*
 * Shows a title and message passed in as fragment arguments, in an untitled dialog with a
 * transparent window background. Each time the view is created, the UI listener is told that a
 * general message was shown. The close text dismisses the dialog, and onStart sizes the window to
 * the screen minus fixed pixel margins.
 */
package com.quataza.websecurity.logdogui.message;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class GeneralMessageDialog extends BaseDialogFragment {

    /**
     * Title and text travel in the arguments bundle, so they are restored with the fragment after
     * recreation.
     */
    public static GeneralMessageDialog newInstance(String title, String message) {
        GeneralMessageDialog dialog = new GeneralMessageDialog();

        Bundle bundle = new Bundle();
        bundle.putString("title_arg", title);
        bundle.putString("text_arg", message);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so a recreated dialog reports again.
        UiContext.getInstance().getListener().onGeneralMessageShown();

        // The title feature must be removed before the dialog gets its content, which is why this
        // comes before the layout is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the inflated layout's own background and shape show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(AppResources.Layout.general_message_layout, container, false);

        Typeface regularFont = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR);
        Typeface boldFont = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD);

        TextView messageTitle = (TextView) v.findViewById(AppResources.Id.general_message_title);
        TextView messageText = (TextView) v.findViewById(AppResources.Id.general_message_text);

        messageTitle.setTypeface(regularFont);
        messageTitle.setText(getArguments().getString("title_arg"));

        messageText.setTypeface(regularFont);
        messageText.setText(getArguments().getString("text_arg"));

        TextView closeBtn = (TextView) v.findViewById(AppResources.Id.general_message_close_button);
        closeBtn.setTypeface(regularFont);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sized here rather than in onCreateView because the dialog window is shown by
        // super.onStart.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int widthOffset = 50;
        int heightOffset = 50;

        // The margins are raw pixels, not dp. On a 1080x1920 screen the dialog becomes 1030x1870.
        getDialog().getWindow().setLayout(metrics.widthPixels - widthOffset, metrics.heightPixels - heightOffset);
    }
}
