/*
 * Controls a download progress overlay that already exists in the current activity's layout. The
 * constructor finds its views through App.getActivity() and sizes them from DisplayHelper's app
 * screen height. showProgressLayout resets the text and bar, blocks touches, fades the overlay in
 * and starts a Handler that cycles the background through ten images; updateProgressValues then
 * moves the bar and percentage. hideProgressLayout fades the overlay out and stops the cycling
 * only when the fade ends. The Handler and Runnable fields are the shared state that keeps at most
 * one frame loop running.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;

/**
 * 
 *  DownloadProgressLayoutを表示・非表示するヘルパークラス
 *
 */

public class DownloadProgressHelper {

    /**
     * Read from App when the object is created, before the constructor body runs, so the helper is
     * bound to whichever activity App reports at that moment.
     */
    private Activity context = App.getActivity();
    private RelativeLayout layout;
    private TextView percentage;
    private ProgressBar bar;
    private TextView message;
    private String customFont = "font/DF-KaKouMinCho-W5_1.ttf";
    private Handler handler;
    private Runnable runnable;
    private final  int[] images = {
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

    public DownloadProgressHelper() {

        layout = context.findViewById(R.id.progressRelativeLayout);
        percentage = context.findViewById(R.id.progressPercentage);
        bar = context.findViewById(R.id.progressView);
        message = context.findViewById(R.id.progressMessage);

        resizeProgressLayout();
    }

    public void showProgressLayout() {

        percentage.setText(R.string.progress_percentage);
        bar.setProgress(0);
        // Returning true consumes every touch, so views under the overlay cannot be tapped while
        // it shows.
        layout.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        layout.setVisibility(View.VISIBLE);
        AlphaAnimation alphaUp = new AlphaAnimation(0, 1);
        alphaUp.setDuration(350);
        layout.startAnimation(alphaUp);
        startFrameAnimation();
    }

    public void hideProgressLayout() {
        AlphaAnimation alphaDown = new AlphaAnimation(1, 0);
        alphaDown.setDuration(350);
        alphaDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The frames stop and the overlay is removed only after the fade finishes, so the
                // images keep changing while it fades.
                stopFrameAnimation();
                layout.setVisibility(View.GONE);
            }
        });
        layout.startAnimation(alphaDown);
    }

    public boolean isProgressVisible() {
        return layout.getVisibility() == View.VISIBLE;
    }

    public void updateProgressValues(int progress){
        // The bar and the text get the same value; for example, 42 sets the bar to 42 and the text
        // to "42%".
        bar.setProgress(progress);
        percentage.setText(progress + "%");
    }

    private void resizeProgressLayout() {

        // All sizes scale from the fitted app screen height. At 1920 px, the text is 48 px and the
        // percentage margin 877 px; the bar is 960 px wide with margins of 44 and 53 px, and the
        // message top margin is 80 px.
        DisplayHelper displayHelper = new DisplayHelper(context);

        //  Percentage resize
        int percentageTextSize = (int)(displayHelper.getAppScreenHeight() * 0.025f);
        int percentageMargin = (int)(displayHelper.getAppScreenHeight() * 0.457f);
        LinearLayout.LayoutParams percentageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        percentageLayoutParams.setMargins(percentageMargin, 0, 0, 0);
        percentageLayoutParams.gravity = Gravity.BOTTOM;
        percentage.setLayoutParams(percentageLayoutParams);
        percentage.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
        // Sizes are set in raw pixels, so they follow the computed values and not the user's font
        // scale.
        percentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, percentageTextSize);

        //  ProgressBar resize
        int barWidth = (int)(displayHelper.getAppScreenHeight() * 0.5f);
        int marginLeftBar = (int)(displayHelper.getAppScreenHeight() * 0.023f);
        int marginTopBar = (int)(displayHelper.getAppScreenHeight() * 0.028f);
        LinearLayout.LayoutParams ProgressBarLayoutParams = new LinearLayout.LayoutParams(barWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        ProgressBarLayoutParams.setMargins(marginLeftBar, marginTopBar, 0, 0);
        bar.setLayoutParams(ProgressBarLayoutParams);

        //  Message resize
        int messageTextSize = (int)(displayHelper.getAppScreenHeight() * 0.025f);
        int messageMargin = (int)(displayHelper.getAppScreenHeight() * 0.042f);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayoutParams.setMargins(0, messageMargin, 0, 0);
        message.setLayoutParams(messageLayoutParams);
        message.setTypeface(Typeface.createFromAsset(context.getAssets(), customFont));
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageTextSize);

    }

    private void startFrameAnimation() {
        // The null check stops a second show from starting another loop while one is running.
        if(handler == null && runnable == null){
            // new Handler() binds to the calling thread's Looper, so show must be called on a
            // thread that has one, normally the UI thread.
            handler = new Handler();
            runnable = new Runnable() {
                final int imagesSize = images.length - 1;
                int count = 0;

                @Override
                public void run() {
                    layout.setBackgroundResource(images[count]);
                    // Each frame schedules the next one 100 ms later, and count wraps after the
                    // last index, so one cycle of ten frames takes a second.
                    handler.postDelayed(this, 100);
                    count++;
                    if(imagesSize < count) {
                        count = 0;
                    }
                }
            };
            handler.post(runnable);
        }
    }

    private void stopFrameAnimation() {
        if (handler != null && runnable != null){
            handler.removeCallbacks(runnable);
            // Clearing both fields lets the next show start a fresh loop from the first image.
            handler = null;
            runnable = null;
        }
    }
}
