/*
 * Receives each product id parsed for a named subscription offer.
 */
package com.quataza.websecurity.logdogcommon.billing;

public interface PurchaseListener {
    void onPurchaseUpdated(String productId, String offerName);
}
