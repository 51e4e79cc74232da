/*
 * Measures the usable window and fits the largest 9:16 portrait area inside it without changing
 * that ratio. The constructor does all the work once, and the getters only return stored results:
 * the raw size, the fitted app screen size, and half of the leftover space, which is the blank on
 * each side of the fitted area.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowMetrics;

public class DisplayHelper {

    private final float wideWidth = 9;
    private final float wideHeight = 16;

    private float displayWidth;
    private float displayHeight;
    private float resizedWidth;
    private float resizedHeight;
    /**
     * The constructor sets only one of the two blanks; the other stays 0.
     */
    private float bottomBlank = 0;
    private float sideBlank = 0;

    public DisplayHelper(Activity activity) {

        // From API 30 the height excludes the system bar insets; older versions use the full real
        // display size, bars included.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            this.displayWidth = windowMetrics.getBounds().width();
            this.displayHeight = windowMetrics.getBounds().height() - insets.top - insets.bottom;
        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
            defaultDisplay.getRealMetrics(metrics);
            this.displayWidth = metrics.widthPixels;
            this.displayHeight = metrics.heightPixels;
        }

        // For example, 1080x2400 has a ratio of 0.45, not wider than 0.5625, so the width stays
        // 1080, the height becomes 1920 and bottomBlank is (2400-1920)/2 = 240. A 1600x2000 window
        // (ratio 0.8) keeps height 2000, its width becomes 1125 and sideBlank is 237.5.
        if (isLargerThanWideRatio()) {
            this.resizedHeight = displayHeight;
            this.resizedWidth = resizedHeight * wideWidth / wideHeight;
            this.sideBlank = (displayWidth - resizedWidth) * 0.5f;
        } else {
            this.resizedWidth = displayWidth;
            this.resizedHeight = resizedWidth * wideHeight / wideWidth;
            this.bottomBlank = (displayHeight - resizedHeight) * 0.5f;
        }
    }

    private boolean isLargerThanWideRatio() {
        float wideRatio = wideWidth / wideHeight;
        float displayRatio = displayWidth / displayHeight;

        return wideRatio < displayRatio;
    }

    public float getDisplayWidth() {
        return this.displayWidth;
    }

    public float getDisplayHeight() {
        return this.displayHeight;
    }

    public float getAppScreenWidth() {
        return this.resizedWidth;
    }

    public float getAppScreenHeight() {
        return this.resizedHeight;
    }

    public float getBottomBlank() {
        return this.bottomBlank;
    }

    public float getSideBlank() {
        return this.sideBlank;
    }

}
