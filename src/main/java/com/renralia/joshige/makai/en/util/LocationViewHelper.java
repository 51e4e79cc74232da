/*
 * Shows a full-screen loading layout over the page and animates it by cycling its background
 * through ten drawable frames. Showing makes the layout visible and then starts a Handler loop
 * that reposts itself every 100 ms; hiding stops that loop first and then removes the layout. The
 * handler and runnable fields are both null while no loop runs and both set while one does, and
 * start and stop check exactly that pair. The constructor needs the activity's content to already
 * contain locationViewLayout, since every method uses the view it finds there.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.renralia.joshige.makai.en.R;

/**
 * ページ読み込み中のロケーションView（activity_webview の locationViewLayout）を表示・非表示するヘルパークラス
 */
public class LocationViewHelper {

    private RelativeLayout layout;
    private Handler handler;
    private Runnable runnable;
    /**
     * Background frames, cycled every 100 ms while the layout is shown.
     */
    private final int[] images = {
            R.drawable.location_01,
            R.drawable.location_02,
            R.drawable.location_03,
            R.drawable.location_04,
            R.drawable.location_05,
            R.drawable.location_06,
            R.drawable.location_07,
            R.drawable.location_08,
            R.drawable.location_09,
            R.drawable.location_10
    };

    public LocationViewHelper(Activity activity) {
        layout = activity.findViewById(R.id.locationViewLayout);
        // Taps do not reach the page while the layout is shown.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true marks each event, ACTION_DOWN included, as consumed by this
                // layout, so no later event of the gesture goes to views below it.
                return true;
            }
        });
    }

    public void showLocationViewLayout() {
        layout.setVisibility(View.VISIBLE);
        startFrameAnimation();
    }

    public void hideLocationViewLayout() {
        stopFrameAnimation();
        layout.setVisibility(View.GONE);
    }

    public boolean isLocationViewVisible() {
        return layout.getVisibility() == View.VISIBLE;
    }

    private void startFrameAnimation() {
        // A page start while shown keeps the running loop.
        if (handler == null && runnable == null) {
            // A Handler built with no Looper argument binds to the calling thread's looper, so the
            // loop's frames run on the thread that called showLocationViewLayout.
            handler = new Handler();
            runnable = new Runnable() {
                int count = 0;

                @Override
                public void run() {
                    layout.setBackgroundResource(images[count]);
                    // The next frame is scheduled before the index moves on, and the modulo wraps
                    // it: with ten frames, count 9 becomes (9 + 1) % 10 = 0, so the frames repeat
                    // until stopped.
                    handler.postDelayed(this, 100);
                    count = (count + 1) % images.length;
                }
            };
            handler.post(runnable);
        }
    }

    private void stopFrameAnimation() {
        if (handler != null && runnable != null) {
            // Removing the pending post stops any frame from being set after hiding, and clearing
            // both fields lets the next show build a new loop that starts again at frame 0.
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }
}
