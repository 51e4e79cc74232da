/*
 * Runs app-start work for an activity: ad start registration, the start task, a full-screen popup
 * request and terminal key registration, each launched without waiting for the others.
 */
package com.renralia.joshige.makai.en.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.AdvHelper;
import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.AppStartingTask;
import com.renralia.joshige.makai.en.task.PopUpRequestTask;
import com.renralia.joshige.makai.en.task.TerminalKeyRegisterTask;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;

public class AppStartingService {

	private Activity context;
	private boolean isPopUpActive;
	private boolean isDisplayPopupView;
	private JsgCommonHelper mJoshigeCommonIf;

	public AppStartingService(final Activity activity, final boolean isPopUpActive, boolean isDisplayPopupView) {
		this.context = activity;
		this.isPopUpActive = isPopUpActive;
		this.isDisplayPopupView = isDisplayPopupView;
		mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
	}

	public void execute(final ActivityServiceDelegate<Void> delegate) {

		// Ad start registration runs only when the advertisement_flag string resource equals "0".
		if (App.getInstance().getString(R.string.advertisement_flag).equals("0")) {
			AdvHelper advHelper = new AdvHelper();
			advHelper.registerAppStart();
		}

		AppStartingTask task = new AppStartingTask();
		task.execute();

		// The name stays empty when the activity has no intent or no "activity_name" extra, so a
		// non-empty name means startIntent was non-null for the clearing step below.
		String activity_name = "";
		Intent startIntent = context.getIntent();
		if (startIntent != null) {
			String name = startIntent.getStringExtra("activity_name");
			if (name != null) {
				activity_name = name;
			}
		}

		// フルスクリーンのポップアップ展開
		if ( !activity_name.equals("popupBanner") &&
				!activity_name.equals("nonmember") &&
				!this.isPopUpActive && isDisplayPopupView &&
				mJoshigeCommonIf.checkPopupBannerRead()) {
			// Reached only when the launch did not come from the popup banner or the non-member
			// path, no popup is already active, the caller allows showing it, and
			// checkPopupBannerRead passes.
			PopUpRequestTask requestTask = new PopUpRequestTask();
			requestTask.execute(new TaskDelegate<Void>() {
				@Override
				public void onCompleted(Void result) {
					delegate.onCompleted(null);
				}
			});
		}

		// スタート時のアクティビティーの赤ちゃんがえりをさせなくする
		if (! activity_name.equals("")) {
			// Clearing the extra means a later execute on the same activity sees an empty name and
			// can request the popup again.
			startIntent.putExtra("activity_name", "");
		}

		// 端末キー登録処理
		TerminalKeyRegisterTask registerTask = new TerminalKeyRegisterTask();
		registerTask.execute();
	}
}
