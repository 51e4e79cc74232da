/*
 * Adds a service status check to every resume, and subclasses continue in
 * onResumeAfterJsgServiceCheck once the check completes; returning from the background first
 * dismisses any open check dialog and forces one check.
 */
package com.renralia.joshige.makai.en;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;

public class BaseJsgServiceCheckActivity extends BaseActivity {

    /**
     * onRestart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        App.getJsgServiceCheck().dismissDialog(); // フォアグラウンド移行時に表示されているダイアログを一旦消去する
        App.getJsgServiceCheck().onceForceCheck();// 前面に来た場合は強制監査を一度挟む
    }

    /**
     * onResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Subclass work that must wait for the check belongs in the hook below, not in onResume.
        App.getJsgServiceCheck().serviceCheck(this, mJoshigeCommonIf.getUA(), mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
            @Override
            public void onCompleteCheck() {
                onResumeAfterJsgServiceCheck();
            }
        });
    }

    /**
     * onResumeAfterJsgServiceCheck.
     */
    protected void onResumeAfterJsgServiceCheck() {
        // nop.
    }
}
