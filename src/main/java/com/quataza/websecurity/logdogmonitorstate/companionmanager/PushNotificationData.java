/*
 * Holds a push notification with only a bar message, monitor and account fields, and the name of a
 * screen to open. The manager parses and stores it like the other kinds, but skips it when
 * choosing the latest unopened notification.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager;

import com.google.gson.annotations.SerializedName;

public class PushNotificationData implements IProfileInsightNotificationData {

    @SerializedName("notification_type")
    public String notificationType;

    @SerializedName("monitor_name")
    public String monitorName;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("notification_bar_message")
    public String notificationBarMessage;

    @SerializedName("screen_to_open")
    public String screenToOpen;

    private String notificationId;
    private boolean opened;
    private final String className = this.getClass().getName();

    @Override
    public void updateId(String notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public String getId() {
        return notificationId;
    }

    @Override
    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    @Override
    public boolean isOpened() {
        return opened;
    }

    @Override
    public String getNotificationBarText() {
        return notificationBarMessage;
    }

    /**
     * Push notifications have no more-info content, so this returns null, unlike the other two
     * classes, which return a parsed field.
     */
    @Override
    public String getMoreInfoText() {
        return null;
    }

    /**
     * Always false; push content has no found_suspicious field.
     */
    @Override
    public boolean isSuspicious() {
        return false;
    }

    @Override
    public String getNotificationType() {
        return notificationType;
    }

    @Override
    public String getNotificationMonitorName() {
        return monitorName != null ? monitorName : "";
    }

    /**
     * Returns an empty string instead of null when the content has no account_id.
     */
    public String getAccountId() {
        return accountId != null ? accountId : "";
    }

    public String getClassName() {
        return className;
    }
}
