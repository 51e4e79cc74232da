/*
 * Start service for the transfer screen. executeTask opens WebviewActivity and closes the calling
 * activity. failedRecovery shows a connection error dialog through AppTopActivity.alertDialog.
 */
package com.renralia.joshige.makai.en.service;

import android.app.Activity;
import android.content.Intent;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.AppTopActivity;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.dialog.alert.NonmemberConnectionErrorDialog;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;

public class TransferStartService extends BaseJsgStartService {
	public TransferStartService(Activity activity) {
		context = activity;
		mJoshigeCommonIf = new JsgCommonHelper(App.getInstance());
	}

	@Override
	protected void failedRecovery() {
		// 通信エラーダイアログ表示（OKで表示ロックを解除）
		AppTopActivity.alertDialog = new NonmemberConnectionErrorDialog(context);
		AppTopActivity.alertDialog.show();
	}

	@Override
	public void executeTask() {
		// 引き継ぎ画面を開く（モードは呼び出し元でurlModeとtransferに設定済み）
		Intent intent = new Intent(context, WebviewActivity.class);
		context.startActivity(intent);
		// Finishing right after startActivity removes the calling screen, so Back does not return
		// to it.
		context.finish();
	}
}
