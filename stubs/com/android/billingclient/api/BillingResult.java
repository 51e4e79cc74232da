// Stands in for the Play Billing Library (com.android.billingclient.api): just the members
// PurchaseService calls.
package com.android.billingclient.api;

/**
 * The store's answer code (BillingClient.BillingResponseCode).
 */
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
