/*
 * Defines the string values that identify each kind of monitoring alert, the string keys grouped
 * in the nested classes fields and trainingFields, the IAlertState values an alert can report, and
 * the contract an alert object must meet. OspMonitorAccountSummaryData depends on that contract in
 * three ways: it finds alerts by getId, merges a freshly parsed alert into an existing one through
 * updateAlert, and marks an alert opened through setOpenedAlert. Alert types are matched by exact
 * string equality, so the literal value, not the constant name, is what has to agree with incoming
 * data.
 */
package com.quataza.websecurity.logdogmonitorstate.accountdata;

public interface IMonitorAlertData {

    /**
     * These values are compared with TextUtils.equals against an alert's type string.
     * OspMonitorAccountSummaryData gives ALERT_TYPE_THIRD_PARTY and ALERT_TYPE_SENT_MAIL_TIME
     * their own handling paths, so editing either literal changes which alerts take those paths.
     */
    String ALERT_TYPE_DEVICE = "device";
    String ALERT_TYPE_LOCATION = "location";
    String ALERT_TYPE_ISP = "isp";
    String ALERT_TYPE_ISP_AND_DEVICE = "isp_and_device";
    /**
     * The constant name and its value differ here, and code that matches incoming types sees only
     * the value concurrent_isp.
     */
    String ALERT_TYPE_CONCURRENT_LOCATION_ISP = "concurrent_isp";
    String ALERT_TYPE_FILTER = "filters";
    String ALERT_TYPE_RECOVERY = "recovery";

    String ALERT_TYPE_MALICIOUS_PROXY_IP = "malicious_proxy_ip";
    String ALERT_TYPE_MISMATCH_PRECISE_LOCATION = "mismatch_precise_location";
    String ALERT_TYPE_MISMATCH_IP_LOCATION = "mismatch_ip_location";
    String ALERT_TYPE_TOR_PROXY_IP = "tor_proxy_ip";
    String ALERT_TYPE_ANONYMOUS_PROXY_IP = "anonymous_proxy_ip";

    String ALERT_TYPE_SENT_MAIL_BURST = "sent_mail_burst";
    String ALERT_TYPE_SENT_MAIL_TIME = "sent_mail_time";

    /**
     * This value is separate from ALERT_TYPE_THIRD_PARTY below. Only alerts whose type equals
     * third_party_app are left out when a password change marks the other alerts handled.
     */
    String ALERT_TYPE_CONNECTED_THIRD_PARTY_APP = "third_party_app_connected";

    String ALERT_TYPE_CONCURRENT_IP_LOCATION = "concurrent_ip_location";
    String ALERT_TYPE_THIRD_PARTY = "third_party_app";

    String ALERT_TYPE_CONTENT_RESET_PASSWORD = "content_alert_reset_password";
    String ALERT_TYPE_CONTENT_CREDIT_CARD = "content_alert_credit_card";
    String ALERT_TYPE_CONTENT_SSN = "content_alert_ssn";
    String ALERT_TYPE_CONTENT_BANK_ACCOUNT = "content_alert_bank_account";
    String ALERT_TYPE_CONTENT_PLAIN_TEXT_CREDS_OFFENDERS = "content_alert_plain_text_creds_offenders";
    String ALERT_TYPE_CONTENT_MALICIOUS_URL = "content_alert_malicious_url";
    String ALERT_TYPE_CONTENT_PIXEL_TRACKING = "content_alert_pixel_tracking";
    String ALERT_TYPE_CONCURRENT_PRECISE_LOCATION = "concurrent_precise_location";

    /**
     * Holds key names for an alert's data. A class nested in an interface is implicitly public and
     * static, so these keys are read as IMonitorAlertData.fields.TEXT without any instance.
     */
    public class fields {
        public static final String TEXT = "text";
        public static final String TIME = "time";
        public static final String TITLE = "title";
        public static final String LOCATION = "location";
        public static final String ISP = "isp";
        public static final String OS = "os";

        public static final String APP = "app";
        public static final String SERVICE = "service";

        public static final String IP = "ip";
        public static final String TYPE_DESCRIPTION = "alert_desc";
        public static final String TYPE = "alert_type";

        public static final String OSP = "osp";

        public static final String MORE_INFO = "more_info";

        public static final String MESSAGE = "message";
        public static final String CATEGORY = "category";

        /**
         * Keys with the screen1_ and screen2_ prefixes group the texts and button labels of two
         * separate screens, and the screen number is part of each key string.
         */
        public static final String SCREEN1_HEADER = "screen1_header";
        public static final String SCREEN1_TIME = "screen1_time";
        public static final String SCREEN1_TITLE1 = "screen1_title1";
        public static final String SCREEN1_TEXT1 = "screen1_text1";
        public static final String SCREEN1_TITLE2 = "screen1_title2";
        public static final String SCREEN1_TEXT2 = "screen1_text2";
        public static final String SCREEN1_CAUSE_FIELD = "screen1_cause_field";
        public static final String SCREEN1_CAUSE_VALUE = "screen1_cause_value";

        public static final String SCREEN1_BUTTON1 = "screen1_button1";
        public static final String SCREEN1_BUTTON2 = "screen1_button2";

        public static final String SCREEN2_HEADER = "screen2_header";
        public static final String SCREEN2_TITLE = "screen2_title";
        public static final String SCREEN2_TEXT1 = "screen2_text1";
        public static final String SCREEN2_TEXT2 = "screen2_text2";
        public static final String SCREEN2_TEXT3 = "screen2_text3";
        public static final String SCREEN2_BUTTON1 = "screen2_button1";
        public static final String SCREEN2_BUTTON2 = "screen2_button2";
        public static final String SCREEN2_BUTTON3 = "screen2_button3";

        public static final String OPEN_URL = "open_url";
        public static final String DETAILS_TITLE = "alert_details_title";
        public static final String DETAILS_TEXT = "alert_details_text";

        public static final String SEVERITY = "severity";
        /**
         * Its value, concurrent_screen1_account_ids, differs from
         * trainingFields.CONCURRENT_ACCOUNT_IDS_ARRAY, which has the same constant name. The
         * enclosing class therefore has to be named to pick the right key.
         */
        public static final String CONCURRENT_ACCOUNT_IDS_ARRAY = "concurrent_screen1_account_ids";
        public static final String CONCURRENT_FROM_TIME = "from_time";
        public static final String CONCURRENT_TO_TIME = "to_time";

        public static final String SUMMARY_SCREEN_DESCRIPTION = "screen_summary_description";

        public static final String THIRD_PARTY_APP_NAME = "third_party_app_name";
        public static final String THIRD_PARTY_APP_PERMISSIONS_ARRAY = "third_party_app_permissions";
    }



    /**
     * Holds keys for training alerts, kept apart from fields. Like fields, this class is
     * implicitly public and static.
     */
    public class trainingFields {
        public static final String IS_TRAINING_ALERT_FLAG = "is_training_alert";

        public static final String MAIN_ALERT_SCREEN_STATIC_TEXT = "main_alert_screen_static_text";
        public static final String MAIN_ALERT_SCREEN_DYNAMIC_TEXT = "main_alert_screen_dynamic_text";
        public static final String POP_UP_DETAILS_1_TEXT = "pop_up_details_1_text";
        public static final String POP_UP_DETAILS_2_TEXT = "pop_up_details_2_text";
        public static final String POP_UP_DETAILS_3_TEXT = "pop_up_details_3_text";
        public static final String POP_UP_DETAILS_4_TEXT = "pop_up_details_4_text";
        public static final String MAIN_ALERT_SCREEN_QUESTION_TO_USER_TEXT = "main_alert_screen_question_to_user_text";

        public static final String MAIN_ALERT_SCREEN_TITLE = "main_alert_screen_title";
        public static final String IGNORE_ALERT_SCREEN_TITLE = "ignore_alert_screen_title";
        public static final String ITS_OK_ALERT_SCREEN_TITLE = "its_ok_alert_screen_title";
        public static final String PROTECT_ME_ALERT_SCREEN_TITLE = "protect_me_alert_screen_title";

        public static final String PROTECT_ME_ALERT_SCREEN_DYNAMIC_TEXT = "protect_me_alert_screen_dynamic_text";
        public static final String PROTECT_ME_ALERT_SCREEN_TEXT1 = "protect_me_alert_screen_text1";
        public static final String PROTECT_ME_ALERT_SCREEN_TEXT2 = "protect_me_alert_screen_text2";


        public static final String MAIN_ALERT_SCREEN_OK_BUTTON_TEXT = "main_alert_screen_ok_button_text";
        public static final String MAIN_ALERT_SCREEN_PROTECT_BUTTON_TEXT = "main_alert_screen_protect_button_text";
        public static final String MAIN_ALERT_SCREEN_IGNORE_BUTTON_TEXT = "main_alert_screen_ignore_button_text";

        public static final String PROTECT_ME_ALERT_SCREEN_MAIN_BUTTON_TEXT = "protect_me_alert_screen_main_button_text";
        public static final String PROTECT_ME_ALERT_SCREEN_SECONDARY_BUTTON_TEXT = "protect_me_alert_screen_secondary_button_text";
        public static final String IGNORE_ALERT_SCREEN_MAIN_BUTTON_TEXT = "ignore_alert_screen_main_button_text";
        public static final String ITS_OK_ALERT_SCREEN_MAIN_BUTTON_TEXT = "its_ok_alert_screen_main_button_text";

        public static final String IGNORE_ALERT_SCREEN_STATIC_TEXT = "ignore_alert_screen_static_text";
        public static final String ITS_OK_ALERT_SCREEN_STATIC_TEXT = "its_ok_alert_screen_static_text";
        public static final String IGNORE_ALERT_SCREEN_SECONDARY_BUTTON_TEXT = "ignore_alert_screen_secondary_button_text";

        public static final String CONCURRENT_ACCOUNT_IDS_ARRAY = "concurrent_account_ids";
    }

    /**
     * These are the states an alert reports through getAlertState. The summary class decides
     * whether an alert is active from its dismissed, ignored and handled flags, not from these
     * values.
     */
    public enum IAlertState {
        HANDLED,
        IGNORED,
        CLEARED,
        REVIEWED,
        NOT_HANDLED,
        UNAVAILABLE
    }


    /**
     * Opened status is separate from the handled states. The summary class sets it for the OPENED
     * reason and does not re-sort the alert list afterwards.
     */
    boolean isOpened();

    /**
     * The id is the merge key. A parsed alert whose id equals an existing alert's id updates that
     * alert instead of being added, and TextUtils.equals treats two null ids as equal.
     */
    String getId();

    IAlertState getAlertState();

    void setOpenedAlert();

    /**
     * Receives a newly parsed alert that has the same id. The existing instance stays in the list
     * and is handed the new one, and what gets copied across is up to the implementation.
     */
    void updateAlert(IMonitorAlertData updateAlert);
}
