/*
 * Holds a generic profile-insight notification that Gson fills from server JSON. It carries a
 * title, details and two buttons, each with text and colour strings, mapped from the snake_case
 * keys in @SerializedName. The notificationId and opened fields are not read from that content.
 * The manager sets them after parsing, and they are stored with the object when the map is saved.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager;

import com.google.gson.annotations.SerializedName;

public class ProfileInsightsGenericNotificationData implements IProfileInsightNotificationData {

    @SerializedName("notification_type")
    public String notificationType;

    @SerializedName("sub_type")
    public String notificationSubType;

    @SerializedName("monitor_name")
    public String monitorName;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("notification_bar_message")
    public String notificationBarMessage;

    @SerializedName("more_info_screen_text")
    public String moreInfoScreenText;

    @SerializedName("found_suspicious")
    public boolean foundSuspicious;

    @SerializedName("link_to_content")
    public String linkToContent;

    @SerializedName("title_text_color")
    public String titleTextColor;

    @SerializedName("title_text")
    public String titleText;

    @SerializedName("details_text_color")
    public String detailsTextColor;

    @SerializedName("details_text")
    public String detailsText;

    @SerializedName("first_button_shadow")
    public String firstButtonShadowColor;

    @SerializedName("first_button_background")
    public String firstButtonBackgroundColor;

    @SerializedName("first_button_text")
    public String firstButtonText;

    @SerializedName("first_button_text_color")
    public String firstButtonTextColor;

    @SerializedName("second_button_text_color")
    public String secondButtonTextColor;

    @SerializedName("second_button_text")
    public String secondButtonText;

    private String notificationId;
    private boolean opened;
    /**
     * Captures the runtime class name when the object is built. As a non-transient instance field
     * it is saved along with the notification data.
     */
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

    @Override
    public String getMoreInfoText() {
        return moreInfoScreenText;
    }

    @Override
    public boolean isSuspicious() {
        return foundSuspicious;
    }

    @Override
    public String getNotificationType() {
        return notificationType;
    }

    @Override
    public String getNotificationMonitorName() {
        // Returns an empty string instead of null, so callers never get null when the content has
        // no monitor_name.
        return monitorName != null ? monitorName : "";
    }

    public String getClassName() {
        return className;
    }
}
