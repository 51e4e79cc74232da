/*
 * Stops background music, fading out by default. A request that explicitly sends "fadeOut": false
 * stops playback at once, and both branches complete.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

public class BgmStopService extends BaseService {

	boolean isFadeOut = true;

	public BgmStopService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		setFadeOut(dto);
	}

	@Override
	public void run() {
		if (!this.isFadeOut) {
			BgmPlayer.getInstance().stopPlay();
			super.onCompleted();
		} else {
			BgmPlayer.getInstance().fadeOutStop();
			super.onCompleted();
		}
	}

	/**
	 * Any failure to read "fadeOut", including a missing key, keeps the fade-out behaviour.
	 */
	private void setFadeOut(WebDTO dto) {
		try {
			this.isFadeOut = dto.getParams().getBoolean("fadeOut");
		} catch(Exception ex) {
			this.isFadeOut = true;
		}
	}

}
