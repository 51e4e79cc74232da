/*
 * Runs the app version task and clamps a non-positive "version" to 0; for a positive version it
 * may fetch the popup banner before reporting, and the delegate gets the same map in every branch.
 */
package com.renralia.joshige.makai.en.service;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.AppVersionCheckTask;
import com.renralia.joshige.makai.en.task.PopUpRequestTask;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import java.util.HashMap;

public class AppVersionCheckService {

	private HashMap<String, Integer> resultValue = new HashMap<String, Integer>();
	
	public void execute( final ActivityServiceDelegate<HashMap<String, Integer>> delegate ) {
		AppVersionCheckTask task = new AppVersionCheckTask();
		task.execute(new TaskDelegate<HashMap<String, Integer>>() {
			@Override
			public void onCompleted(HashMap<String, Integer> result) {
				resultValue = result;
				// For example, a version of -2 is rewritten to 0 and reported at once with no
				// popup request.
				if (resultValue.get("version") <= 0) {
					resultValue.put("version", 0);
					delegate.onCompleted(resultValue);
				} else {
					JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
					// The popup request runs only when checkFirstLogin returns false and
					// checkPopupBannerRead passes, and the delegate then waits for that request to
					// finish.
					if (!Preference.checkFirstLogin() && commonHelper.checkPopupBannerRead()) {
						PopUpRequestTask requestTask = new PopUpRequestTask();
						requestTask.execute(new TaskDelegate<Void>() {
							@Override
							public void onCompleted(Void result) {
								delegate.onCompleted(resultValue);
							}
						});
					} else {
						delegate.onCompleted(resultValue);
					}
				}
			}
		});
	}
}
