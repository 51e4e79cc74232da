package com.renralia.joshige.makai.en.footer;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.renralia.joshige.makai.en.R;

/**
 * Slides the footer in from below or out downwards.
 */
public class FooterAnimator {

    private static final long DURATION = 300;

    private int footerHeight;
    private Activity activity;

    public FooterAnimator(int footerHeight, Activity activity) {
        this.footerHeight = footerHeight;
        this.activity = activity;
    }

    public void setFooterVisibility(boolean visible) {
        View footerLayout = activity.findViewById(R.id.footerLayout);
        // Already in the requested state: nothing to slide.
        if (visible == (footerLayout.getVisibility() == View.VISIBLE)) {
            return;
        }
        TranslateAnimation animation = visible
                ? new TranslateAnimation(0, 0, footerHeight, 0)
                : new TranslateAnimation(0, 0, 0, footerHeight);
        animation.setDuration(DURATION);
        footerLayout.startAnimation(animation);
        // A hidden footer gives its room to the page.
        footerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
