/*
 * Sets BgmPlayer's volume from the required "volume" parameter and reports PARAM_ERROR for values
 * outside 0 to 1 inclusive.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

public class BgmSetVolumeService extends BaseService {

	private float volume = 1f;

	public BgmSetVolumeService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		setAudioVolume(dto);
	}

	@Override
	public void run() {
		// Both ends are allowed: 0 and 1.0 are applied, while -0.1 or 1.5 are rejected.
		if (this.volume < 0 || this.volume > 1) {
			super.onError(WebApiStatus.PARAM_ERROR);
		} else {
			BgmPlayer.getInstance().setVolume(this.volume);
			super.onCompleted();
		}

	}

	private void setAudioVolume(WebDTO dto) throws Exception {
		// getDouble throws when "volume" is missing, so construction fails; the 1f initial value
		// never reaches run.
		this.volume = (float)dto.getParams().getDouble("volume");
	}
}
