// Stands in for the Play Billing Library (com.android.billingclient.api): just the members
// PurchaseService calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * A bought product as the store reports it: order id, token, the signed JSON and its signature.
 */
public class Purchase {
    private final String orderId;
    private final String purchaseToken;
    private final String productId;
    private final int purchaseState;
    private final String originalJson;
    private final String signature;

    Purchase(String orderId, String purchaseToken, String productId, int purchaseState, String originalJson, String signature) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }
}
