/*
 * Holds one subscription offer's store data, both as state that Gson persists under the serialized
 * names and as parsed from a sync "google_play" object. InAppBillingManager creates one instance
 * per offer name and calls parseGooglePlayData. The setProductId call inside it reports the
 * product to the manager's PurchaseListener, so the manager must already be initialized.
 */
package com.quataza.websecurity.logdogcommon.billing;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

    @SerializedName("iab_product_id")
    private String productId;

    @SerializedName("iab_purchase_state")
    private int purchaseState;

    @SerializedName("iab_token")
    private String purchaseToken;

    @SerializedName("iab_kind")
    private String kind;

    @SerializedName("iab_start_time_milli")
    private long startTimeMillis;

    @SerializedName("iab_expiry_time_milli")
    private long expiryTimeMillis;

    @SerializedName("iab_auto_renew")
    private boolean autoRenew;

    /**
     * Set only by the constructor; it is the value findPurchase matches on.
     */
    @SerializedName("subscription_offer_name")
    private String offerName;

    public PurchaseInfo(String offerName) {
        this.offerName = offerName;
    }

    /**
     * Reads two optional sub-objects: "purchase_data" supplies the id, token and state, and
     * "google_play_data" supplies the kind, times and auto-renew flag. Missing keys leave fields
     * at their Java defaults; for example, purchaseState stays 0 when "purchaseState" is absent.
     */
    public void parseGooglePlayData(JSONObject jsonResponse) {
        try {
            JSONObject purchase_data = JsonUtils.getJsonObjectOrNull(jsonResponse, "purchase_data");
            if (purchase_data != null) {
                // The listener is notified whenever purchase_data is present, even if productId
                // comes back null.
                setProductId(JsonUtils.getStringOrNull(purchase_data, "productId"));
                setPurchaseToken(JsonUtils.getStringOrNull(purchase_data, "purchaseToken"));
                Integer purchaseStateValue = JsonUtils.getIntOrNull(purchase_data, "purchaseState");
                if (purchaseStateValue != null) {
                    setPurchaseState(purchaseStateValue);
                }
            }

            JSONObject google_play_data = JsonUtils.getJsonObjectOrNull(jsonResponse, "google_play_data");
            if (google_play_data != null) {
                setKind(JsonUtils.getStringOrNull(google_play_data, "kind"));
                // Times arrive as decimal strings, so "1500000000000" becomes 1500000000000L. A
                // non-numeric string throws NumberFormatException, which propagates to the caller
                // because only JSONException is caught here.
                String startTimeMillisStr = JsonUtils.getStringOrNull(google_play_data, "startTimeMillis");
                String expiryTimeMillisStr = JsonUtils.getStringOrNull(google_play_data, "expiryTimeMillis");
                if (!TextUtils.isEmpty(startTimeMillisStr)) {
                    setStartTimeMillis(Long.parseLong(startTimeMillisStr));
                }
                if (!TextUtils.isEmpty(expiryTimeMillisStr)) {
                    setExpiryTimeMillis(Long.parseLong(expiryTimeMillisStr));
                }
                Boolean autoRenewing = JsonUtils.getBooleanOrNull(google_play_data, "autoRenewing");
                if (autoRenewing != null) {
                    setAutoRenew(autoRenewing);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached only from parseGooglePlayData. It calls getInstance, which throws if the manager has
     * not been initialized.
     */
    private void setProductId(String productId) {
        this.productId = productId;
        InAppBillingManager.getInstance().getListener().onPurchaseUpdated(productId, offerName);
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    private void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    private void setKind(String kind) {
        this.kind = kind;
    }

    private void setStartTimeMillis(long startTimeMillis) {
        this.startTimeMillis = startTimeMillis;
    }

    private void setExpiryTimeMillis(long expiryTimeMillis) {
        this.expiryTimeMillis = expiryTimeMillis;
    }

    private void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew;
    }

    public String getOfferName() {
        return offerName;
    }

    public String getProductId() {
        return productId;
    }
}
