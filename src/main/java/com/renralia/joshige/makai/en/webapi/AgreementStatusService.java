/*
 * Saves the agreement version sent by the page and then starts the app's top screen from the
 * agreement activity. The version is read at construction, and "0" is used when the key is absent.
 * run stores any other value in Preference and always calls executeStartAppTop afterwards.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.AgreementWebviewActivity;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.util.Preference;

public class AgreementStatusService extends BaseService {

	private String agreementVersion = "";
	private String AGREEMENT_DEFAULT_VERSION = "0";

	public AgreementStatusService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		setAgreementVersion(dto);
	}

	@Override
	public void run() {
		// "0" doubles as "not supplied", so a page that really sends version "0" does not
		// overwrite the saved version either.
		if (!this.agreementVersion.equals(AGREEMENT_DEFAULT_VERSION)) {
			Preference.saveAgreementVersion(this.agreementVersion);
		}
		AgreementWebviewActivity.getInstance().executeStartAppTop();
	}

	private void setAgreementVersion(WebDTO dto) throws Exception {
		// A request without "version" falls back to the default rather than throwing.
		if (dto.getParams().has("version")) {
			try {
				this.agreementVersion = dto.getParams().getString("version");
			} catch(NumberFormatException ex) {
				this.agreementVersion = AGREEMENT_DEFAULT_VERSION;
			}
		} else {
			this.agreementVersion = AGREEMENT_DEFAULT_VERSION;
		}
	}
}
