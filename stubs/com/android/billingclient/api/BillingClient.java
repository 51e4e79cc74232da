// Stands in for the Play Billing Library (com.android.billingclient.api): just the members
// PurchaseService calls. The store cannot run here, so this client answers unpaid: no product is
// bought and a billing flow ends with USER_CANCELED. Only a test may set testPurchaseAnswer.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * Answers on the main thread, as the store does. Product details come from the app's resources
 * (product_id_n, product_price_n, in JPY); purchases made are kept until consumed.
 */
public class BillingClient {

    /**
     * Test hook: true makes launchBillingFlow answer paid. Nothing but test code may set it; the
     * app, its settings and its start command leave it false.
     */
    public static boolean testPurchaseAnswer = false;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Bought and not yet consumed.
    private final List<Purchase> purchases = new ArrayList<Purchase>();
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // ready is true from this call on, before the setup callback runs; the library reports
        // ready only once its connection is made.
        ready = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> list = new ArrayList<ProductDetails>();
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        int quantity = res.getInteger(res.getIdentifier("product_quantity", "integer", pkg));
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (int i = 1; i <= quantity; i++) {
                if (product.productId.equals(res.getString(res.getIdentifier("product_id_" + i, "string", pkg)))) {
                    int price = res.getInteger(res.getIdentifier("product_price_" + i, "integer", pkg));
                    list.add(new ProductDetails(product.productId, price * 1000000L, "JPY"));
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!testPurchaseAnswer) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            });
            return new BillingResult(BillingResponseCode.OK);
        }
        final List<Purchase> bought = new ArrayList<Purchase>();
        bought.add(newPurchase(params.productDetailsParamsList.get(0).productDetails.getProductId()));
        purchases.addAll(bought);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        // This lists every purchase made through this client object and not yet consumed, whatever
        // product type the params give; they live only in memory, whereas the store keeps owned
        // purchases across runs.
        final List<Purchase> list = new ArrayList<Purchase>(purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchases.remove(purchase);
                code = BillingResponseCode.OK;
                break;
            }
        }
        final BillingResult result = new BillingResult(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    // A paid answer: the signed data names the product asked for; the signature is a digest of it.
    private Purchase newPurchase(String productId) {
        String orderId = "ORDER." + UUID.randomUUID();
        String token = UUID.randomUUID().toString();
        String json = "";
        String signature = "";
        try {
            JSONObject data = new JSONObject();
            data.put("orderId", orderId);
            data.put("packageName", context.getPackageName());
            data.put("productId", productId);
            data.put("purchaseTime", System.currentTimeMillis());
            data.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            data.put("purchaseToken", token);
            json = data.toString();
            // This is a SHA-256 digest, not an RSA signature, so a check against the app's Play
            // public key, which store signatures pass, rejects it.
            signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")));
        } catch (Exception e) {
        }
        return new Purchase(orderId, token, productId, Purchase.PurchaseState.PURCHASED, json, signature);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * build accepts a null listener and works without an enablePendingPurchases call; the
         * library's build throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }
}
