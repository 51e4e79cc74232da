/*
 * Reads "audioName" and an optional "volume" at construction. When run, it sets BgmPlayer's volume
 * and then starts the named track, or reports PARAM_ERROR when no audio name was given.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.bgm.BgmPlayer;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

public class BgmPlayService extends BaseService {

	private String paramKeyAudioName = "audioName";
	private String paramKeyVolume = "volume";

	private String audioName = "";
	/**
	 * When no volume is supplied, this -1 is still passed to rewriteVolume.
	 */
	private static final float UNSET_VOLUME = -1f;
	private float volume = UNSET_VOLUME;

	public BgmPlayService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		setAudioParams(dto);
	}

	@Override
	public void run() {
		if (this.audioName.equals("")) {
			super.onError(WebApiStatus.PARAM_ERROR);
		} else {
			// The volume is rewritten before startPlay is called.
			BgmPlayer.getInstance().rewriteVolume(this.volume);
			BgmPlayer.getInstance().startPlay(this.audioName);
			super.onCompleted();
		}
	}

	private void setAudioParams(WebDTO dto) throws Exception {
		if (dto.getParams().has(paramKeyAudioName)) {
			this.audioName = dto.getParams().getString(paramKeyAudioName);
		}
		if (dto.getParams().has(paramKeyVolume)) {
			this.volume = (float)dto.getParams().getDouble(paramKeyVolume);
		}
	}
}
