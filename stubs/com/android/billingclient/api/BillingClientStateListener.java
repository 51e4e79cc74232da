// Stands in for the Play Billing Library (com.android.billingclient.api): just the members
// PurchaseService calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
