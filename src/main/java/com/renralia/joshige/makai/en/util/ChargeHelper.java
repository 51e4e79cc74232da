/*
 * Runs a purchase flow as a state machine whose state lives in JsgChargeHelper. startJsgChargeFlow
 * reloads the saved data, reads the current action number and acts on it. The host activity must
 * implement ControlUrl, ControlView and ControlButton, because it is told which page to load and
 * when to lock or unlock its UI. checkRetryCharge handles URLs the web view reaches:
 * JsgChargeHelper classifies the URL, and the result starts the flow or opens an error or restart
 * dialog. The PurchaseService kept in App calls startJsgChargeFlow again after each purchase
 * result, so the flow advances by re-entering itself, and counters in this object cap how often a
 * step repeats.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.renralia.joshige.common.purchase.intreface.PurchaseActionCallback;
import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.dialog.alert.ErrorOccurredDialog;
import com.renralia.joshige.makai.en.dialog.alert.ItemDownloadedDialog;
import com.renralia.joshige.makai.en.dialog.alert.RestartItemDownloadedDialog;
import com.renralia.joshige.makai.en.service.ChargeService;
import com.renralia.joshige.makai.en.service.PurchaseService;
import com.renralia.joshige.makai.en.webviewif.ControlButton;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;
import com.renralia.joshige.makai.en.webviewif.ControlView;

import org.apache.commons.lang3.StringUtils;

public class ChargeHelper {

    // Local Variables

    private Activity context;
    /**
     * Counts PurchaseService restarts during action 2 while the response code is 0 but no
     * signature has arrived; every checkRetryCharge call resets it.
     */
    private int googleConnectionCount = 0;
    /**
     * Counts re-posts after an error status in action 2; it resets only once the limit is passed,
     * not in checkRetryCharge.
     */
    private int jsgChargeResponseCount = 0;
    private JsgChargeHelper mJoshigeChargeIf;

    // Local Constants
    private static final int JSG_CHARGE_RESPONSE_COUNT = 3;
    private static final int SIGNATURE_RETRY_COUNT = 5;

    public ChargeHelper(Activity activity){
        context = activity;

        mJoshigeChargeIf = new JsgChargeHelper(activity, App.getEnvironmentHelper().getAppId(), context.getString(R.string.advertisement_flag), context.getString(R.string.advertisement_type));
    }

    public void startJsgChargeFlow() {

        // At action 3 the saved data is not reloaded, so the in-memory state that ChargeService
        // works with is kept. The response and site-result data are reloaded every time.
        if (3 != mJoshigeChargeIf.getAction()) {
            mJoshigeChargeIf.loadData();
        }
        mJoshigeChargeIf.loadResponseData();
        mJoshigeChargeIf.loadSiteResultData();

        switch (mJoshigeChargeIf.getAction()) {
            case 0:
                break;
            case 1:
                getPurchaseService().startService(false);
                break;

            case 2:
                // Response code 0 with an empty signature sends the flow back to PurchaseService.
                // Any other combination locks the UI and posts the result to the callback URL.
                if (0 == mJoshigeChargeIf.getResponseCode() && mJoshigeChargeIf.getSignatureData().equals("")) {
                    // The counter is incremented before the check, so passes 1 through 5 restart
                    // the service and the sixth falls through to unlocking the UI and leaving the
                    // page.
                    if (SIGNATURE_RETRY_COUNT >= ++googleConnectionCount) {
                        getPurchaseService().startService(false);
                    } else {
                        // The site callback URL is preferred; when none is set, the current page
                        // is reloaded instead.
                        if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ControlUrl) context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                                }
                            });
                        } else {
                            ((ControlUrl) context).reload();
                        }
                        ((ControlView) context).hideLockView();
                        ((ControlButton) context).activeButton(true);
                        getPurchaseService().cancelProgressDialog();
                    }
                } else {
                    ((ControlView) context).showLockView();
                    ((ControlButton) context).nonActiveButton(false);
                    if (mJoshigeChargeIf.getErrorStatus() == 1) {
                        // With a limit of 3, an error status is retried by re-posting on passes 1
                        // to 3, and the fourth pass gives up.
                        if (JSG_CHARGE_RESPONSE_COUNT >= ++jsgChargeResponseCount) {
                            mJoshigeChargeIf.setErrorStatus(0);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((ControlUrl) context).postUrl(mJoshigeChargeIf.getDefaultCallbackUrl(App.getEnvironmentHelper().getJoshigeUrl()), mJoshigeChargeIf.returnParamList(App.getEnvironmentHelper().getSiteUrl()).getBytes());
                                }
                            });
                        } else {
                            if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((ControlUrl) context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                                    }
                                });
                            } else {
                                ((ControlUrl) context).reload();
                            }
                            ((ControlView) context).hideLockView();
                            ((ControlButton) context).activeButton(true);
                            getPurchaseService().cancelProgressDialog();
                            // Giving up resets the counter and the incomplete-settlement flag,
                            // clears the saved request URL and sets action 0. Both data sets are
                            // then saved, so the next start begins at action 0, and the activity
                            // result is CANCELED.
                            jsgChargeResponseCount = 0;
                            WebviewActivity.incompleteSettlementing = false;
                            mJoshigeChargeIf.saveRequestUrl("");
                            mJoshigeChargeIf.setAction(0);
                            mJoshigeChargeIf.saveData();
                            mJoshigeChargeIf.saveSiteResultData();
                            context.setResult(Activity.RESULT_CANCELED, null);
                        }
                    } else {
                        // Without an error status, the error flag is cleared and the result
                        // parameters are posted to the default callback URL built from the
                        // environment's URLs.
                        mJoshigeChargeIf.setErrorStatus(0);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ControlUrl) context).postUrl(mJoshigeChargeIf.getDefaultCallbackUrl(App.getEnvironmentHelper().getJoshigeUrl()), mJoshigeChargeIf.returnParamList(App.getEnvironmentHelper().getSiteUrl()).getBytes());
                            }
                        });
                    }
                }
                // Every action 2 path reaches this line.
                WebviewActivity.startNotify = false;
                break;

            case 3:
                new ChargeService(mJoshigeChargeIf, this).execute();
                break;

            case 4:
                getPurchaseService().finishPurchaseFlow();
                break;

            case 5:
                mJoshigeChargeIf.saveRequestUrl("");
                // While an incomplete settlement is being handled, the page is left as it is; the
                // block below covers that case.
                if (!WebviewActivity.incompleteSettlementing) {

                    if (!mJoshigeChargeIf.getSiteCallBackUrl().equals("")) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ControlUrl) context).loadUrl(mJoshigeChargeIf.getSiteCallBackUrl());
                            }
                        });
                    } else {
                        ((ControlUrl) context).reload();
                    }
                }
                mJoshigeChargeIf.setAction(0);
                mJoshigeChargeIf.saveData();
                mJoshigeChargeIf.saveSiteResultData();
                // Only an incomplete settlement whose request URL now reads back empty ends here.
                // Response code 0 shows the item-downloaded dialog, and the flag and progress
                // dialog are cleared whatever the code.
                if (WebviewActivity.incompleteSettlementing && mJoshigeChargeIf.loadRequestUrl().equals("")) {
                    if (mJoshigeChargeIf.getResponseCode() == 0) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new ItemDownloadedDialog(context).show();
                            }
                        });
                    }
                    WebviewActivity.incompleteSettlementing = false;
                    getPurchaseService().cancelProgressDialog();
                }
                break;
            default:
                break;
        }
    }

    public void checkRetryCharge(String url, boolean retryProcess) {
        // Each new URL starts the signature restarts from a fresh count.
        googleConnectionCount = 0;
        // handlingJsgUrl classifies the URL: 1 starts the flow, 2 shows the error dialog, 3 shows
        // the restart dialog, and 0 or any other value does nothing.
        switch (mJoshigeChargeIf.handlingJsgUrl(url)) {
            case 0:
                break;
            case 1:
                if (retryProcess) {
                    WebviewActivity.retryProcess = true;
                }
                startJsgChargeFlow();
                break;
            case 2:
                errorComfirmDialog();
                break;
            case 3:
                reStartComfirmDialog();
                break;
            default:
                break;
        }
    }

    public void reStartComfirmDialog() {

        // The restart dialog appears only when retry messages are on and the last response code is
        // 0; otherwise the flow simply resumes.
        if (WebviewActivity.retryMessage) {
            if (mJoshigeChargeIf.getResponseCode() == 0) {
                new RestartItemDownloadedDialog(context, this, mJoshigeChargeIf).show();
            } else {
                startJsgChargeFlow();
            }
        } else {
            startJsgChargeFlow();
        }
    }

    public void errorComfirmDialog() {
        String id = "";
        // The dialog gets the charge info id, or the response payment id when the charge info id
        // is null or empty.
        if (StringUtils.isEmpty(mJoshigeChargeIf.getChargeInfoId())) {
            id = mJoshigeChargeIf.getResponsePaymentId();
        } else {
            id = mJoshigeChargeIf.getChargeInfoId();
        }
        new ErrorOccurredDialog(context, this, mJoshigeChargeIf, id).show();
    }

    /**
     * One PurchaseService is kept in App and created lazily with this helper's activity and
     * callback; the game screen drops it when it is destroyed, so the next one makes its own.
     */
    public PurchaseService getPurchaseService(){
        if (App.getPurchaseService() == null){
            App.setPurchaseService(createInstancePurchaseService());
        }
        return App.getPurchaseService();
    }

    /**
     * The callback ties the service back into this helper. A purchase result re-enters
     * startJsgChargeFlow, and a canceled incomplete settlement shows a centered long toast, but
     * only when retry messages are on.
     */
    private PurchaseService createInstancePurchaseService(){

        return new PurchaseService(context, mJoshigeChargeIf, new PurchaseActionCallback() {

            @Override
            public void callbackPurchaseResult() {
                startJsgChargeFlow();
            }

            @Override
            public void callbackCanceledIncompleteSettlement() {
                if (WebviewActivity.retryMessage) {
                    Toast toast = Toast.makeText(App.getInstance(), "The process has been canceled.",
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }


}
