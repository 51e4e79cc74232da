/*
 * Shared parameter parsing for audio services. setBaseAudioParams fills audioName, volume and the
 * stop flag for subclasses to read, and run does nothing here. The constructor does not parse
 * anything, so a subclass must call setBaseAudioParams itself before reading these fields.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;

public class BaseAudioService extends BaseService {

	private String paramKeyAudioName = "audioName";
	private String paramKeyVolume = "volume";
	private String paramKeyStopFlag = "stop_flag";

	/**
	 * -1 marks that no volume was supplied in the request.
	 */
	private static final float UNSET_VOLUME = -1f;

	protected String audioName = "";
	protected float volume = UNSET_VOLUME;

	/**
	 * Becomes true only when "stop_flag" is present but cannot be read as a boolean; a missing key
	 * leaves it false.
	 */
	protected boolean isParamError = false;

	protected boolean isStopPlayingSound;

	public BaseAudioService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
	}

	@Override
	public void run() {

	}

	protected void setBaseAudioParams(WebDTO dto) throws Exception {
		if (dto.getParams().has(paramKeyAudioName)) {
			// getString and getDouble exceptions propagate to the caller, unlike stop_flag, whose
			// read failure is caught and recorded in isParamError.
			this.audioName = dto.getParams().getString(paramKeyAudioName);
		}
		if (dto.getParams().has(paramKeyVolume)) {
			this.volume = (float)dto.getParams().getDouble(paramKeyVolume);
		}

		if (dto.getParams().has(paramKeyStopFlag)) {
			try {
				this.isStopPlayingSound = dto.getParams().getBoolean(paramKeyStopFlag);
			} catch (Exception e) {
				isParamError = true;
			}
		}

	}

}
