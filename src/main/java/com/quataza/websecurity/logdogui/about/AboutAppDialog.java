/*
 * Shows a borderless, transparent-backed dialog listing the app version, the current session's
 * user id and an optional powered-by label, closed by tapping the close text. onCreateView
 * notifies the UI listener, inflates the layout, applies regular and bold typefaces, and fills the
 * values from the common config and the user session. onStart then sizes the dialog window to
 * nearly fill the display.
 */
package com.quataza.websecurity.logdogui.about;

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

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.session.UserSession;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.UiContext;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class AboutAppDialog extends BaseDialogFragment {

    public static AboutAppDialog newInstance() {
        return new AboutAppDialog();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is told about the screen each time the view is created, so recreating the
        // dialog reports it again.
        UiContext.getInstance().getListener().onAboutAppShown();

        // Window features must be requested before the dialog's content is attached, which
        // DialogFragment does only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // make background transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // attachToRoot is false because DialogFragment installs the returned view as the dialog
        // content itself.
        View view = inflater.inflate(AppResources.Layout.about_app_layout, container, false);

        // The label is hidden with GONE rather than INVISIBLE, so it takes no space in the layout.
        if (!QuataZaCommon.getInstance().getConfig().isPoweredByVisible()) {
            // hide powered by label
            view.findViewById(AppResources.Id.powered_by).setVisibility(View.GONE);
        }

        // Field labels get the bold face and their values the regular one.
        Typeface regularFont =  TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.REGULAR);
        Typeface boldFont = TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD);

        TextView titleText =  view.findViewById(AppResources.Id.about_app_title);
        TextView bodyText = view.findViewById(AppResources.Id.about_app_text);
        TextView versionField = view.findViewById(AppResources.Id.about_app_version_field);
        TextView versionValue = view.findViewById(AppResources.Id.about_app_version_value);
        TextView idField = view.findViewById(AppResources.Id.about_app_user_id_field);
        TextView idValue = view.findViewById(AppResources.Id.about_app_user_id_value);

        titleText.setTypeface(regularFont);
        bodyText.setTypeface(regularFont);
        versionField.setTypeface(boldFont);
        versionValue.setTypeface(regularFont);
        idField.setTypeface(boldFont);
        idValue.setTypeface(regularFont);


        String userID =  UserSession.getInstance().getUserId();

        // The id and version are read each time the view is created, so reopening the dialog shows
        // current values.
        idValue.setText(userID);

        String versionName = QuataZaCommon.getInstance().getConfig().getVersionName();
        versionValue.setText(versionName);


        TextView closeText =  view.findViewById(AppResources.Id.about_app_close_button);
        closeText.setTypeface(regularFont);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing through the fragment also removes the fragment, not just the dialog.
                AboutAppDialog.this.dismiss();
            }
        });

        return view;

    }


    @Override
    public void onStart() {
        super.onStart();

        // customize height and width of dialog
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The margins are raw pixels, not dp. For example, on a 1080x1920 display the window
        // becomes 1030x1870 pixels.
        final int yMargin = 50;
        final int xMargin = 50;
        // This runs in onStart because the dialog window exists by then, and a size set here
        // overrides the layout's own dimensions.
        getDialog().getWindow().setLayout(outMetrics.widthPixels - xMargin,
                outMetrics.heightPixels - yMargin);
    }
}
