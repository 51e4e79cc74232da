package com.renralia.joshige.makai.en.footer;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.UriWrapper;

/**
 * Kind of page shown: the platform's transfer pages, other platform pages, or anything else (the site).
 */
public enum FooterType {
    TRANSFER,
    JSG,
    ETC;

    private static FooterType footerType = ETC;

    /**
     * Derives the current type from the URL just loaded.
     */
    public static void setFooterType(String url) {
        String joshigeUrl = App.getEnvironmentHelper().getJoshigeUrl();
        if (UriWrapper.containsPath(url, joshigeUrl + App.getInstance().getString(R.string.jsg_transfer_start_request_url))
                || UriWrapper.containsPath(url, joshigeUrl + App.getInstance().getString(R.string.jsg_transfer_top_url))) {
            footerType = TRANSFER;
        } else if (UriWrapper.containsPath(url, joshigeUrl)) {
            footerType = JSG;
        } else {
            footerType = ETC;
        }
    }

    public static FooterType getFooterType() {
        return footerType;
    }
}
