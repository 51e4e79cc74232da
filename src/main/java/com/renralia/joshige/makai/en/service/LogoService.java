/*
 * Loads saved start data and, when an SNS id exists, waits for a session check with call kind "0"
 * before notifying; otherwise it notifies at once, so the delegate receives null exactly once
 * either way.
 */
package com.renralia.joshige.makai.en.service;


import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.CheckSessionTask;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

public class LogoService {

	private static final String CALL_KIND_APP_START = "0";
	private JsgCommonHelper mJoshigeCommonIf;

	public LogoService() {
		mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
	}

	/**
	 * SNS IDがあればセッション確認を行ってから完了を通知する
	 *
	 */
	public void execute( final ActivityServiceDelegate<Void> delegate) {

		Preference.loadAppStartData(mJoshigeCommonIf);
		if (!mJoshigeCommonIf.getAppSnsId().equals("")) {
			// The task's completion, not its outcome, releases the delegate, and the Void result
			// is ignored.
			CheckSessionTask task = new CheckSessionTask(CALL_KIND_APP_START);
			task.execute(new TaskDelegate<Void>() {
				@Override
				public void onCompleted(Void result) {
					delegate.onCompleted(null);
				}
			});
		} else {
			delegate.onCompleted(null);
		}
	}
}
