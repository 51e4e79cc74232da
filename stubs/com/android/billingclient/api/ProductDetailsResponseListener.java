// Stands in for the Play Billing Library (com.android.billingclient.api): just the members
// PurchaseService calls.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
