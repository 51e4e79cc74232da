/*
 * Shows the cache-clearing dialog on the current activity and reports completion right away,
 * without waiting for the user to answer it.
 */
package com.renralia.joshige.makai.en.webapi;

import android.app.Activity;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.dialog.alert.ClearCacheDialog;

public class CacheClearService extends BaseService {

	/**
	 * The activity is captured when the service object is created, not when run is called.
	 */
	private Activity context = App.getActivity();

	public CacheClearService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
	}

	@Override
	public void run() {
		new ClearCacheDialog(this.context).show();
		super.onCompleted();
	}
}
