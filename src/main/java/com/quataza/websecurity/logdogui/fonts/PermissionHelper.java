/*
 * Checks runtime permissions and, when one is missing, shows a non-cancelable explanatory dialog
 * whose OK button dismisses it and then asks the system for the permission. requestIfMissing is
 * the entry point: it calls hasPermission, then showPermissionDialog, which takes its text from
 * getPermissionRationale and its request code from permissionRequestCode before calling
 * ActivityCompat.requestPermissions. The answer arrives later in the activity's
 * onRequestPermissionsResult with that request code, so the activity must look for 30001 to react
 * to a fine-location result.
 */
package com.quataza.websecurity.logdogui.fonts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.quataza.websecurity.logdogui.AppResources;

public class PermissionHelper {
    /**
     * Fine location maps to 30001, and every other permission gets 0. Results for those other
     * permissions therefore cannot be told apart by request code.
     */
    private static int permissionRequestCode(String permission) {
        int requestCode;
        switch(permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                requestCode = 30001;
                break;
            default:
                requestCode = 0;
                break;
        }
        return requestCode;
    }

    /**
     * True only when the permission is granted at the moment of the call.
     */
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true in every case, whether the permission was already granted or a dialog was just
     * shown. The result therefore says nothing about the grant; the real outcome arrives later
     * through the activity's permission callback.
     */
    public static boolean requestIfMissing(Activity activity, String permission) {
        if(!hasPermission(activity, permission)) {
            showPermissionDialog(activity, permission);
        }
        return true;
    }

    /**
     * Only fine location has a rationale. Any other permission yields an empty message, so its
     * dialog shows just the title and the OK button.
     */
    private static String getPermissionRationale(Context context, String permission) {
        String msg;
        switch(permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                msg = context.getResources().getString(AppResources.StringIds.permissions_request_dialog_location_details);
                break;
            default:
                msg = "";
                break;
        }
        return msg;
    }

    private static void showPermissionDialog(final Activity activity, final String permission) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated with a null parent because the dialog builder supplies the container through
        // setView.
        View alertLayout = activity.getLayoutInflater().inflate(AppResources.Layout.quataza_system_popup_layout, null);
        builder.setView(alertLayout);
        // Not cancelable, so neither back nor an outside tap closes it; OK is the only way to
        // continue.
        builder.setCancelable(false);
        // The dialog is shown before its views are filled in, and the texts are set on the already
        // visible layout. It is held in a final local so the click listener can dismiss it.
        final AlertDialog dialog = builder.show();

        TextView objTitle = alertLayout.findViewById(AppResources.Id.system_popup_title);
        TextView objText = alertLayout.findViewById(AppResources.Id.system_popup_text);
        TextView objActionTextPositive = alertLayout.findViewById(AppResources.Id.system_popup_positive_button);
        TextView objActionTextNegative = alertLayout.findViewById(AppResources.Id.system_popup_negative_button);

        objActionTextPositive.setText(activity.getResources().getString(AppResources.StringIds.ok));
        // The negative button is hidden, so the only choice leads to the system permission prompt.
        objActionTextNegative.setVisibility(View.GONE);
        objTitle.setText(activity.getResources().getString(AppResources.StringIds.permissions_request_dialog_title));
        objText.setText(getPermissionRationale(activity, permission));

        objActionTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed first so this dialog does not stay under the system prompt.
                dialog.dismiss();
                ActivityCompat.requestPermissions(activity,
                        new String[] {permission},
                        permissionRequestCode(permission));
            }
        });
    }
}
