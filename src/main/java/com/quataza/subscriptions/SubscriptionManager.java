/*
 * Keeps one product id per service and billing period, taken from the products list in
 * RemoteConfig, and manages a single Mixpanel people-updates listener. loadSubscriptions parses
 * the list on construction and can be called again after the config changes. registerSubscription
 * sorts ids into four slots. startTracking identifies the user and adds the listener, and
 * stopTracking removes that same instance.
 */
package com.quataza.subscriptions;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.App;
import com.quataza.AppConfig;
import com.quataza.RemoteConfig;
import com.quataza.analytics.Analytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.OnMixpanelUpdatesReceivedListener;

import java.util.Map;

/**
 * Maps in-app product ids to their service and subscription type and hooks into Mixpanel people updates.
 */
public class SubscriptionManager {
    /**
     * Maps product id to its attributes, e.g. "p1" -> {service: card_guard, subscription_type:
     * monthly}; stays null if the config list was empty.
     */
    private Map<String, Map<String, String>> subscriptions;

    private String cardGuardMonthlyId = null;
    private String cardGuardAnnualId = null;
    private String accountsPlusMonthlyId = null;
    private String accountsPlusAnnualId = null;

    private OnMixpanelUpdatesReceivedListener mixpanelListener = null;
    private MixpanelAPI mixpanel;

    public SubscriptionManager() {
        mixpanel = MixpanelAPI.getInstance(App.getAppContext(), AppConfig.getInstance().getAnalyticsApiKey());
        loadSubscriptions();
    }

    public void loadSubscriptions() {
        String subscriptionsJSON = RemoteConfig.getInstance().getIabProductsList();
        // An empty list keeps any previously parsed map.
        if (!TextUtils.isEmpty(subscriptionsJSON)) {
            subscriptions = new Gson().fromJson(subscriptionsJSON,
                    new TypeToken<Map<String, Map<String, String>>>(){}.getType());
        }
    }

    /**
     * Stores the product id in the slot that matches its service and subscription type.
     * @param id product id as listed in the remote products list
     */
    public void registerSubscription(String id) {
        // Ids absent from the map, or with an unmatched service and type pair, are ignored; a
        // later id with the same pair overwrites the slot.
        if (subscriptions.containsKey(id)) {
            String service = subscriptions.get(id).get("service");
            String subscriptionType = subscriptions.get(id).get("subscription_type");

            if (TextUtils.equals(service, "card_guard") && TextUtils.equals(subscriptionType, "monthly")) {
                cardGuardMonthlyId = id;
            } else if (TextUtils.equals(service, "card_guard") && TextUtils.equals(subscriptionType, "annual")) {
                cardGuardAnnualId = id;
            } else if (TextUtils.equals(service, "accounts_plus") && TextUtils.equals(subscriptionType, "monthly")) {
                accountsPlusMonthlyId = id;
            } else if (TextUtils.equals(service, "accounts_plus") && TextUtils.equals(subscriptionType, "annual")) {
                accountsPlusAnnualId = id;
            }
        }
    }

    public void startTracking() {
        // The listener is created lazily and reused, so stopTracking removes the same instance
        // that was added.
        ensureListener();
        mixpanel.getPeople().identify(Analytics.getInstance().getUserTag());
        mixpanel.getPeople().addOnMixpanelUpdatesReceivedListener(mixpanelListener);
    }

    public void stopTracking() {
        if (mixpanelListener != null) {
            mixpanel.getPeople().removeOnMixpanelUpdatesReceivedListener(mixpanelListener);
        }
    }

    private void ensureListener() {
        if (mixpanelListener == null) {
            mixpanelListener = new OnMixpanelUpdatesReceivedListener() {
                @Override
                public void onMixpanelUpdatesReceived() {
                    // On each people update, joins any experiment available to the identified
                    // user.
                    mixpanel.getPeople().joinExperimentIfAvailable();
                }
            };
        }
    }
}
