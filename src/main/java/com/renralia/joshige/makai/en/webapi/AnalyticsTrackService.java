/*
 * Forwards one analytics event from the web layer to ReportFirebaseAnalytics. The request must
 * carry an object under "firebaseAnalyticsTrackEvent" with a "name"; that name is passed to
 * trackEvent. run completes only when trackEvent returns true. A missing key, a value that cannot
 * be read as an object, a missing name or a false result all end in PARAM_ERROR. The lookup
 * helpers return a default or null instead of throwing, and they log the exception only when the
 * debug_flag string resource is "1".
 */
package com.renralia.joshige.makai.en.webapi;

import android.util.Log;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.ReportFirebaseAnalytics;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.util.JSONObjectWrapper;
import com.renralia.joshige.makai.en.util.ParameterHolder;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsTrackService extends BaseService {
    /**
     * The same key is used both to test for the event and to fetch its nested object.
     */
    static String FIREBASE_ANALYTICS_TRACK_EVENT_KEY = "firebaseAnalyticsTrackEvent";

    private ParameterHolder params;

    public AnalyticsTrackService(WebDTO dto, ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
        params = new JSONObjectWrapper(dto.getParams());
    }

    @Override
    public void run() {
        if (analyticsTrack()) {
            super.onCompleted();
        } else {
            super.onError(WebApiStatus.PARAM_ERROR);
        }
    }

    /**
     * Only this one event key is recognised; a request without it returns false and so fails.
     */
    private boolean analyticsTrack() {

        if (params.containsParam(FIREBASE_ANALYTICS_TRACK_EVENT_KEY)) {
            return firebaseAnalyticsEventTrack();
        }

        return false;
    }

    private boolean firebaseAnalyticsEventTrack() {
        // The nested event object, not the top-level request parameters.
        ParameterHolder eventParams = getObjectAtParams(this.params, FIREBASE_ANALYTICS_TRACK_EVENT_KEY);
        if (eventParams == null || !eventParams.containsParam("name")) {
            return false;
        }
        // If getString throws even though "name" is present, the helper returns null, and null is
        // passed on to trackEvent.
        String name = getStringAtParams(eventParams, "name");
        if (App.getInstance().getString(R.string.debug_flag).equals("1")){
            Log.d("AnalyticsTrackService", "FirebaseAnalyticsEventTrack:name=" + name);
        }
        return ReportFirebaseAnalytics.trackEvent(name);
    }

    private String getStringAtParams(ParameterHolder params, String key) {
        return getStringAtParams(params, key, null);
    }

    /**
     * Checking containsParam first lets a missing key return the default without going through the
     * exception path.
     */
    private String getStringAtParams(ParameterHolder params, String key, String defaultValue) {
        if (!params.containsParam(key)) {
            return defaultValue;
        }

        try {
            return params.getString(key);
        } catch (Exception e) {
            if (App.getInstance().getString(R.string.debug_flag).equals("1") && !StringUtils.isEmpty(e.getMessage())) {
                Log.e("AnalyticsTrackException", e.getMessage(), e);
            }
            return defaultValue;
        }
    }

    /**
     * The nested value is wrapped in a new JSONObjectWrapper so it can be queried with the same
     * ParameterHolder calls; any exception from getObject or the wrapper yields null.
     */
    private ParameterHolder getObjectAtParams(ParameterHolder params, String key) {
        if (!params.containsParam(key)) {
            return null;
        }

        try {
            return new JSONObjectWrapper(params.getObject(key));
        } catch (Exception e) {
            if (App.getInstance().getString(R.string.debug_flag).equals("1") && !StringUtils.isEmpty(e.getMessage())) {
                Log.e("AnalyticsTrackException", e.getMessage(), e);
            }
            return null;
        }
    }

}
