/*
 * Turns a call URI into a ready controller. The scheme selects the entry point, the host names the
 * service, and each query parameter becomes a string field of a WebDTO. The DTO and the controller
 * are handed to the service's constructor, and the service is then set on the controller. The
 * caller gets back a controller whose run starts that service and whose completion replies to the
 * same WebView; a null result means there is nothing to run.
 */
package com.renralia.joshige.makai.en.webapi;

import android.net.Uri;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Maps "appcall://NAME?key=value" (confirm() messages) and "nativeapp://NAME?key=value" (page-start
 * URLs) to a controller for the service NAME. NAME is the service class name without "Service",
 * first letter lower case. Unknown names and other schemes give null.
 */
public class WebServiceControllerFactory {

    private static final String SCHEME_APP_CALL = "appcall";
    private static final String SCHEME_NATIVE_APP = "nativeapp";

    private Uri uri;

    public WebServiceControllerFactory(Uri uri) {
        this.uri = uri;
    }

    public WebServiceController createFromAppCall(WebView webView) throws Exception {
        if (!SCHEME_APP_CALL.equals(this.uri.getScheme())) {
            return null;
        }
        return create(webView);
    }

    public WebServiceController createFromNativeApp(WebView webView) throws Exception {
        if (!SCHEME_NATIVE_APP.equals(this.uri.getScheme())) {
            return null;
        }
        return create(webView);
    }

    private WebServiceController create(WebView webView) throws Exception {
        String name = this.uri.getHost();
        if (name == null) {
            return null;
        }

        // Every query parameter is handed over as a string; the services parse them further.
        JSONObject params = new JSONObject();
        // Example: "?volume=0.5&loop=1" gives {"volume":"0.5","loop":"1"}. A repeated key appears
        // once, with its first value.
        for (String key : this.uri.getQueryParameterNames()) {
            params.put(key, this.uri.getQueryParameter(key));
        }
        WebDTO dto = new WebDTO(name, params);

        // The controller is made first because each service constructor takes it as the delegate
        // it completes through.
        WebServiceController controller = new WebServiceController(webView);
        BaseService service = createService(name, dto, controller);
        // For an unknown name the controller is dropped before any service runs.
        if (service == null) {
            return null;
        }
        controller.setService(service);
        return controller;
    }

    private BaseService createService(String name, WebDTO dto, WebServiceController controller) throws Exception {
        // Names must match a case exactly, including letter case, and a new service is reachable
        // only once a case is added here.
        switch (name) {
            case "bgmPlay":
                return new BgmPlayService(dto, controller);
            case "bgmStop":
                return new BgmStopService(dto, controller);
            case "bgmSetVolume":
                return new BgmSetVolumeService(dto, controller);
            case "localNotificationSet":
                return new LocalNotificationSetService(dto, controller);
            case "localNotificationCancel":
                return new LocalNotificationCancelService(dto, controller);
            case "notificationSettingChange":
                return new NotificationSettingChangeService(dto, controller);
            case "moviePlay":
                return new MoviePlayService(dto, controller);
            case "footerOrder":
                return new FooterOrderService(dto, controller);
            case "analyticsTrack":
                return new AnalyticsTrackService(dto, controller);
            case "advertisingAdjustTrackEvent":
                return new AdvertisingAdjustTrackEventService(dto, controller);
            case "appIconChange":
                return new AppIconChangeService(dto, controller);
            case "cacheClear":
                return new CacheClearService(dto, controller);
            case "locationRegister":
                return new LocationRegisterService(dto, controller);
            case "agreementStatus":
                return new AgreementStatusService(dto, controller);
            default:
                return null;
        }
    }
}
