/*
 * Drives in-app purchases through Play Billing and records each step in JsgChargeHelper's charge
 * state, whose action number shows where the flow stands. startProductService runs at start to
 * cache product details and to offer recovery of a paid but unconsumed purchase. startService
 * either hands in such a purchase or opens the store's purchase screen, whose answer comes to
 * onPurchasesUpdated. Handing a purchase in sets action 2 and the receipt. finishPurchaseFlow
 * consumes the purchase and sets action 5, and endFlow resets to action 0 on cancel or error. Each
 * store call first goes through connect.
 */
package com.renralia.joshige.makai.en.service;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renralia.joshige.common.purchase.intreface.PurchaseActionCallback;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.adv.AdvHelper;
import com.renralia.joshige.makai.en.delegate.ItemInfoDelegate;
import com.renralia.joshige.makai.en.dialog.progress.LoadingProgressDialog;
import com.renralia.joshige.makai.en.util.ItemInfo;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;
import com.renralia.joshige.makai.en.util.ResGetter;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ストア（Play Billing）での購入処理
 * Buys the product of the charge flow (action 1), hands the store's receipt to JsgChargeHelper
 * (action 2, posted by ChargeHelper) and consumes the purchase at the end (action 4 -> 5).
 */
public class PurchaseService implements PurchasesUpdatedListener {

    // WebviewActivity shows its "on hold" message for this code.
    public static final int PENDING_RESPONSE_CODE = 60;

    private Activity activity;
    /**
     * Charge-flow state: changes are stored with saveData, and most steps first reload it with
     * loadData.
     */
    private JsgChargeHelper mJoshigeChargeIf;
    private PurchaseActionCallback callback;
    private BillingClient billingClient;
    /**
     * Starts empty and is replaced once startProductService's detail query succeeds; AdvHelper
     * receives whatever it holds when a purchase is consumed.
     */
    private ItemInfo itemInfo = new ItemInfo(new ArrayList<ProductDetails>());
    /**
     * Set only for a restart; cancelProgressDialog dismisses it and clears it.
     */
    private LoadingProgressDialog progressDialog;

    public PurchaseService(Activity activity, JsgChargeHelper joshigeChargeIf, PurchaseActionCallback callback) {
        this.activity = activity;
        mJoshigeChargeIf = joshigeChargeIf;
        this.callback = callback;
        // Registers this object as the listener, so purchase-screen results arrive in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * At start: loads the store's item info and, outside a running charge flow, offers to recover
     * a purchase that was left unconsumed.
     */
    public void startProductService() {
        connect(new Runnable() {
            @Override
            public void run() {
                loadItemInfo(new ItemInfoDelegate() {
                    @Override
                    public void onLoaded(ItemInfo info) {
                        // onError does nothing, so a failed load leaves itemInfo as it was.
                        itemInfo = info;
                    }

                    @Override
                    public void onError() {
                    }
                });
                billingClient.queryPurchasesAsync(getQueryPurchasesParams(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            return;
                        }
                        // The pending flag is recorded before the check for a paid purchase.
                        savePending(purchases);
                        // The dialog needs a paid purchase, no recovery already running, no saved
                        // request URL (endFlow sets it to ""), and a WebviewActivity host.
                        if (findPurchase(purchases, null) != null && !WebviewActivity.incompleteSettlementing
                                && mJoshigeChargeIf.loadRequestUrl().equals("") && activity instanceof WebviewActivity) {
                            ((WebviewActivity) activity).showRestartIncompletePurchaseDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Buys the product of the charge flow; an unconsumed purchase of it is handed in instead.
     * restart (the recovery dialogs) hands in any unconsumed purchase, and cancels when there is
     * none.
     */
    public void startService(final boolean restart) {
        if (restart) {
            // Set before connecting, so a startProductService check that runs meanwhile does not
            // offer the dialog again; endFlow clears it.
            WebviewActivity.incompleteSettlementing = true;
            progressDialog = new LoadingProgressDialog(activity);
            progressDialog.show();
        }
        connect(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(getQueryPurchasesParams(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            endFlow(billingResult.getResponseCode());
                            return;
                        }
                        savePending(purchases);
                        // Reloaded so that getProductId reads the product stored by the charge
                        // flow.
                        mJoshigeChargeIf.loadData();
                        // A restart accepts a paid purchase of any product; a normal call only
                        // accepts the product being bought.
                        Purchase purchase = findPurchase(purchases, restart ? null : mJoshigeChargeIf.getProductId());
                        if (purchase != null) {
                            handPurchase(purchase);
                        } else if (restart) {
                            // A restart with nothing to recover counts as a cancel, so the cancel
                            // callback runs instead of an error.
                            endFlow(BillingClient.BillingResponseCode.USER_CANCELED);
                        } else {
                            launchPurchase();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // This covers USER_CANCELED, which endFlow treats as a cancel; OK with a null list also
        // goes to the cancel callback.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            endFlow(billingResult.getResponseCode());
            return;
        }
        savePending(purchases);
        Purchase purchase = findPurchase(purchases, mJoshigeChargeIf.getProductId());
        if (purchase != null) {
            handPurchase(purchase);
        } else {
            // No paid purchase of the product, such as a pending one: savePending has just set the
            // flag, so 60 goes down endFlow's error path as the on-hold code.
            endFlow(mJoshigeChargeIf.isPending() ? PENDING_RESPONSE_CODE : BillingClient.BillingResponseCode.OK);
        }
    }

    /**
     * Action 4: consumes the store purchase of the product, reports it, and moves to action 5.
     * Without a purchase to consume, the flow still moves on.
     */
    public void finishPurchaseFlow() {
        mJoshigeChargeIf.loadData();
        connect(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(getQueryPurchasesParams(), new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // The response code is not read here; a failed query yields null
                        // purchases, findPurchase returns null, and the flow still moves to action
                        // 5.
                        final Purchase purchase = findPurchase(purchases, mJoshigeChargeIf.getProductId());
                        if (purchase == null) {
                            finishAction();
                            return;
                        }
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.consumeAsync(params, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Registered only after a successful consume, using the first
                                    // product and the order id.
                                    new AdvHelper(purchase.getProducts().get(0), itemInfo).registerPurchase(purchase.getOrderId());
                                }
                                finishAction();
                            }
                        });
                    }
                });
            }
        });
    }

    public void cancelProgressDialog() {
        // Safe to call when no dialog exists or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }

    // 購入画面を表示
    private void launchPurchase() {
        List<String> productIds = Collections.singletonList(mJoshigeChargeIf.getProductId());
        billingClient.queryProductDetailsAsync(getQueryProductDetailsParams(productIds), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    endFlow(billingResult.getResponseCode());
                    return;
                }
                // An id the store does not know gives an empty list, which is treated as
                // ITEM_UNAVAILABLE and shown as an error.
                if (productDetailsList.isEmpty()) {
                    endFlow(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                    return;
                }
                BillingFlowParams.ProductDetailsParams product = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsList.get(0)).build();
                BillingFlowParams params = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(product)).build();
                // The answer comes to onPurchasesUpdated.
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                // If the screen cannot be opened, the flow ends here with the store's code.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    endFlow(result.getResponseCode());
                }
            }
        });
    }

    // The store's receipt goes to the charge flow: at action 2 ChargeHelper posts it.
    private void handPurchase(Purchase purchase) {
        mJoshigeChargeIf.loadData();
        // Takes the product from the purchase, so a recovered purchase replaces whatever product
        // was stored.
        mJoshigeChargeIf.setProductId(purchase.getProducts().get(0));
        // Clears any error status left by an earlier attempt.
        mJoshigeChargeIf.setErrorStatus(0);
        mJoshigeChargeIf.setAction(2);
        mJoshigeChargeIf.saveData();
        mJoshigeChargeIf.saveResponseData(BillingClient.BillingResponseCode.OK, purchase.getSignature(), purchase.getOriginalJson());
        // The callback is invoked only after saveData and saveResponseData, so it reads the new
        // state.
        callback.callbackPurchaseResult();
    }

    private void finishAction() {
        // No loadData here: finishPurchaseFlow already reloaded the state before querying.
        mJoshigeChargeIf.setAction(5);
        mJoshigeChargeIf.saveData();
        callback.callbackPurchaseResult();
    }

    /**
     * Ends the flow with nothing to hand in. A cancel (or nothing found) goes to the cancel
     * callback; a store error is kept for WebviewActivity's billing error dialog, which shows when
     * the site page is loaded.
     */
    private void endFlow(int responseCode) {
        mJoshigeChargeIf.loadData();
        mJoshigeChargeIf.setAction(0);
        mJoshigeChargeIf.saveData();
        // An empty request URL marks that no charge flow is under way; startProductService checks
        // for it.
        mJoshigeChargeIf.saveRequestUrl("");
        WebviewActivity.incompleteSettlementing = false;
        cancelProgressDialog();
        // OK here means nothing was found to hand in, so it is handled like a user cancel.
        if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            callback.callbackCanceledIncompleteSettlement();
            return;
        }
        // A static field, so WebviewActivity can read it when it shows the billing error dialog.
        WebviewActivity.chargeErrorReponseCode = responseCode;
        mJoshigeChargeIf.loadSiteResultData();
        // WebView loading must run on the main thread, so it is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no site callback URL, reload() is called instead.
                if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                    ((ControlUrl) activity).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                } else {
                    ((ControlUrl) activity).reload();
                }
            }
        });
    }

    // ストアのアイテム情報（全商品）を取得
    private void loadItemInfo(final ItemInfoDelegate delegate) {
        List<String> productIds = new ArrayList<String>();
        // Ids come from resources "product_id_1" up to "product_id_N"; for example, a quantity of
        // 3 queries ids 1, 2 and 3.
        int quantity = ResGetter.getInteger("product_quantity");
        for (int i = 1; i <= quantity; i++) {
            productIds.add(ResGetter.getStr("product_id_" + i));
        }
        billingClient.queryProductDetailsAsync(getQueryProductDetailsParams(productIds), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    delegate.onLoaded(new ItemInfo(productDetailsList));
                } else {
                    delegate.onError();
                }
            }
        });
    }

    // A purchase that is paid and not consumed, of productId (any product when null).
    private Purchase findPurchase(List<Purchase> purchases, String productId) {
        if (purchases == null) {
            return null;
        }
        for (Purchase purchase : purchases) {
            // Returns the first match in list order; pending purchases never match.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && (productId == null || purchase.getProducts().contains(productId))) {
                return purchase;
            }
        }
        return null;
    }

    private void savePending(List<Purchase> purchases) {
        boolean pending = false;
        // Callers reach this only after an OK result. The flag becomes false when nothing is
        // pending, which clears an earlier true.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                pending = true;
            }
        }
        mJoshigeChargeIf.setPending(pending);
    }

    private void connect(final Runnable onConnected) {
        // When the client is already connected, the callback runs at once on the caller's thread.
        if (billingClient.isReady()) {
            onConnected.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a failed setup the requests that follow answer with the store's error.
                onConnected.run();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private QueryPurchasesParams getQueryPurchasesParams() {
        // Only one-time in-app products are queried; subscriptions never appear here.
        return QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
    }

    private QueryProductDetailsParams getQueryProductDetailsParams(List<String> productIds) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();
        // Builds one INAPP entry per id, in the same order as the list.
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }
}
