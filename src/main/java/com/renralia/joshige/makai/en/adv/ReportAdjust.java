/*
 * Builds Adjust events with callback parameters for the terminal, platform, contents and SNS id,
 * then adds revenue and an order id when present. purchase sends the purchase event, plus an extra
 * event without revenue when the product is product_id_12.
 */
package com.renralia.joshige.makai.en.adv;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ItemInfo;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

public class ReportAdjust {

	/**
	 * A static field that each trackEvent call overwrites, so its value is shared by all calls.
	 */
	private static String currencyCode = "";

	// 広告計測イベントの送信
	public static void trackEvent(String token, AdvInfo advInfo) {

		double purchasePrice = advInfo.getPrice();
		currencyCode = advInfo.getCurrencyCode();

		// イベント送信。
		AdjustEvent ae = getAdjustEvent(token, advInfo);
		// 価格指定
		if (purchasePrice>0 && !currencyCode.equals("")) {
			ae.setRevenue(purchasePrice, currencyCode);
		}
		// A non-empty order id is sent both as the Adjust order id and as an order_id callback
		// parameter.
		if (advInfo.getOrderId() != null && !"".equals(advInfo.getOrderId())){
			ae.setOrderId(advInfo.getOrderId());
			ae.addCallbackParameter("order_id", advInfo.getOrderId());
		}
		Adjust.trackEvent(ae);
	}

	/*購入の送信*/
	public static void purchase(String productId, ItemInfo itemInfo, String orderId) throws Exception{
		AdvInfo advInfo = new AdvInfo(productId, itemInfo, orderId);

		trackEvent(App.getInstance().getString(R.string.adjust_purchase), advInfo);

		if (productId.equals(App.getInstance().getString(R.string.product_id_12))){
			trackEvent(App.getInstance().getString(R.string.adjust_android_48Hitem), new AdvInfo());
		}
	}

	public static AdjustEvent getAdjustEvent(String token, AdvInfo advInfo){
		JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());
		// Stored start data is loaded into the helper before the terminal key and SNS id are read
		// from it.
		Preference.loadAppStartData(jsgCommonHelper);
		// イベントトークンとコールバックパラメータを設定
		AdjustEvent ae = new AdjustEvent(token);
		// VID is the terminal key, two commas, then the VLink unique id, for example "K,,U".
		ae.addCallbackParameter("VID", jsgCommonHelper.getTerminalKey() +",,"+ VLinkHelper.getUniqueID());
		ae.addCallbackParameter("platform_id", App.getInstance().getString(R.string.plat_form_id));
		ae.addCallbackParameter("contents_id", App.getInstance().getString(R.string.contents_id));
		ae.addCallbackParameter("sns_id", jsgCommonHelper.getAppSnsId());
		ae.addCallbackParameter("token", token);

		return ae;
	}

}
