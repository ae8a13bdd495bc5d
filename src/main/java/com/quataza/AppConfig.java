package com.quataza;

import com.quataza.websecurity.R;

/**
 * The ids and keys of the shell's outside services, from the settings in res/values/config_shell.xml.
 */
public class AppConfig {

    private static AppConfig instance = null;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    private String get(int id) {
        return App.getAppContext().getString(id);
    }

    public String getFacebookAppId() {
        return get(R.string.config_facebook_app_id);
    }

    public String getFacebookDomain() {
        return get(R.string.config_facebook_domain);
    }

    /**
     * The AppsFlyer dev key.
     */
    public String getSecretKey() {
        return get(R.string.config_apps_flyer_dev_key);
    }

    public String getAnalyticsTrackingId() {
        return get(R.string.config_analytics_tracking_id);
    }

    /**
     * The Mixpanel token.
     */
    public String getAnalyticsApiKey() {
        return get(R.string.config_mixpanel_token);
    }

    public String getAppSenderId() {
        return get(R.string.config_app_sender_id);
    }

    public String getMixpanelSenderId() {
        return get(R.string.config_mixpanel_sender_id);
    }

    public String getAdMobAppId() {
        return get(R.string.config_admob_app_id);
    }

    public String getBannerAdUnitId() {
        return get(R.string.config_banner_ad_unit_id);
    }

    public String getInterstitialAdUnitId() {
        return get(R.string.config_interstitial_ad_unit_id);
    }

    public String getRewardedAdUnitId() {
        return get(R.string.config_rewarded_ad_unit_id);
    }

    public String getNativeAdUnitId() {
        return get(R.string.config_native_ad_unit_id);
    }

    public String getVideoAdUnitId() {
        return get(R.string.config_video_ad_unit_id);
    }

    public String getSplashAdUnitId() {
        return get(R.string.config_splash_ad_unit_id);
    }

    public String getFooterAdUnitId() {
        return get(R.string.config_footer_ad_unit_id);
    }

    public String getSidebarAdUnitId() {
        return get(R.string.config_sidebar_ad_unit_id);
    }
}
