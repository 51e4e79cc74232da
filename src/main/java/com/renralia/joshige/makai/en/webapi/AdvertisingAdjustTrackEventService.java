/*
 * Reads the required "token" parameter at construction and, when run, passes it with a new AdvInfo
 * to ReportAdjust.trackEvent and completes, or reports PARAM_ERROR when the token is empty.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.adv.AdvInfo;
import com.renralia.joshige.makai.en.adv.ReportAdjust;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

public class AdvertisingAdjustTrackEventService extends BaseService {

	private String token = "";

	public AdvertisingAdjustTrackEventService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		setToken(dto);
	}

	@Override
	public void run() {
		if (this.token.equals("")) {
			super.onError(WebApiStatus.PARAM_ERROR);
		} else {
			ReportAdjust.trackEvent(this.token, new AdvInfo());
			super.onCompleted();
		}
	}

	private void setToken(WebDTO dto) throws Exception {
		// JSONObject.getString throws when "token" is missing, so construction fails instead of
		// leaving the empty default in place.
		this.token = dto.getParams().getString("token");
	}
}
