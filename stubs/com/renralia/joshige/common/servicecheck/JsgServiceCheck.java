// Stand-in for the platform's service check: the members this app calls. There is no service
// state to check here, so every check completes: onCompleteCheck is posted on the main thread.
package com.renralia.joshige.common.servicecheck;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

public class JsgServiceCheck {

    public interface CompleteCheckInterface {
        void onCompleteCheck();
    }

    public void initJsgServiceCheck(String appId, Drawable icon, boolean debug) {
    }

    public void onceForceCheck() {
    }

    public void dismissDialog() {
    }

    public void serviceCheck(Activity activity, String userAgent, String snsId, final CompleteCheckInterface completeCheck) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completeCheck.onCompleteCheck();
            }
        });
    }
}
