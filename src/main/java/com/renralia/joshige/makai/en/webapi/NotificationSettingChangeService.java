/*
 * Turns the app-level local notification setting on or off from the integer "enable" parameter: 1
 * enables it, and any other supplied value disables it. Without "enable", run returns without
 * calling the delegate.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.notification.LocalNotificationSetting;

public class NotificationSettingChangeService extends BaseService {

    /**
     * -1 marks "not supplied", so a request that explicitly sends -1 is treated the same as a
     * missing key.
     */
    private final int UNSET_NOTIFICATION_ENABLED = -1;

    private int isNotificationEnabled = UNSET_NOTIFICATION_ENABLED;

    public NotificationSettingChangeService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);

        setIsNotificationEnabled(dto);
    }

    @Override
    public void run() {
        if (UNSET_NOTIFICATION_ENABLED == this.isNotificationEnabled) {
            return;
        }

        boolean isSettingEnabled = this.isNotificationEnabled == 1;
        LocalNotificationSetting.getInstance().setAppSetting(isSettingEnabled);

        super.onCompleted();
    }

    private void setIsNotificationEnabled(WebDTO dto) throws Exception {
        if (dto.getParams().has("enable")) {
            // getInt throws for a value that cannot be read as an integer, which makes
            // construction fail.
            this.isNotificationEnabled = dto.getParams().getInt("enable");
        }
    }
}
