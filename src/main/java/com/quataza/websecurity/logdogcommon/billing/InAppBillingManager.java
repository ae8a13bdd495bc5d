/*
 * Keeps the user's subscription offers and sends store purchase receipts to the backend. A single
 * instance is built by init, which loads the offers cached as JSON in BillingPrefs and registers
 * for the "in_app_billing" sync channel; getInstance throws until then. Receipts reach
 * uploadPurchases from onPurchaseReceived, or from startBillingClient once the billing library
 * reports it is ready. Either way they travel as a JSON array of response_data/sig pairs. The
 * server's view of subscriptions comes back through dataChanged, which rebuilds and persists the
 * offer list and, through PurchaseInfo, tells the PurchaseListener of each product.
 */
package com.quataza.websecurity.logdogcommon.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quataza.websecurity.logdogcommon.CommonMarker;
import com.quataza.websecurity.logdogcommon.QuataZaCommon;
import com.quataza.websecurity.logdogcommon.authorization.Authorization;
import com.quataza.websecurity.logdogcommon.billing.request.GooglePlayPurchaseRequest;
import com.quataza.websecurity.logdogcommon.datasync.DataChangeListener;
import com.quataza.websecurity.logdogcommon.datasync.DataSyncManager;
import com.quataza.websecurity.logdogcommon.util.CallbackTask;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingManager implements CommonMarker, DataChangeListener {
    /**
     * Stays null until init runs, and getInstance throws while it is null.
     */
    private static InAppBillingManager instance = null;
    private BillingPrefs prefs = new BillingPrefs();
    /**
     * Offers parsed from sync data, which findPurchase searches by offer name; persisted as JSON
     * under "google_iab_programs_data".
     */
    private ArrayList<PurchaseInfo> purchases;
    private Authorization appSettings;
    private PurchaseListener listener;

    /**
     * Only the first call builds the manager; later calls return that instance and ignore the
     * listener and authorization they pass.
     */
    public static InAppBillingManager init(PurchaseListener listener, Authorization authorization) {
        if (instance == null) {
            instance = new InAppBillingManager(listener, authorization);
        }
        return instance;
    }

    public static InAppBillingManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Not initialized IAB Manager");
        }
        return instance;
    }

    /**
     * The cache is loaded before registering, so purchases is non-null when the first dataChanged
     * clears and refills it.
     */
    private InAppBillingManager(PurchaseListener listener, Authorization appSettings) {
        this.appSettings = appSettings;
        this.listener = listener;
        loadPurchases();
        DataSyncManager.getInstance().addListener(this, "in_app_billing");
    }

    /**
     * An empty or missing pref gives an empty list. Otherwise Gson fills the PurchaseInfo fields
     * straight from their serialized names without calling parseGooglePlayData, so loading
     * triggers no listener calls.
     */
    private void loadPurchases() {
        Gson gson = new Gson();
        String json = prefs.getPrefString("google_iab_programs_data");
        if (TextUtils.isEmpty(json)) {
            purchases = new ArrayList<>();
        } else {
            purchases = gson.fromJson(json, new TypeToken<ArrayList<PurchaseInfo>>(){}.getType());
        }
    }

    /**
     * PurchaseInfo calls this when it sets a product id, so the listener hears of each product
     * parsed from sync data.
     */
    protected PurchaseListener getListener() {
        return listener;
    }

    public void startBillingClient(Context context) {
        // The handler is created before the processor is assigned, so it reaches the processor
        // through this holder.
        final BillingHelperHolder holder = new BillingHelperHolder();
        holder.helper = new BillingProcessor(context, QuataZaCommon.getInstance().getConfig().getBillingLicenseKey(), new BillingProcessor.IBillingHandler() {
            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
                try {
                    JSONArray purchasesArray = new JSONArray();

                    // Owned purchases are refreshed from the store before the listings below are
                    // read.
                    holder.helper.loadOwnedPurchasesFromGoogle();

                    List<String> purchaseListingList = holder.helper.listOwnedProducts();
                    for (int i = 0; i < purchaseListingList.size(); i++) {
                        String sku = purchaseListingList.get(i);
                        TransactionDetails details = holder.helper.getPurchaseTransactionDetails(sku);

                        // Each receipt is the raw signed response data plus its signature, the
                        // same shape onPurchaseReceived builds.
                        JSONObject propertyObject = new JSONObject();
                        propertyObject.put("response_data", details.purchaseInfo.responseData);
                        propertyObject.put("sig", details.purchaseInfo.signature);
                        purchasesArray.put(propertyObject);
                    }
                    // Subscriptions go into the same array, so one request carries both kinds.
                    List<String> subscriptionListingList = holder.helper.listOwnedSubscriptions();
                    for (int i = 0; i < subscriptionListingList.size(); i++) {
                        String sku = subscriptionListingList.get(i);
                        TransactionDetails details = holder.helper.getSubscriptionTransactionDetails(sku);

                        JSONObject propertyObject = new JSONObject();
                        propertyObject.put("response_data", details.purchaseInfo.responseData);
                        propertyObject.put("sig", details.purchaseInfo.signature);
                        purchasesArray.put(propertyObject);
                    }
                    // No request is sent when nothing is owned.
                    if (purchasesArray.length() > 0) {
                        uploadPurchases(purchasesArray);
                    }
                    holder.helper.release();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public String getProductId(String offerName) {
        PurchaseInfo purchaseInfo = findPurchase(offerName);
        return purchaseInfo == null ? null : purchaseInfo.getProductId();
    }

    /**
     * Posts the array on a background task; the server reply is handed to the callback, whose
     * onResult does nothing with it.
     */
    private void uploadPurchases(final JSONArray purchasesArray) {
        CallbackTask.Callback<JSONObject> callback = new CallbackTask.Callback<JSONObject>() {
            public void run(JSONObject response, Exception e) {
                onResult(response, e);
            }

            public void onResult(JSONObject response, Exception e) {

            }
        };

        CallbackTask<JSONObject> task = new CallbackTask<JSONObject>(callback) {

            @Override
            protected Pair<JSONObject, Exception> doInBackground(Void... params) {
                GooglePlayPurchaseRequest googlePlayPurchaseRequest = new GooglePlayPurchaseRequest(purchasesArray);
                googlePlayPurchaseRequest.call();
                return new Pair<JSONObject, Exception>(googlePlayPurchaseRequest.getResponse(), null);
            }
        };
        task.execute();
    }

    /**
     * Marks the authorization as pending before the upload, then wraps the single receipt in the
     * same array format that startBillingClient uses.
     */
    public void onPurchaseReceived(String rawResponseData, String signature) {
        appSettings.setPending(true);
        JSONArray purchasesArray = new JSONArray();
        JSONObject propertyObject = new JSONObject();
        try {
            propertyObject.put("response_data", rawResponseData);
            propertyObject.put("sig", signature);
            purchasesArray.put(propertyObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadPurchases(purchasesArray);
    }

    /**
     * Linear search where the first match wins if two offers share a name; TextUtils.equals lets a
     * null name match a null offer name.
     */
    private PurchaseInfo findPurchase(String offerName) {
        for (PurchaseInfo purchaseInfo : purchases) {
            if (TextUtils.equals(purchaseInfo.getOfferName(), offerName)) {
                return purchaseInfo;
            }
        }
        return null;
    }

    /**
     * Updates without a "subscription" object leave the cache untouched. Each key of that object
     * is an offer name, and only offers holding a "google_play" object are kept. For example,
     * {"pro":{"google_play":{...}},"free":{}} keeps just "pro".
     */
    @Override
    public void dataChanged(JSONObject data) {
        try {
            JSONObject subscription = JsonUtils.getJsonObjectOrNull(data, "subscription");
            if (subscription != null) {
                // The list is replaced wholesale, so offers the server no longer sends drop out of
                // the cache.
                purchases.clear();
                Iterator<String> offersIterator = subscription.keys();
                while(offersIterator.hasNext()) {
                    String offerName = offersIterator.next();
                    JSONObject offer = JsonUtils.getJsonObjectOrNull(subscription, offerName);
                    if (offer != null) {
                        JSONObject googlePlay = JsonUtils.getJsonObjectOrNull(offer, "google_play");
                        if (googlePlay != null) {
                            PurchaseInfo purchaseInfo = new PurchaseInfo(offerName);
                            purchaseInfo.parseGooglePlayData(googlePlay);
                            purchases.add(purchaseInfo);
                        }
                    }
                }
                // The rebuilt list is written back so that the next loadPurchases starts from it.
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<PurchaseInfo>>(){}.getType();
                String json = gson.toJson(purchases, listType);
                prefs.setPrefString("google_iab_programs_data", json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutable box for the processor, because a local variable captured by the inner handler must
     * be effectively final.
     */
    private class BillingHelperHolder {
        public BillingProcessor helper;
    }
}
