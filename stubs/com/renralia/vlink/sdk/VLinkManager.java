// Stand-in for the VLink ad-measurement SDK's VLinkManager: the members this app calls. It talks
// to no server; it keeps its ids in its own SharedPreferences file. The unique id (also given as
// the terminal key) and the ad id are made once and kept; the access code is made by
// accessVLinkAPI and removed by the delete calls.
package com.renralia.vlink.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class VLinkManager {

    private static final String PREFERENCE_NAME = "vlink";
    private static final String KEY_UNIQUE_ID = "unique_id";
    private static final String KEY_AD_ID = "ad_id";
    private static final String KEY_API_SNS_ID = "api_sns_id";
    private static final String KEY_ACCD = "accd";

    public static void accessVLinkAPI(Activity activity, String platformId, String contentsId, String snsId) {
        preferences(activity).edit().putString(KEY_API_SNS_ID, snsId).apply();
        keepOnce(activity, KEY_ACCD);
    }

    public static void accessGetUniqueID(Activity activity, String platformId, String contentsId) {
        keepOnce(activity, KEY_UNIQUE_ID);
    }

    public static String getTerminalKey(Activity activity) {
        return getUniqueID(activity);
    }

    public static String getUniqueID(Activity activity) {
        return preferences(activity).getString(KEY_UNIQUE_ID, "");
    }

    public static String getVLinkAccd(Activity activity) {
        return preferences(activity).getString(KEY_ACCD, "");
    }

    public static String getGooglePlayAdID(Activity activity) {
        return keepOnce(activity, KEY_AD_ID);
    }

    public static void deleteAccessVLinkAPIResult(Activity activity) {
        preferences(activity).edit().remove(KEY_API_SNS_ID).apply();
    }

    public static void deleteVLinkAccd(Activity activity) {
        preferences(activity).edit().remove(KEY_ACCD).apply();
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    // Returns the id kept under key, making a new one first if there is none.
    private static String keepOnce(Activity activity, String key) {
        String id = preferences(activity).getString(key, "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            preferences(activity).edit().putString(key, id).apply();
        }
        return id;
    }
}
