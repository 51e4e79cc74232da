/*
 * Schedules local notifications, but only when LocalNotificationSetting reports itself valid. A
 * list of notifications is taken only from "message_list" inside the URL-encoded JSON under
 * "params". Each list entry gets its own LocalNotificationSetter. Without a list, the top-level
 * parameters go to one setter. The first failed setter ends the run with PARAM_ERROR, and
 * completion follows only when all succeed.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.notification.LocalNotificationSetter;
import com.renralia.joshige.makai.en.notification.LocalNotificationSetting;
import com.renralia.joshige.makai.en.util.JSONObjectWrapper;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationSetService extends BaseService {

    private JSONObjectWrapper params;

    public LocalNotificationSetService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        this.params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        LocalNotificationSetting setting = LocalNotificationSetting.getInstance();
        // With an invalid setting, the run returns without notifying the delegate.
        if (!setting.isValid()) {
            return;
        }

        JSONArray messageList = null;
        try {
            // Unlike the cancel service, a top-level "message_list" key is not read as a list.
            if (this.params.containsParam("params")) {
                String jsonParamsData = URLDecoder.decode(this.params.getString("params"), "UTF-8");
                // An empty decoded value also returns without any callback.
                if ("".equals(jsonParamsData)) {
                    return;
                }
                JSONObject jsonParams = new JSONObject(jsonParamsData);
                messageList = jsonParams.optJSONArray("message_list");
            }
        } catch (Exception e) {
        }

        if (messageList == null || messageList.length() == 0) {
            LocalNotificationSetter setter = new LocalNotificationSetter(this.params);
            setter.set();
            if (!setter.isSuccess()) {
                super.onError(WebApiStatus.PARAM_ERROR);
                return;
            }
        } else {
            // Entries already scheduled before a failing entry stay scheduled.
            for (int i = 0; i < messageList.length(); i++) {
                JSONObject param = messageList.optJSONObject(i);
                LocalNotificationSetter setter = new LocalNotificationSetter(new JSONObjectWrapper(param));
                setter.set();
                if (!setter.isSuccess()) {
                    super.onError(WebApiStatus.PARAM_ERROR);
                    return;
                }
            }
        }

        super.onCompleted();
    }

}
