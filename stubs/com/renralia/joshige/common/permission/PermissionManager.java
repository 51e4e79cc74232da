// Stand-in for the maker's permission helper: the members this app calls. It asks the platform
// for the permissions that are not yet granted; when all are granted already it answers the
// activity's onRequestPermissionsResult itself (all granted), as the platform would.
package com.renralia.joshige.common.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PermissionManager {

    /** Request code of the app's own permissions (3 is the app's notification request). */
    private static final int PERMISSION_REQUEST_CODE = 1;

    public static int getPermissionRequestCode() {
        return PERMISSION_REQUEST_CODE;
    }

    public static void showDialogToRequestPermission(final Activity activity, final String[] permissions, final int requestCode) {
        ArrayList<String> notGranted = new ArrayList<String>();
        for (String permission : permissions) {
            // Before API 23 every permission is granted at install.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            }
        }
        if (!notGranted.isEmpty()) {
            activity.requestPermissions(notGranted.toArray(new String[0]), requestCode);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // new int[] is all zeros, that is all PERMISSION_GRANTED.
                activity.onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
            }
        });
    }

    /**
     * Shows text in a dialog when the permissions were not granted; a grant needs nothing more.
     */
    public static void showDialogToRequestPermissionResult(Activity activity, int requestCode, String[] permissions, String text, boolean granted) {
        if (!granted) {
            new AlertDialog.Builder(activity)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
