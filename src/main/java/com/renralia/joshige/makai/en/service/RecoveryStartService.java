/*
 * Checks for recovery data for this device and, from the result, picks the dialog for the top
 * screen. RecoveryConfirmDataTask reports whether the check succeeded, and ConfirmResult gives the
 * confirm result and the recovery SNS ID. On RECOVERY, the SNS ID is written into the stored start
 * data before AppStartingTask runs. The chosen dialog goes into the static
 * AppTopActivity.alertDialog and is shown last.
 */
package com.renralia.joshige.makai.en.service;

import android.app.Activity;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.dialog.alert.NoDataDialog;
import com.renralia.joshige.makai.en.dialog.alert.RecoveryErrorDialog;
import com.renralia.joshige.makai.en.dialog.alert.RecoverySuccessDialog;
import com.renralia.joshige.makai.en.task.AppStartingTask;
import com.renralia.joshige.makai.en.task.RecoveryConfirmDataTask;
import com.renralia.joshige.makai.en.util.ConfirmResult;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;

public class RecoveryStartService extends BaseJsgStartService {
	public RecoveryStartService(Activity activity) {
		// context and mJoshigeCommonIf are not declared here; they come from BaseJsgStartService.
		context = activity;
		mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
	}

	/**
	 * 復旧データを確認し、あればそのSNS IDを本アプリ用に設定する
	 */
	public void executeDataRecovery() {
		RecoveryConfirmDataTask task = new RecoveryConfirmDataTask();
		task.execute(new TaskDelegate<Boolean>() {
			@Override
			public void onCompleted(Boolean result) {
				// 呼び出し元で表示したデータ復元中ダイアログを閉じる
				AppTopActivity.dialog.cancel();

				// Both branches need result true. A successful check whose result is neither
				// RECOVERY nor NODATA falls through to the error dialog, like a failed request.
				if (result && ConfirmResult.RECOVERY == ConfirmResult.getResult()) {
					// 復旧用SNS IDを本アプリ用に設定
					Preference.loadAppStartData(mJoshigeCommonIf);
					mJoshigeCommonIf.setAppSnsId(ConfirmResult.getRecoverySnsId());
					Preference.saveAppStartData(mJoshigeCommonIf);

					// The start page comes with the app start access, which keeps the stored SNS ID.
					new AppStartingTask().execute();

					AppTopActivity.alertDialog = new RecoverySuccessDialog(context);
				} else if (result && ConfirmResult.NODATA == ConfirmResult.getResult()) {
					// 引き継ぎデータなし
					AppTopActivity.alertDialog = new NoDataDialog(context);
				} else {
					// 通信失敗or確認エラー
					AppTopActivity.alertDialog = new RecoveryErrorDialog(context);
				}
				// Each of the three branches assigns alertDialog, so this never shows a dialog
				// left over from an earlier call.
				AppTopActivity.alertDialog.show();
			}
		});
	}
}
