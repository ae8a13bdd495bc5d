/*
 * Gson model of one subscription program as delivered by the server: its name, type string,
 * granted services, in-app billing offers, upsale target name and flags. Readers turn the type
 * string into a ProgramType, look up an offer by product id, and read absent boolean flags as
 * false.
 */
package com.quataza.websecurity.logdogcommon.subscription;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.quataza.websecurity.logdogcommon.authorization.Authorization.ProgramType;

import java.util.ArrayList;

public class Program {
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;
    @SerializedName("services")
    private ProgramServices services;
    @SerializedName("iab_data")
    private ArrayList<SubscriptionOffer> iabData;
    @SerializedName("upsale")
    private String upsale;
    @SerializedName("special")
    private Boolean special;
    @SerializedName("is_preferred_subscription")
    private Boolean isPreferredSubscription;
    /**
     * Primitive, so it stays 0 when the JSON omits the key.
     */
    @SerializedName("sale_milliseconds")
    private long saleMilliseconds;

    public String getName() {
        return name;
    }

    /**
     * Matches the raw type string exactly against seven known values; anything else, including
     * null, returns null, so a caller comparing the result with == against a ProgramType simply
     * gets no match.
     */
    public ProgramType getProgramType() {
        if (TextUtils.equals(type, "free")) {
            return ProgramType.FREE_PROGRAM;
        }

        if (TextUtils.equals(type, "trial")) {
            return ProgramType.TRIAL_PROGRAM;
        }

        if (TextUtils.equals(type, "referral")) {
            return ProgramType.REFERRAL_PROGRAM;
        }

        if (TextUtils.equals(type, "paid")) {
            return ProgramType.PAID_PROGRAM;
        }

        if (TextUtils.equals(type, "promo_code")) {
            return ProgramType.PROMO_CODE_PROGRAM;
        }

        if (TextUtils.equals(type, "pre_paid")) {
            return ProgramType.PRE_PAID_PROGRAM;
        }

        if (TextUtils.equals(type, "premium_app")) {
            return ProgramType.PREMIUM_PROGRAM;
        }

        return null;
    }

    public ProgramServices getServices() {
        return services;
    }

    public ArrayList<SubscriptionOffer> getIabData() {
        return iabData;
    }

    /**
     * Holds the name of another program, which SubscriptionManager resolves with findProgram.
     */
    public String getUpsale() {
        return upsale;
    }

    /**
     * Linear scan that returns the first offer whose id equals productId, or null when none
     * matches.
     */
    public SubscriptionOffer findIabData(int productId) {
        SubscriptionOffer result = null;

        for (SubscriptionOffer data : iabData) {
            if (data.getId() == productId) {
                result = data;
                break;
            }
        }

        return result;
    }

    /**
     * Boxed field, so a missing "special" key leaves null, which is reported here as false.
     */
    public Boolean isSpecial() {
        return special == null ? false : special;
    }

    public Boolean isPreferred() {
        return isPreferredSubscription == null ? false : isPreferredSubscription;
    }

    public long getSaleMilliseconds() {
        return saleMilliseconds;
    }
}
