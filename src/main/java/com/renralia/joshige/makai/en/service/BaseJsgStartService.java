/*
 * Template for start flows: execute optionally recovers confirm data, then either runs a service
 * check or calls executeTask directly, and subclasses override both executeTask and
 * failedRecovery. Subclasses must set context and mJoshigeCommonIf before calling execute, because
 * the check path reads both.
 */
package com.renralia.joshige.makai.en.service;

import android.app.Activity;

import com.renralia.joshige.common.servicecheck.JsgServiceCheck;
import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.RecoveryConfirmDataTask;
import com.renralia.joshige.makai.en.util.ConfirmResult;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

import org.apache.commons.lang3.StringUtils;

public class BaseJsgStartService {
	protected JsgCommonHelper mJoshigeCommonIf;
	protected Activity context;
	/**
	 * Defaults to true; when it is false, execute skips the service check and calls executeTask
	 * directly.
	 */
	protected Boolean isUseJsgServiceCheck = true;

	public void execute() {

		// Only an ERROR confirm result triggers the recovery task, and its Boolean result decides
		// between continuing and failedRecovery.
		if (ConfirmResult.getResult() == ConfirmResult.ERROR) {

			RecoveryConfirmDataTask task = new RecoveryConfirmDataTask();
			task.execute(new TaskDelegate<Boolean>() {
				@Override
				public void onCompleted(Boolean result) {
					if (result) {
						if (isUseJsgServiceCheck) {
							executeTaskAfterServiceCheck();
						} else {
							executeTask();
						}
					} else {
						failedRecovery();
					}
				}
			});

		} else {

			if (isUseJsgServiceCheck) {
				executeTaskAfterServiceCheck();
			} else {
				executeTask();
			}

		}
	}

	public void executeTaskAfterServiceCheck() {

		// Stored start data is reloaded only when no SNS id is held, so the check receives an id
		// wherever one was saved.
		if (StringUtils.isEmpty( mJoshigeCommonIf.getAppSnsId())) {
			Preference.loadAppStartData(mJoshigeCommonIf);
		}

		JsgServiceCheck serviceCheck = App.getJsgServiceCheck();
		serviceCheck.serviceCheck(context, mJoshigeCommonIf.getUA(), mJoshigeCommonIf.getAppSnsId(), new JsgServiceCheck.CompleteCheckInterface() {
			@Override
			public void onCompleteCheck() {
				executeTask();
			}
		});
	}

	protected void executeTask() {
		//	サブクラスで実装する
	}

	protected void failedRecovery() {
		//	サブクラスで実装する
	}
}
