/*
 * executeTask is reached through the base class's recovery step and service check, shows a
 * progress dialog, and branches on the confirm result. With no carried-over data, or after a
 * recovery error, it runs the game start task and then opens WebviewActivity; with recoverable
 * data it cancels the progress dialog and shows NewGameDialog instead. A failed recovery clears
 * the stored recovery fields and shows an error dialog.
 */
package com.renralia.joshige.makai.en.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.dialog.alert.DataConfirmErrorDialog;
import com.renralia.joshige.makai.en.dialog.alert.NewGameDialog;
import com.renralia.joshige.makai.en.dialog.progress.BaseProgressDialogs;
import com.renralia.joshige.makai.en.dialog.progress.StartingProgressDialog;
import com.renralia.joshige.makai.en.task.GameStartTask;
import com.renralia.joshige.makai.en.util.ConfirmResult;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

public class GameStartService extends BaseJsgStartService {
	public GameStartService(Activity activity) {
		context = activity;
		mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
	}

	/**
	 * サービスからゲーム開始処理タスクを実行する
	 */
	public void executeGameStartTask() {
		GameStartTask task = new GameStartTask(this.context);
		task.execute(new TaskDelegate<Void>() {

			@Override
			public void onCompleted(Void result) {
				Intent intent = new Intent(context, WebviewActivity.class);
				// The "nonmember" name makes AppStartingService skip its full-screen popup for
				// this launch.
				intent.putExtra("activity_name", "nonmember");
				WebviewActivity.startNotify = true;
				context.startActivity(intent);
				// Finishing removes this activity from the back stack, so pressing back does not
				// return to it.
				context.finish();
			}
		});
	}

	@Override
	protected void failedRecovery() {
		// All three fields are blanked before saveRecoveryData, so the saved recovery state is
		// empty.
		mJoshigeCommonIf.setStatus("");
		mJoshigeCommonIf.setConfirmStatus("");
		mJoshigeCommonIf.setRecoverySnsId("");
		Preference.saveRecoveryData(mJoshigeCommonIf);

		// データ回復失敗エラーダイアログ表示
		AppTopActivity.alertDialog = new DataConfirmErrorDialog(context);
		AppTopActivity.alertDialog.show();
	}

	@Override
	public void executeTask() {

		BaseProgressDialogs progressDialog = new StartingProgressDialog(context);
		progressDialog.show();

		if (ConfirmResult.NODATA == ConfirmResult.getResult()) {
			// 引き継ぎデータなし
			executeGameStartTask();
		} else if (ConfirmResult.ERROR == ConfirmResult.getResult()) {
			// データ回復中or回復エラー
			executeGameStartTask();
		} else if (ConfirmResult.RECOVERY == ConfirmResult.getResult()) {
			// 引き継ぎデータあり

			//「新規ゲームを開始します。」ダイアログ表示
			progressDialog.cancel();
			AppTopActivity.alertDialog = new NewGameDialog(context);
			AppTopActivity.alertDialog.show();
		}

	}
}
