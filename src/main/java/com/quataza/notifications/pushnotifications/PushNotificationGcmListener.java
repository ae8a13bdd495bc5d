/*
 * Receives Firebase Cloud Messaging data messages and routes them by sender id, sending Mixpanel
 * pushes to the notifier and the app's own pushes to the action handler.
 */
package com.quataza.notifications.pushnotifications;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quataza.AppConfig;

import java.util.Map;

public class PushNotificationGcmListener extends FirebaseMessagingService {

    /**
     * Both handlers are created once per service instance and reused for each message.
     */
    private PushActionHandler actionHandler = new PushActionHandler();
    private MixpanelPushNotifier mixpanelHandler = new MixpanelPushNotifier();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        final Map<String,String> dataMap = remoteMessage.getData();

        // The sender is compared against the Mixpanel id first and then the app id. Messages from
        // any other sender are ignored.
        if (TextUtils.equals(from, AppConfig.getInstance().getMixpanelSenderId())) {
            mixpanelHandler.showNotification(getApplicationContext(), dataMap);
        }
        else if (TextUtils.equals(from, AppConfig.getInstance().getAppSenderId())) {
            actionHandler.handleMessage(getApplicationContext(), dataMap);
        }

    }

}
