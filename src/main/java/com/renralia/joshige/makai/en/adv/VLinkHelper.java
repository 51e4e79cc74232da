/*
 * Static wrappers over VLinkManager. They pass the current activity from App.getActivity() and,
 * where needed, the platform and contents ids from string resources.
 */
package com.renralia.joshige.makai.en.adv;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;
import com.renralia.joshige.makai.en.util.Preference;
import com.renralia.vlink.sdk.VLinkManager;

public class VLinkHelper {

	public static void accessVLinkAPI() {
		//ジョシゲ内データ取得
		JsgCommonHelper jsgCommonHelper = new JsgCommonHelper(App.getInstance());
		Preference.loadAppStartData(jsgCommonHelper);
		String sns_id = jsgCommonHelper.getAppSnsId();
		// The API is not called when no SNS id is stored.
		if (sns_id.length() <= 0)
			return;

		VLinkManager.accessVLinkAPI(App.getActivity(),App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id), sns_id);
	}

	public static void accessGetUniqueID() {
		VLinkManager.accessGetUniqueID(App.getActivity(),App.getInstance().getString(R.string.plat_form_id), App.getInstance().getString(R.string.contents_id));
	}

	public static String getVID1() {
		return VLinkManager.getTerminalKey(App.getActivity());
	}

	public static String getUniqueID() {
		return VLinkManager.getUniqueID(App.getActivity());
	}

	public static String getVLinkAccd() {
		return VLinkManager.getVLinkAccd(App.getActivity());
	}

	/**
	 * Removes both the stored API result and the stored accd value.
	 */
	public static void deleteVLinkData() {
		VLinkManager.deleteAccessVLinkAPIResult(App.getActivity());
		VLinkManager.deleteVLinkAccd(App.getActivity());
	}

	public static String getGooglePlayAdID() {
		return VLinkManager.getGooglePlayAdID(App.getActivity());
	}

}
