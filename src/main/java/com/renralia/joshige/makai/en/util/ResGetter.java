/*
 * Looks up integer and string resources by name at run time, resolving each name to an id in the
 * app's own package.
 */
package com.renralia.joshige.makai.en.util;

import android.content.res.Resources;

import com.renralia.joshige.makai.en.App;

/**
 * リソースを名前で取得するヘルパークラス
 */
public class ResGetter {

    public static int getInteger(String resName) {
        Resources res = App.getInstance().getResources();
        // An unknown name resolves to id 0, and getInteger throws Resources.NotFoundException for
        // it.
        return res.getInteger(res.getIdentifier(resName, "integer", App.getInstance().getPackageName()));
    }

    public static String getStr(String resName) {
        Resources res = App.getInstance().getResources();
        return res.getString(res.getIdentifier(resName, "string", App.getInstance().getPackageName()));
    }
}
