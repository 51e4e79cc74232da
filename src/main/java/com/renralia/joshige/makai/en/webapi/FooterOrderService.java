/*
 * Applies footer settings sent from the page: visibility, an optional background image and the
 * button list. The constructor parses all three and also stores the button list on
 * WebviewActivity. run animates the footer, builds the background if one was given, builds the
 * buttons, and then always completes. Failures while building the background or the buttons are
 * logged or printed, and completion still follows.
 */
package com.renralia.joshige.makai.en.webapi;

import android.util.Log;

import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.WebviewActivity;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.footer.FooterBackgroundFactory;
import com.renralia.joshige.makai.en.footer.FooterButtonSetter;

import java.util.ArrayList;

import org.json.JSONArray;

public class FooterOrderService extends BaseService {

	private boolean footerVisibleFlag = true;
	/**
	 * Stays empty unless "footer" is present; an empty list is still passed to
	 * createFooterForParams.
	 */
	ArrayList<String> footerParams = new ArrayList<String>();
	private String footerBackgroundImageInfo = "";

	public FooterOrderService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
		super(dto, serviceControlDelegate);
		setFooterParams(dto);
	}

	@Override
	public void run() {
		WebviewActivity.getInstance().executeFooterAnimation(footerVisibleFlag);
		// A null or empty value skips the background step entirely.
		if (this.footerBackgroundImageInfo != null && this.footerBackgroundImageInfo.length() > 0) {
			FooterBackgroundFactory footerBackgroundFactory = new FooterBackgroundFactory(WebviewActivity.getInstance());
			try {
				footerBackgroundFactory.create(this.footerBackgroundImageInfo);
			} catch (Exception e) {
				// The error is logged only when the debug_flag resource is "1"; otherwise it is
				// dropped.
				if (WebviewActivity.getInstance().getString(R.string.debug_flag).equals("1")) {
					Log.d("FooterBackgroundError:", String.valueOf(e.getMessage()));
				}
			}
		}
		FooterButtonSetter footerButtonSetter = new FooterButtonSetter(WebviewActivity.getInstance());
		try {
			footerButtonSetter.createFooterForParams(this.footerParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onCompleted();
	}

	private void setFooterParams(WebDTO dto) throws Exception {

		if (dto.getParams().has(("visible_flag"))) {
			// Only 1 shows the footer; 0, 2 or any other integer hides it.
			this.footerVisibleFlag = dto.getParams().getInt("visible_flag") == 1? true : false;
		}


		if (dto.getParams().has("background_image")) {
			this.footerBackgroundImageInfo = dto.getParams().getString("background_image");
		}

		if (dto.getParams().has("footer")) {
			// The value is read as a string and parsed as JSON text into an array of strings.
			JSONArray footerArray = new JSONArray(dto.getParams().getString("footer"));
			for (int i = 0; i < footerArray.length(); i++) {
				this.footerParams.add(footerArray.getString(i));
			}
			// The list is stored on the activity during construction, before run executes.
			WebviewActivity.getInstance().setFooterParams(this.footerParams);
		}

	}

}
