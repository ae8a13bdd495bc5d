package com.quataza.websecurity.logdogcommon.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * One in-app billing offer of a program (an element of its iab_data list).
 */
public class SubscriptionOffer {
    /**
     * The offer's slot: 1 annual, 2 monthly, 3 and 4 the side offers.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("period")
    private String period;

    public int getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public String getPeriod() {
        return period;
    }
}
