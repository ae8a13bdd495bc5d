/*
 * Manages interstitial ads per activity class and screen position. An activity loads one
 * interstitial for each position with a non-empty unit id, and reloads each ad after it is closed.
 * Showing an ad needs a registered activity and a user who is not on an active paid plan. The
 * position must also be flagged visible in preferences, its minimum interval must have passed, and
 * the ad must be loaded. Remote settings write the visibility flags and the interval into those
 * preferences.
 */
package com.quataza.ui.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.quataza.App;
import com.quataza.AppConfig;
import com.quataza.AppPrefs;
import com.quataza.websecurity.logdogcommon.logging2.LogbackLogger;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAdManager {

    private Context context;
    /**
     * Keyed first by activity class, then by position key.
     */
    private Map<Class, Map<String, InterstitialAd>> interstitialsByActivity;
    /**
     * Maps each position key to the ad unit id from the app configuration.
     */
    private Map<String, String> adUnitIds;

    private ArrayList<String> testDeviceIds = new ArrayList<>();

    public InterstitialAdManager(Context context) {
        testDeviceIds.add("E82259257A617C3774A0446DC399F425");
        testDeviceIds.add("C87BD701D03DDD80E269E1C1D5D308BB");
        testDeviceIds.add("4344762D3B1B9521F2A8C33145D91063");

        interstitialsByActivity = new HashMap<>();
        adUnitIds = new HashMap<>();
        // A position whose configured id is empty gets no interstitial in loadAdsFor.
        adUnitIds.put("back_from_osp_summary", AppConfig.getInstance().getBannerAdUnitId());
        adUnitIds.put("main_screen_detective_pressed", AppConfig.getInstance().getInterstitialAdUnitId());
        adUnitIds.put("main_screen_card_protector_pressed", AppConfig.getInstance().getRewardedAdUnitId());
        adUnitIds.put("after_alert_ad", AppConfig.getInstance().getNativeAdUnitId());
        adUnitIds.put("second_training_period_ad", AppConfig.getInstance().getVideoAdUnitId());
        adUnitIds.put("close_offer_page_ad", AppConfig.getInstance().getSplashAdUnitId());
        adUnitIds.put("banner_in_main_screen", AppConfig.getInstance().getFooterAdUnitId());
        adUnitIds.put("banner_in_osp_summary", AppConfig.getInstance().getSidebarAdUnitId());
        this.context = context;
        MobileAds.initialize(context, AppConfig.getInstance().getAdMobAppId());
    }

    /**
     * Returns null when the class has not been loaded or the position had no unit id.
     */
    private InterstitialAd getInterstitial(Class activity, String adPosition) {
        InterstitialAd interstitial = null;
        Map<String, InterstitialAd> currActivityInterstitialsMap = interstitialsByActivity.get(activity);
        if (currActivityInterstitialsMap != null) {
            interstitial = currActivityInterstitialsMap.get(adPosition);
        }
        return interstitial;
    }

    public void loadAdsFor(Activity activity) {

        // Ads are built once per class. A later instance of the same class reuses interstitials
        // created with the first activity, until unregisterActivity removes them.
        if(!interstitialsByActivity.containsKey(activity.getClass())) {
            Map<String, InterstitialAd> adMapByName = new HashMap<>();
            for (String adPositionKey : adUnitIds.keySet()) {
                String adPositionUnitId = adUnitIds.get(adPositionKey);
                if (!TextUtils.isEmpty(adPositionUnitId)){
                    final InterstitialAd interstitial = new InterstitialAd(activity);

                    interstitial.setAdUnitId(adPositionUnitId);
                    // Each ad loads at creation, and the close listener loads a fresh one so the
                    // position is ready for the next show.
                    interstitial.loadAd(buildAdRequest());
                    interstitial.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            interstitial.loadAd(buildAdRequest());
                        }
                    });

                    adMapByName.put(adPositionKey, interstitial);
                }
            }

            interstitialsByActivity.put(activity.getClass(), adMapByName);
        }
    }

    public void unregisterActivity(Activity activity) {
        // Removal is by class, so unregistering any instance drops the ads for every instance of
        // that class.
        interstitialsByActivity.remove(activity.getClass());
    }


    public void showInterstitial(Class activity, String adPosition) {
        // Example: "after_alert_ad" gives "after_alert_ad_visible". That key is the visibility
        // preference, and it also ends the last-shown time key.
        String adOnScreenPositionKey = adPosition + "_visible";

        if(!interstitialsByActivity.containsKey(activity)){
            LogbackLogger.getRootLogger().error("Ads manager : activity not registered");
            return;
        }

        // Users on a paid program with an active subscription never see interstitials.
        if (!(App.getMonitorAuthorization().isPaidProgram() && App.getMonitorAuthorization().isSubscriptionActive())) {
            if (canShowAd(adOnScreenPositionKey) && isAdVisible(adOnScreenPositionKey)){
                InterstitialAd interstitial = getInterstitial(activity, adPosition);
                if (interstitial != null) {
                    if (interstitial.isLoaded()) {
                        // The time is stored only when a loaded ad is actually shown, so a skipped
                        // show does not restart the interval.
                        AppPrefs.getInstance().setPrefLong("time_since_ad_showed_on_screen_position_" + adOnScreenPositionKey, System.currentTimeMillis());
                        interstitial.show();
                        LogbackLogger.getRootLogger().info("Ads manager : Showing interstitial ad with unit id - " + interstitial.getAdUnitId());
                    }
                }
            }
        }
    }

    private boolean canShowAd(String segment) {
        int intervalInMin = AppPrefs.getInstance().getPrefInt("interval_between_interstitials_in_minutes");
        long lastShowTime = AppPrefs.getInstance().getPrefLong("time_since_ad_showed_on_screen_position_" + segment);
        // Example: with an interval of 5 the gap is 300000 ms. An ad last shown at T may appear
        // again only after T + 300000.
        return System.currentTimeMillis() > lastShowTime + intervalInMin * 60 * 1000;
    }

    private boolean isAdVisible(String segment) {
        // Reads the flag that updateAdSettings stored under the same key.
        return AppPrefs.getInstance().getPrefBoolean(segment);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void updateAdSettings(JSONObject adSettings) {
        try {
            // Any JSONException or NullPointerException stops the loop at that flag. The flags
            // after it and the interval update are then skipped.
            AppPrefs.getInstance().setPrefBoolean("back_from_osp_summary_visible", JsonUtils.getBooleanOrNull(adSettings, "back_from_osp_summary_visible"));
            AppPrefs.getInstance().setPrefBoolean("main_screen_detective_pressed_visible", JsonUtils.getBooleanOrNull(adSettings, "main_screen_detective_pressed_visible"));
            AppPrefs.getInstance().setPrefBoolean("main_screen_card_protector_pressed_visible", JsonUtils.getBooleanOrNull(adSettings, "main_screen_card_protector_pressed_visible"));
            AppPrefs.getInstance().setPrefBoolean("after_alert_ad_visible", JsonUtils.getBooleanOrNull(adSettings, "after_alert_ad_visible"));
            AppPrefs.getInstance().setPrefBoolean("second_training_period_ad_visible", JsonUtils.getBooleanOrNull(adSettings, "second_training_period_ad_visible"));
            AppPrefs.getInstance().setPrefBoolean("close_offer_page_ad_visible", JsonUtils.getBooleanOrNull(adSettings, "close_offer_page_ad_visible"));
            AppPrefs.getInstance().setPrefBoolean("banner_in_main_screen_visible", JsonUtils.getBooleanOrNull(adSettings, "banner_in_main_screen_visible"));
            AppPrefs.getInstance().setPrefBoolean("banner_in_osp_summary_visible", JsonUtils.getBooleanOrNull(adSettings, "banner_in_osp_summary_visible"));
            updateAdInterval(adSettings);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private void updateAdInterval(JSONObject adSettings) {
        try {
            Integer adInterval = JsonUtils.getIntOrNull(adSettings, "interval_between_interstitials_in_minutes");
            // When the interval key is absent, the previously stored interval stays in effect.
            if (adInterval != null) {
                AppPrefs.getInstance().setPrefInt("interval_between_interstitials_in_minutes", adInterval);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
