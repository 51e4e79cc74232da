package com.renralia.joshige.makai.en.footer;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.DisplayHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sets up the footer and enables its buttons by name. A name is looked up on the buttons as they
 * are shown: set from the page's footer params (six "name" or "name:imageUrl" strings) or, on the
 * platform pages, from the app's own footer.
 */
public class FooterHelper {

    /**
     * The app's own footer: back on the left, support on the right.
     */
    private static final ArrayList<String> DEFAULT_PARAMS = new ArrayList<String>(Arrays.asList("back", "", "", "", "", "support"));

    public int footerHeight;

    private Activity activity;
    private View footerLayout;

    public FooterHelper(Activity activity) {
        this.activity = activity;
        this.footerLayout = activity.findViewById(R.id.footerLayout);
        this.footerHeight = footerLayout.getLayoutParams().height;
    }

    /**
     * Shows the app's own footer. The site replaces it through footerOrder; the platform pages
     * (TRANSFER, JSG) get it back each time one of them is shown.
     */
    public void setFooter(FooterType footerType) {
        new FooterButtonSetter(activity).createFooterForParams(DEFAULT_PARAMS);
    }

    public void setAllbuttonEnable(ArrayList<String> footerParams, boolean enabled) {
        for (int id : FooterButtonSetter.BUTTON_IDS) {
            activity.findViewById(id).setEnabled(enabled);
        }
    }

    /**
     * Enables (isSite true) or disables the button with the given name, if the footer has one.
     */
    public void setButtonEnabled(ArrayList<String> footerParams, boolean isSite, String name) {
        ImageButton button = findButton(footerParams, name);
        if (button != null) {
            button.setEnabled(isSite);
        }
    }

    /**
     * False when the footer has no button of that name.
     */
    public boolean isButtonEnabled(ArrayList<String> footerParams, String name) {
        ImageButton button = findButton(footerParams, name);
        return button != null && button.isEnabled();
    }

    /**
     * Fits the footer to the 9:16 app area: six square buttons across its width.
     */
    public void resizeFooter(DisplayHelper displayHelper) {
        footerHeight = (int) (displayHelper.getAppScreenWidth() / FooterButtonSetter.BUTTON_IDS.length);
        footerLayout.getLayoutParams().height = footerHeight;
        footerLayout.requestLayout();
    }

    private ImageButton findButton(ArrayList<String> footerParams, String name) {
        for (int id : FooterButtonSetter.BUTTON_IDS) {
            ImageButton button = activity.findViewById(id);
            if (name.equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }
}
