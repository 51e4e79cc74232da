package com.renralia.joshige.makai.en.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.renralia.joshige.makai.en.App;

/**
 * アプリ固有の実行時パーミッションのヘルパークラス
 */
public class PermissionHelper {

    private static final String PERMISSION_TEXT = "Storage access is needed to save images to your device.";

    /**
     * Storage write is needed by the image save below API 29 only; from 29 the media store needs no permission.
     */
    public static String[] getArrayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
        }
        return new String[0];
    }

    /**
     * @return true when one of the app's permissions is not granted yet
     */
    public static boolean isNotPermissionGranted() {
        for (String permission : getArrayPermission()) {
            if (ContextCompat.checkSelfPermission(App.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when every requested permission was granted
     */
    public static boolean isCheckPermissionGranted(int[] grantResults, int requestCode) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static String getPermissionText() {
        return PERMISSION_TEXT;
    }
}
