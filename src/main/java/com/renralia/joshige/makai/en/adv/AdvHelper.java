/*
 * Reports install, app-start and purchase events to both Adjust and Firebase Analytics through
 * ReportAdjust and ReportFirebaseAnalytics. The product id and item info given to the two-argument
 * constructor are used only by registerPurchase.
 */
package com.renralia.joshige.makai.en.adv;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.ItemInfo;
import com.renralia.joshige.makai.en.util.Preference;

public class AdvHelper {
    private String productId;
    private ItemInfo itemInfo;

    public AdvHelper() {}

    public AdvHelper(String productId, ItemInfo itemInfo) {
        this.productId = productId;
        this.itemInfo = itemInfo;
    }

    public void registerPurchase(String orderId) {
        // Purchase reporting is skipped when the advertisement_flag resource is "1"; install and
        // app-start events are not gated by this flag.
        if(App.getInstance().getString(R.string.advertisement_flag).equals("1")) {
            return;
        }
        // Exceptions are swallowed here; if the Adjust call throws, the Firebase purchase is not
        // sent.
        try {
            ReportAdjust.purchase(productId, itemInfo, orderId);
            ReportFirebaseAnalytics.purchase(productId, itemInfo);

        }  catch(Exception e) {
            // 計測の失敗は無視する
        }
    }

    public void registerInstall() {
        // An empty stored install value means no install event has been recorded yet; saveInstall
        // afterwards stops the event from repeating.
        if(Preference.getInstall().length() == 0){
            ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_install), new AdvInfo());
            ReportFirebaseAnalytics.trackEvent(App.getInstance().getString(R.string.firebase_install), new AdvInfo());
            Preference.saveInstall();
        }
    }

    public void registerAppStart() {
        ReportAdjust.trackEvent(App.getInstance().getString(R.string.adjust_app_start), new AdvInfo());
        ReportFirebaseAnalytics.trackEvent(App.getInstance().getString(R.string.firebase_app_start), new AdvInfo());
    }

}
