/*
 * Runs the agreement version task and hands its map to the caller, first clamping a non-positive
 * "version" entry to zero, so a result of -3 reaches the delegate as 0.
 */
package com.renralia.joshige.makai.en.service;

import com.renralia.joshige.makai.en.delegate.ActivityServiceDelegate;
import com.renralia.joshige.makai.en.delegate.TaskDelegate;
import com.renralia.joshige.makai.en.task.AgreementVersionCheckTask;

import java.util.HashMap;

public class AgreementVersionCheckService {

	private HashMap<String, Integer> resultValue = new HashMap<String, Integer>();

	public void execute( final ActivityServiceDelegate<HashMap<String, Integer>> delegate ) {
		AgreementVersionCheckTask task = new AgreementVersionCheckTask();
		task.execute(new TaskDelegate<HashMap<String, Integer>>() {
			@Override
			public void onCompleted(HashMap<String, Integer> result) {
				// The field is replaced by the task's map, so the clamp writes into the same map
				// the delegate receives.
				resultValue = result;
				if (resultValue.get("version") <= 0) {
					resultValue.put("version", 0);
					delegate.onCompleted(resultValue);
				} else {
					delegate.onCompleted(resultValue);
				}
			}
		});
	}
}
