/*
 * Loads an image from a URL on a worker thread and, back on the main thread, sets it as the footer
 * layout's background. A failed load only logs an error and leaves the old background in place.
 */
package com.renralia.joshige.makai.en.footer;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.FooterButtonImageDelegate;

/**
 * Sets the footer's background from an image URL (the page's "background_image").
 */
public class FooterBackgroundFactory {

    private Activity activity;

    public FooterBackgroundFactory(Activity activity) {
        this.activity = activity;
    }

    public void create(String backgroundImageInfo) {
        final View footerLayout = activity.findViewById(R.id.footerLayout);
        FooterButtonSetter.loadImage(activity, backgroundImageInfo, new FooterButtonImageDelegate() {
            @Override
            public void onImageLoaded(Drawable image) {
                // This runs through loadImage's runOnUiThread, so the view is changed on the main
                // thread.
                footerLayout.setBackground(image);
            }
        });
    }
}
