/*
 * Recognises mailto: links and opens them in a mail app through an ACTION_SENDTO intent that
 * carries the link as its data URI.
 */
package com.renralia.joshige.makai.en.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * mailto: リンクをメールアプリで開くヘルパークラス
 */
public class MailHelper {

    private static final String MAIL_SCHEME = "mailto:";

    private Activity activity;

    public MailHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean checkMailUrl(String url) {
        // The prefix match is case-sensitive, so "MAILTO:" does not count.
        return url.startsWith(MAIL_SCHEME);
    }

    public void startMail(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
        activity.startActivity(intent);
    }
}
