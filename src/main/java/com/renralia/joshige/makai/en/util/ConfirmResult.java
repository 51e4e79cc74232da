/*
 * Loads the stored recovery data into a new JsgCommonHelper on each call. getResult maps confirm
 * status "0" to RECOVERY, "1" to NODATA and any other value to ERROR. getRecoverySnsId returns the
 * recovered SNS id.
 */
package com.renralia.joshige.makai.en.util;

import com.renralia.joshige.makai.en.App;

public enum ConfirmResult {

    NODATA, RECOVERY, ERROR;

    public static ConfirmResult getResult() {

        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());

        Preference.loadRecoveryData(helper);

        String confirmStatus = helper.getConfirmStatus();

        if (confirmStatus.equals("0")) {
            return RECOVERY;
        } else if (confirmStatus.equals("1")) {
            return NODATA;
        } else {
            return ERROR;
        }
    }

    public static String getRecoverySnsId() {

        JsgCommonHelper helper = new JsgCommonHelper(App.getInstance());

        Preference.loadRecoveryData(helper);

        return helper.getRecoverySnsId();
    }
}
