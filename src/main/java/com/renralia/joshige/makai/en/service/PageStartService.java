/*
 * Fires up to three independent registration tasks at page start, each gated on stored start data
 * and ad identifiers; none of them is awaited and nothing is reported back.
 */
package com.renralia.joshige.makai.en.service;


import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.task.AdIdRegisterTask;
import com.renralia.joshige.makai.en.task.DeviceAdIdRegisterTask;
import com.renralia.joshige.makai.en.task.FCMTokenRegisterTask;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

public class PageStartService {

	public void execute() {
		JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());

		String vlinkAccd = VLinkHelper.getVLinkAccd();

		//Preferenceデータ取得処理
		Preference.loadAppStartData(commonHelper);
		String snsId = commonHelper.getAppSnsId();
		String appStartTime = commonHelper.getAppStartTime();

		String googlePlayAdID = VLinkHelper.getGooglePlayAdID();

		// ゲーム開始時のFCM登録処理
		if (!snsId.equals("")) {
			FCMTokenRegisterTask registerTask = new FCMTokenRegisterTask();
			registerTask.execute();
		}

		//AdIDをサーバーに登録
		if (!vlinkAccd.equals("") && !snsId.equals("") && !appStartTime.equals("") && !Preference.checkAdIdRegist()) {
			AdIdRegisterTask regiTask = new AdIdRegisterTask();
			regiTask.execute();
		}

		//GoogleadIDをサーバーに登録
		if (!googlePlayAdID.equals("") && !snsId.equals("") && Preference.isSetAdid(googlePlayAdID)) {
			DeviceAdIdRegisterTask googlePlayRegiAdIdTask = new DeviceAdIdRegisterTask();
			googlePlayRegiAdIdTask.execute();
		}

	}
}
