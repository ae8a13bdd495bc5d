/*
 * A blocking dialog that asks the user to install a newer version and can't be dismissed by touch
 * or cancel. Back or close ends the host activity, so the app can't be used without updating. The
 * update button opens the app's store listing by package name from the common config, using the
 * store app's market URI, or the store web page when no activity handles that URI.
 */
package com.quataza.websecurity.logdogui.update;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.BaseDialogFragment;
import com.quataza.websecurity.logdogui.fonts.TypefaceManager;

public class InstallNewVersionDialog extends BaseDialogFragment {

    public static InstallNewVersionDialog create() {
        return new InstallNewVersionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View v = inflater.inflate(AppResources.Layout.install_new_version_dialog, container, false);

        // Header fonts
        TextView textView = (TextView) v.findViewById(AppResources.Id.install_new_version_text_title);
        textView.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.BOLD));

        textView = (TextView) v.findViewById(AppResources.Id.install_new_version_text_details);
        textView.setTypeface(TypefaceManager.getTypeface(getContext(), TypefaceManager.FontWeight.LIGHT));

        // Both calls are needed: one blocks outside touches, the other blocks cancelling with
        // back, which the key listener then handles itself.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Only a completed, non-cancelled key-up is acted on. The down event of the same
                // press is not consumed, so the host finishes once per press.
                if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)
                        && !event.isCanceled()) {
                    // back press finishes the host activity
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });

        Button btnUpdate = (Button) v.findViewById(AppResources.Id.install_version_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String app_name = QuataZaCommon.getInstance().getConfig().getAppPackageName();

                // The market scheme targets the store app on the device.
                Uri uri = Uri.parse("market://details?id=" + app_name);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + app_name)));
                }
            }
        });

        TextView textClose = (TextView) v.findViewById(AppResources.Id.install_version_close);
        textClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing finishes the host activity rather than dismissing the dialog.
                getActivity().finish();
            }
        });

        return v;
    }

}
