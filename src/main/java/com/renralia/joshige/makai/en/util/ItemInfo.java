package com.renralia.joshige.makai.en.util;

import com.android.billingclient.api.ProductDetails;

import java.util.HashMap;
import java.util.List;

/**
 * ストアのアイテム情報（商品IDごとの価格と通貨）
 */
public class ItemInfo {

    private final HashMap<String, Integer> prices = new HashMap<String, Integer>();
    private final HashMap<String, String> currencyCodes = new HashMap<String, String>();

    public ItemInfo(List<ProductDetails> productDetailsList) {
        for (ProductDetails details : productDetailsList) {
            ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
            if (offer == null) {
                continue;
            }
            // The store gives millionths of the currency unit; whole units are kept.
            prices.put(details.getProductId(), (int) (offer.getPriceAmountMicros() / 1000000L));
            currencyCodes.put(details.getProductId(), offer.getPriceCurrencyCode());
        }
    }

    /**
     * @return the price in whole units, 0 when the store did not give the product
     */
    public int getItemPrice(String productId) {
        Integer price = prices.get(productId);
        return price == null ? 0 : price;
    }

    /**
     * @return the currency code, "" when the store did not give the product
     */
    public String getPriceCurrencyCode(String productId) {
        String code = currencyCodes.get(productId);
        return code == null ? "" : code;
    }
}
