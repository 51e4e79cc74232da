/*
 * Cancels local notifications described by the request. A message_list is looked for first inside
 * URL-encoded JSON under "params", and otherwise as a URL-encoded JSON array under "message_list".
 * Without a usable list, the top-level parameters go to a single LocalNotificationCanceler. With a
 * list, each entry gets its own canceler, and the first failure ends the run with PARAM_ERROR.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.notification.LocalNotificationCanceler;
import com.renralia.joshige.makai.en.util.JSONObjectWrapper;
import com.renralia.joshige.makai.en.util.ParameterHolder;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalNotificationCancelService extends BaseService {

    private ParameterHolder params;

    public LocalNotificationCancelService(WebDTO dto,
            ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        this.params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        JSONArray messageList = null;

        try {
            if (this.params.containsParam("params")) {
                // The text is percent-decoded as UTF-8 before parsing, so "%7B%7D" becomes "{}"
                // and "+" becomes a space.
                String jsonParamsData = URLDecoder.decode(this.params.getString("params"), "UTF-8");
                // An empty decoded value returns without calling onCompleted or onError.
                if ("".equals(jsonParamsData)) {
                    return;
                }
                JSONObject jsonParams = new JSONObject(jsonParamsData);
                messageList = jsonParams.optJSONArray("message_list");
            } else if (this.params.containsParam("message_list")) {
                String messageListStr = URLDecoder.decode(this.params.getString("message_list"), "UTF-8");
                if ("".equals(messageListStr)) {
                    return;
                }
                messageList = new JSONArray(messageListStr);
            }
        } catch (Exception e) {
        }

        // messageList is also null when the "params" object has no "message_list" array, because
        // optJSONArray returns null.
        if (messageList == null || messageList.length() == 0) {
            LocalNotificationCanceler canceler = new LocalNotificationCanceler(this.params);
            canceler.cancel();
            if (!canceler.isSuccess()) {
                super.onError(WebApiStatus.PARAM_ERROR);
                return;
            }
        } else {
            // Entries cancelled before a failing entry stay cancelled; only the remaining entries
            // are skipped.
            for (int i = 0; i < messageList.length(); i++) {
                // optJSONObject returns null for an entry that is not an object, and that null
                // goes into the wrapper.
                JSONObject param = messageList.optJSONObject(i);
                LocalNotificationCanceler canceler = new LocalNotificationCanceler(new JSONObjectWrapper(param));
                canceler.cancel();
                if (!canceler.isSuccess()) {
                    super.onError(WebApiStatus.PARAM_ERROR);
                    return;
                }
            }
        }

        // Reached only when every canceler reported success.
        super.onCompleted();
    }

}
