/*
 * Runs the site charge task, passes its string result to chargeNotice, and maps the returned flag
 * to a charge action.
 */
package com.renralia.joshige.makai.en.service;

import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.SiteChargeTask;
import com.renralia.joshige.makai.en.util.ChargeHelper;
import com.renralia.joshige.makai.en.util.JsgChargeHelper;

public class ChargeService {

	private JsgChargeHelper mJoshigeChargeIf;
	private ChargeHelper chargeIf;
	public ChargeService(JsgChargeHelper joshigeChargeIf, ChargeHelper chargeIf) {
		mJoshigeChargeIf = joshigeChargeIf;
		this.chargeIf = chargeIf;
	}

	public void execute() {

		SiteChargeTask task = new SiteChargeTask(mJoshigeChargeIf);
		task.execute(new TaskDelegate<String>() {
			@Override
			public void onCompleted(String result) {
				int viewFlag = mJoshigeChargeIf.chargeNotice(result);
				// Flag 1 marks WebviewActivity for retry and starts the charge flow, 2 shows the
				// error confirmation and 3 the restart confirmation; any other flag does nothing.
				switch (viewFlag) {
					case 1:
						// The static retry flag is set before the flow starts, so WebviewActivity
						// can already see it.
						WebviewActivity.retryProcess = true;
						chargeIf.startJsgChargeFlow();
						break;
					case 2:
						chargeIf.errorComfirmDialog();
						break;
					case 3:
						chargeIf.reStartComfirmDialog();
						break;
					default:
						break;
				}
			}
		});
	}
}
