/*
 * Takes "icon_name" and "background" from the request, each defaulting to an empty string, and
 * passes both to ChangeIcon.setIcon when run; run reports neither completion nor error to the
 * delegate.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.shortcut.ChangeIcon;

import org.json.JSONObject;

public class AppIconChangeService extends BaseService {

    private String _iconName;

    private String _background;

    /**
     * The constructor declares no exception because optString never throws on a missing key.
     */
    public AppIconChangeService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) {
        super(dto, serviceControlDelegate);
        JSONObject params = dto.getParams();
        this._iconName = params.optString("icon_name", "");
        this._background = params.optString("background", "");
    }

    @Override
    public void run() {
        ChangeIcon.getInstance().setIcon(this._iconName, this._background);
    }
}
