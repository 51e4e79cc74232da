/*
 * Logs Firebase Analytics events, adding price and currency parameters when the price is positive
 * and the currency is non-empty. purchase logs the purchase, plus an extra event without revenue
 * for product_id_8 or product_id_16. The one-argument trackEvent rejects empty ids and otherwise
 * logs an event without revenue.
 */
package com.renralia.joshige.makai.en.adv;

import android.os.Bundle;
import android.util.Log;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ItemInfo;

import org.apache.commons.lang3.StringUtils;

public class ReportFirebaseAnalytics {
    private static String currencyCode = "";

    // 広告計測イベントの送信
    public static void trackEvent(String eventId, AdvInfo advInfo) {
        Log.w("Firebase", "*******+"+eventId);

        double purchasePrice = advInfo.getPrice();
        currencyCode = advInfo.getCurrencyCode();

        Bundle b = new Bundle();
        // The int price was widened to double and is stored under "price" together with
        // "currency".
        if (purchasePrice>0 && !currencyCode.equals("")){
            b.putDouble("price", purchasePrice);
            b.putString("currency", currencyCode);
        }

        App.getInstance().getFirebaseAnalytics().logEvent(eventId, b);
    }

    /* アプリ内課金の購入イベントを価格と通貨単位付きで送信する
     */
    public static void purchase(String productId, ItemInfo itemInfo) throws Exception{
        // Unlike the Adjust path, no order id is passed on here.
        AdvInfo advInfo = new AdvInfo(productId, itemInfo);

        trackEvent(App.getInstance().getString(R.string.firebase_purchase), advInfo);

        if (productId.equals(App.getInstance().getString(R.string.product_id_8))
                || productId.equals(App.getInstance().getString(R.string.product_id_16))){
            trackEvent(App.getInstance().getString(R.string.firebase_48h_coin), new AdvInfo());
        }
    }

    public static boolean trackEvent(String eventId) {
        Log.w("Firebase", "*******@"+eventId);
        // StringUtils.isEmpty is true for null and for "", and in either case the method returns
        // false without logging the event.
        if (StringUtils.isEmpty(eventId))
            return false;

        trackEvent(eventId, new AdvInfo());
        return true;
    }

}
