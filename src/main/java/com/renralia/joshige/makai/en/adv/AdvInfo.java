/*
 * Holds the price, currency code and optional order id for one measurement event. The purchase
 * constructors take the price and currency from ItemInfo, and fall back to a price from integer
 * resources with "JPY". The no-argument form has price 0 and an empty currency, which both
 * reporters treat as carrying no revenue, and its orderId stays null.
 */
package com.renralia.joshige.makai.en.adv;

import com.renralia.joshige.makai.en.util.ItemInfo;
import com.renralia.joshige.makai.en.util.ResGetter;

public class AdvInfo {
    private int price;
    private String currencyCode;
    private String orderId;

    public AdvInfo() {
        price = 0;
        currencyCode = "";
    }

    public AdvInfo(String productId, ItemInfo itemInfo) throws Exception {
        price = itemInfo.getItemPrice(productId);
        currencyCode = itemInfo.getPriceCurrencyCode(productId);

        // If either value is missing, both are replaced. A store price of 0 becomes the resource
        // price with "JPY", and an unknown product leaves the price at 0.
        if(price == 0 || currencyCode.equals("")){
            price = getAppItemData(productId);
            currencyCode = "JPY";
        }
    }

    public AdvInfo(String productId, ItemInfo itemInfo, String orderId) throws Exception {
        price = itemInfo.getItemPrice(productId);
        currencyCode = itemInfo.getPriceCurrencyCode(productId);
        this.orderId = orderId;

        if(price == 0 || currencyCode.equals("")){
            price = getAppItemData(productId);
            currencyCode = "JPY";
        }
    }

    public int getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    // IDを元にリソースからアプリ内アイテムの価格を取得
    public int getAppItemData(String productId) {


        // Ids product_id_1 through product_id_N are checked, where N is product_quantity. A match
        // at product_id_3 returns product_price_3, and no match returns 0.
        int quantity = ResGetter.getInteger("product_quantity");
        for (int i = 1; i <= quantity; i++) {
            String iabProduct = ResGetter.getStr("product_id_" + String.valueOf(i));
            if(productId.equals(iabProduct)) {
                return getItemPrice(i);

            }
        }
        return 0;
    }

    private int getItemPrice(int itemId) {
        return ResGetter.getInteger("product_price_" + String.valueOf(itemId));

    }
}
