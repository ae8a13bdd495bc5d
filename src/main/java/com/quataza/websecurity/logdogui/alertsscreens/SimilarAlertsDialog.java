/*
 * Asks the user a yes/no question about similar alerts in a dialog with a custom layout, and
 * reports the answer through a callback. The callback gets true for yes and false for no, with a
 * null exception either way.
 */
package com.quataza.websecurity.logdogui.alertsscreens;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogui.AppResources;
import com.quataza.websecurity.logdogui.AppResources.Id;
import com.quataza.websecurity.logdogui.AppResources.Layout;
import com.quataza.websecurity.logdogui.AppResources.StringIds;

public class SimilarAlertsDialog {

    public SimilarAlertsDialog() {
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap, so the callback runs only from
     * one of the two buttons.
     */
    public static void show(FragmentActivity owner, final CallbackTask.Callback<Boolean> callback) {
        //Dialog with a custom layout
        final AlertDialog.Builder adb = new AlertDialog.Builder(owner);
        LayoutInflater inflater = owner.getLayoutInflater();
        View dialogLayout = inflater.inflate(Layout.quataza_system_popup_layout, null);
        adb.setView(dialogLayout);
        adb.setCancelable(false);

        // The views are looked up on the inflated layout after show(); this works because the
        // dialog displays the same View instance that was passed to setView.
        final AlertDialog dialog = adb.show();

        TextView tvTitle = (TextView)dialogLayout.findViewById(Id.system_popup_title);
        TextView tvText = (TextView)dialogLayout.findViewById(Id.system_popup_text);
        TextView tvPositiveButton = (TextView)dialogLayout.findViewById(Id.system_popup_positive_button);
        TextView tvNegativeButton = (TextView)dialogLayout.findViewById(Id.system_popup_negative_button);

        tvPositiveButton.setText(owner.getResources().getString(AppResources.StringIds.yes));
        tvNegativeButton.setText(owner.getResources().getString(AppResources.StringIds.no));

        tvTitle.setText(owner.getResources().getString(StringIds.similar_alerts_dialog_title));
        tvText.setText(owner.getResources().getString(StringIds.similar_alerts_dialog_text));

        tvPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, so the dialog is already gone when the callback runs.
                dialog.dismiss();
                callback.run(true, null);
            }
        });

        tvNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callback.run(false, null);
            }
        });
    }
}
