/*
 * Turns a push data map into a single notification and chooses what tapping it opens. Deep-link
 * JSON becomes extras on an intent for the main screen. Otherwise a plain link becomes a VIEW
 * intent, but only for the listed hosts or the acme scheme. With neither, or on a parse failure,
 * the tap opens the main screen with no extras.
 */
package com.quataza.notifications.pushnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.quataza.App;
import com.quataza.analytics.Analytics;
import com.quataza.ui.deeplinks.DeeplinkActivity;
import com.quataza.ui.mainscreen.MainActivity;
import com.quataza.websecurity.R;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;
import com.quataza.websecurity.logdogui.notifications.AlertNotifications;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelPushNotifier {

    /**
     * This fixed id serves as both the pending-intent request code and the notification id. Each
     * push therefore replaces the notification and the pending intent from the one before.
     */
    private static final int MIX_PANEL_NOTIFICATION_ID = "MIX_PANEL_NOTIFICATION".hashCode();

    public void showNotification(Context context, Map<String,String> data) {
        buildNotification(context, data);
    }

    private void buildNotification(Context context, Map<String,String> data) {

        Intent intent = null;

        // Title and message fall back to fixed defaults when their keys are missing from the data.
        String message="All is good";
        if (data.containsKey("mp_message"))
            message = data.get("mp_message");

        String title="Acme";
        if (data.containsKey("mp_title"))
            title = data.get("mp_title");

        // Deep-link data is checked first, so when a push carries both keys the link key is
        // ignored.
        if (data.containsKey("deep_link_data")) {
            intent = new Intent(context, MainActivity.class);
            String vals = data.get("deep_link_data");

            try {
                // If the JSON does not parse, the intent stays a bare main-screen intent and the
                // push is still shown.
                JSONObject deepLinkJson = new JSONObject(vals);

                // Only the first matching screen value adds extras. An absent or unknown value
                // leaves the main-screen intent with no extras.
                if (TextUtils.equals(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.openScreenKey), DeeplinkActivity.addMonitorScreen)) {
                    // The login screen is requested only when a monitor name is present and not
                    // empty.
                    if (!TextUtils.isEmpty(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.monitorNameKey))) {
                        intent.putExtra("start_login_fragment", JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.monitorNameKey));
                    }
                }
                else if (TextUtils.equals(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.openScreenKey), "side_menu")) {
                    intent.putExtra("start_add_osp", "add_menu");
                }
                else if (TextUtils.equals(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.openScreenKey), DeeplinkActivity.addPromoCodeScreen)) {
                    // Either value in the promo bundle is null when its key is missing from the
                    // JSON.
                    Bundle promoCodeBundle = new Bundle();
                    promoCodeBundle.putString(DeeplinkActivity.monitorNameKey, JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.monitorNameKey));
                    promoCodeBundle.putString(DeeplinkActivity.promoCodeNameKey, JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.promoCodeNameKey));

                    intent.putExtra("promo_code_fragment", promoCodeBundle);
                }
                else if (TextUtils.equals(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.openScreenKey), "invitefriends")) {
                    intent.putExtra("start_invite_friends", "open_invite");
                }
                else if (TextUtils.equals(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.openScreenKey), DeeplinkActivity.rateScreen)) {
                    intent.putExtra("rate_dialog_fragment", "open_rate");
                }
                else if (TextUtils.equals(JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.openScreenKey), DeeplinkActivity.summaryScreen)) {
                    // The monitor name is passed as is and is null when the JSON lacks it.
                    intent.putExtra("account_summary_screen_by_monitor_name", JsonUtils.getStringOrNull(deepLinkJson, DeeplinkActivity.monitorNameKey));
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }

        } else if (data.containsKey("link")) {
            String link = data.get("link");
            try {
                URI uri = new URI(link);
                // Only links on the listed hosts or the acme scheme become a VIEW intent; others
                // leave intent null. A URI without a host is matched only by the acme scheme.
                String host = uri.getHost();
                // The host check uses java.net.URI, while the intent data uses android Uri.
                // Example: host "news.acme.example" ends with ".acme.example" and passes, but
                // "badacme.example" matches neither the suffix nor an exact host and is rejected.
                if ((host != null && (host.endsWith(".acme.example") || host.endsWith(".getacme.example") || host.equals("acme.example") || host.equals("getacme.example"))) || link.startsWith("acme://")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                }
            } catch (URISyntaxException e) {
                // An unparsable link also leaves the intent null.
                e.printStackTrace();
            }
        }

        // A null intent is replaced here by a plain main-screen intent, so a tap always opens
        // something.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, MIX_PANEL_NOTIFICATION_ID, intent == null ? new Intent(context, MainActivity.class) : intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel must exist before the builder that names it posts to it.
        AlertNotifications.createAlertChannel(context);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "ld_alert_channel")
                .setSmallIcon(R.drawable.ic_quataza_notify_large)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent);

        mNotificationManager.notify(MIX_PANEL_NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Uses the push registration token as the analytics user id and leaves the user id unchanged
     * when no token exists yet.
     */
    public static void identifyAnalyticsUser() {
        String token = ((App) App.getAppContext()).getGcmClient().getRegistrationId();
        if(token != null){
            Analytics.getInstance().setUserId(token);
        }
    }
}
