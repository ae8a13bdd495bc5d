/*
 * Holds a location-and-device profile-insight notification for a flow of several screens. The
 * first screen has two titles, an explanation and positive and negative buttons. A location-label
 * screen offers three options, each with display text and a separate value string. A chosen-option
 * screen and an updated-profile screen follow. Gson fills the fields from the snake_case keys in
 * @SerializedName. The id and opened flag are set by the manager after parsing and are stored with
 * the object.
 */
package com.quataza.websecurity.logdogmonitorstate.companionmanager;

import com.google.gson.annotations.SerializedName;

public class ProfileInsightsLocationAndDeviceNotificationData implements IProfileInsightNotificationData {

    @SerializedName("notification_type")
    public String notificationType;

    @SerializedName("sub_type")
    public String notificationSubType;

    @SerializedName("monitor_name")
    public String monitorName;

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("found_suspicious")
    public boolean foundSuspicious;

    @SerializedName("notification_bar_message")
    public String notificationBarMessage;

    @SerializedName("more_info_screen_text")
    public String moreInfoScreenText;

    @SerializedName("first_screen_first_title_text")
    public String firstScreenFirstTitleText;

    @SerializedName("first_screen_first_details_text")
    public String firstScreenFirstDetailsText;

    @SerializedName("first_screen_second_title_text")
    public String firstScreenSecondTitleText;

    @SerializedName("first_screen_explanation_text")
    public String firstScreenExplanationText;

    @SerializedName("first_screen_positive_button_text")
    public String firstScreenPositiveButtonText;

    @SerializedName("first_screen_negative_button_text")
    public String firstScreenNegativeButtonText;

    @SerializedName("label_location_screen_title")
    public String labelLocationScreenTitle;

    @SerializedName("label_location_screen_explanation_text")
    public String labelLocationScreenExplanationText;

    @SerializedName("label_location_screen_first_option")
    public String labelLocationScreenFirstOption;

    /**
     * Each location option has a display string and its own value string; the three pairs cover
     * the first, second and third options.
     */
    @SerializedName("label_location_screen_first_option_value")
    public String labelLocationScreenFirstOptionValue;

    @SerializedName("label_location_screen_second_option")
    public String labelLocationScreenSecondOption;

    @SerializedName("label_location_screen_second_option_value")
    public String labelLocationScreenSecondOptionValue;

    @SerializedName("label_location_screen_third_option")
    public String labelLocationScreenThirdOption;

    @SerializedName("label_location_screen_third_option_value")
    public String labelLocationScreenThirdOptionValue;

    /**
     * The choosed_ keys here must match the server JSON exactly as spelled, or Gson leaves these
     * fields null.
     */
    @SerializedName("choosed_option_screen_explanation_text")
    public String choosedOptionScreenExplanationText;

    @SerializedName("choosed_option_screen_details_text")
    public String choosedOptionScreenDetailsText;

    @SerializedName("choosed_option_screen_button_text")
    public String choosedOptionScreenButtonText;

    @SerializedName("updated_profile_screen_title")
    public String updatedProfileScreenTitleText;

    @SerializedName("updated_profile_screen_details_text")
    public String updatedProfileScreenDetailsText;

    @SerializedName("updated_profile_screen_button_text")
    public String updatedProfileScreenButtonText;

    /**
     * Unlike in the other notification classes, notificationId and opened are public here, so code
     * can change them directly as well as through updateId and setOpened. Gson writes them under
     * their field names either way.
     */
    public String notificationId;
    public boolean opened;
    /**
     * Captures the runtime class name when the object is built. As a non-transient field it is
     * saved with the object.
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
        // Returns an empty string instead of null when the content has no monitor_name.
        return monitorName != null ? monitorName : "";
    }

    public String getClassName() {
        return className;
    }
}
