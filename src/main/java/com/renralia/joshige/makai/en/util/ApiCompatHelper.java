/*
 * Thin wrappers around constructors and a lookup that need newer API levels. The channel-id
 * Notification.Builder, AdaptiveIconDrawable and the float-inset InsetDrawable need API 26,
 * ShortcutInfo.Builder needs API 25, and class-based getSystemService needs API 23. No method here
 * checks the running version, so callers must do so before calling.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import com.renralia.joshige.makai.en.App;

public final class ApiCompatHelper {

    /**
     * Creates a Notification.Builder for the given channel id.
     *
     * @param context Context
     * @param id notification channel id
     * @return the builder
     */
    public static Notification.Builder createNotificationBuilder(Context context, String id) {
        return new Notification.Builder(context, id);
    }

    public static ShortcutInfo.Builder createShortcutInfoBuilder(Context context, String shortcutId) {
        return new ShortcutInfo.Builder(context, shortcutId);
    }

    public static AdaptiveIconDrawable createAdaptiveIconDrawable(Drawable backgroundDrawable, Drawable foregroundDrawable) {
        return new AdaptiveIconDrawable(backgroundDrawable, foregroundDrawable);
    }

    /**
     * inset is a fraction of the drawable's bounds applied to all four sides; for example, 0.25
     * leaves the middle half of the width and height for the drawable.
     */
    public static InsetDrawable createInsetDrawable(Drawable drawable, float inset) {
        return new InsetDrawable(drawable, inset);
    }

    public static Object getSystemService(App app, Class serviceClass) {
        return app.getSystemService(serviceClass);
    }

    /**
     * Empty placeholder.
     */
    public static void placeholder() {
    };

    /**
     * Empty placeholder.
     */
    public static void placeholder2() {
    };
}
