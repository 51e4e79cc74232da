/*
 * Sends a GET request to the site endpoint named by the register_location resource, carrying the
 * device time, locale and country code from JsgCommonHelper. The request runs on a
 * BaseHttpRequestTask. run starts the task and returns without calling onCompleted or onError. All
 * parameter names come from string resources.
 */
package com.renralia.joshige.makai.en.webapi;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.delegate.ServiceControlDelegate;
import com.renralia.joshige.makai.en.task.BaseHttpRequest;
import com.renralia.joshige.makai.en.task.BaseHttpRequestTask;
import com.renralia.joshige.makai.en.task.HttpRequestUrlType;
import com.renralia.joshige.makai.en.task.RequestMethod;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;

public class LocationRegisterService extends BaseService {

    public LocationRegisterService(WebDTO dto,
                                   ServiceControlDelegate serviceControlDelegate) throws Exception {
        super(dto, serviceControlDelegate);
    }

    @Override
    public void run() {
        JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
        // HttpRequestUrlType.SITE selects the site as the base for the resource path.
        BaseHttpRequest request = new BaseHttpRequest(RequestMethod.GET, HttpRequestUrlType.SITE, App.getInstance().getString(R.string.register_location));
        request.addParams(App.getInstance().getString(R.string.site_param_device_time), commonHelper.getDeviceTime());
        request.addParams(App.getInstance().getString(R.string.site_param_locale), commonHelper.getLocale());
        request.addParams(App.getInstance().getString(R.string.site_param_country_code), commonHelper.getCountry());
        request.setAddCookie();

        // The empty braces create an anonymous subclass of BaseHttpRequestTask that keeps its base
        // behaviour unchanged.
        new BaseHttpRequestTask() {}.execute(request);
    }

}
