/*
 * Sets up the six footer image buttons from a list of params, taken in BUTTON_IDS order, each
 * "name" or "name:imageUrl". Each button gets its name as tag and content description, and
 * FooterHelper finds buttons by matching that tag. An empty name makes the button invisible with
 * no click handler. A click plays the default sound effect, then goes back, opens the support
 * menu, or passes the name to the page's native API. Images are fetched on a worker thread and
 * applied on the main thread.
 */
package com.renralia.joshige.makai.en.footer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.bgm.SePlayer;
import com.renralia.joshige.makai.en.delegate.FooterButtonImageDelegate;
import com.renralia.joshige.makai.en.webviewif.ControlUrl;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sets the six footer buttons from six params, each "name" or "name:imageUrl".
 * An empty name hides its button. "back" goes back, "support" opens the support menu, and any
 * other name is handed to the page through callNativeApi(name, {}).
 */
public class FooterButtonSetter {

    /**
     * This order maps param i to button i. FooterHelper also loops over this array and divides the
     * screen width by its length to size the footer.
     */
    static final int[] BUTTON_IDS = {
            R.id.footerButton1, R.id.footerButton2, R.id.footerButton3,
            R.id.footerButton4, R.id.footerButton5, R.id.footerButton6
    };

    private Activity activity;

    public FooterButtonSetter(Activity activity) {
        this.activity = activity;
    }

    public void createFooterForParams(ArrayList<String> footerParams) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // The list needs at least six entries; a shorter one throws IndexOutOfBoundsException.
            String param = footerParams.get(i);
            final String name = getName(param);
            // For "back" the lengths are equal, so imageUrl is "". For "shop:" followed by a URL,
            // the +1 skips the colon and imageUrl is the rest. "shop:" alone also gives "".
            String imageUrl = param.length() > name.length() ? param.substring(name.length() + 1) : "";
            final ImageButton button = activity.findViewById(BUTTON_IDS[i]);

            // Clears the image left from earlier params, so a reused button does not show it while
            // the new image loads or if that load fails.
            button.setImageDrawable(null);
            button.setTag(name);
            button.setContentDescription(name);
            if (name.length() == 0) {
                // INVISIBLE keeps the button's slot, so the other buttons stay in place.
                button.setVisibility(View.INVISIBLE);
                button.setOnClickListener(null);
                continue;
            }
            button.setVisibility(View.VISIBLE);
            // Re-enables the button, since FooterHelper may have disabled it under earlier params.
            button.setEnabled(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClick(name);
                }
            });
            if (imageUrl.length() > 0) {
                loadImage(activity, imageUrl, new FooterButtonImageDelegate() {
                    @Override
                    public void onImageLoaded(Drawable image) {
                        button.setImageDrawable(image);
                    }
                });
            }
        }
    }

    private void onButtonClick(String name) {
        SePlayer.getInstance().defaultSePlay();
        // The activity must implement ControlUrl, and must be a WebviewActivity for "support";
        // otherwise the cast throws on click.
        ControlUrl controlUrl = (ControlUrl) activity;
        if (name.equals("back")) {
            controlUrl.back();
        } else if (name.equals("support")) {
            ((WebviewActivity) activity).menupopOpen();
        } else {
            controlUrl.callNativeApi(name, new JSONObject());
        }
    }

    // The name is the text before the first ':', the image URL the rest.
    private static String getName(String param) {
        // Only the first colon splits the param, so colons inside the URL stay in the image part.
        int colon = param.indexOf(':');
        return colon < 0 ? param : param.substring(0, colon);
    }

    /**
     * Loads an image off the main thread and hands it to the delegate on the main thread.
     */
    static void loadImage(final Activity activity, final String imageUrl, final FooterButtonImageDelegate delegate) {
        // The network read must not run on the main thread, so each image gets its own new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(imageUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    final Drawable image = new BitmapDrawable(activity.getResources(), bitmap);
                    // Views may only be changed on the main thread, so the delegate is posted
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onImageLoaded(image);
                        }
                    });
                } catch (Exception e) {
                    // On failure the delegate is never called, so the target keeps no image or its
                    // old background.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
