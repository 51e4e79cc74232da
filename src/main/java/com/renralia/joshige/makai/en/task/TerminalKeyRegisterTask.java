/*
 * Sends this device's terminal key to the server in a POST, along with the app id and the
 * VLinkHelper key. execute() builds the request once and hands it to executeTask. executeTask
 * sends it and, from the response callback, resends the same request until the server reports
 * success or the retry limit runs out.
 */
package com.renralia.joshige.makai.en.task;

import android.net.Uri;

import com.renralia.joshige.makai.en.App;
import com.renralia.joshige.makai.en.R;
import com.renralia.joshige.makai.en.adv.VLinkHelper;
import com.renralia.joshige.makai.en.util.JsgCommonHelper;

public class TerminalKeyRegisterTask {
    private static final int RETRY_COUNT = 5;
    /**
     * Failures so far for this instance; it is never reset, so with a limit of 5 at most six
     * requests go out: the first plus five retries.
     */
    private int connectionCount = 0;
    private static final String STATUS = "status";

    public void execute() {
        JsgCommonHelper commonHelper = new JsgCommonHelper(App.getInstance());
        BaseHttpRequest request = new BaseHttpRequest(RequestMethod.POST, HttpRequestUrlType.JOSHIGE, App.getInstance().getString(R.string.terminal_regist_request_url));

        request.addParams("app_id", App.getEnvironmentHelper().getAppId());
        request.addParams("terminal_key", commonHelper.getTerminalKey());
        request.addParams("vlink_key", VLinkHelper.getUniqueID());
        request.setAddCookie();
        request.setResponseUrl();
        executeTask(request);
    }

    private void executeTask(final BaseHttpRequest request) {
        new BaseHttpRequestTask(){
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Uri uri = Uri.parse(result);
                    // The response string is parsed as a URI. A status query parameter of "0" is
                    // success, and any other value, or none, counts as a failure.
                    if("0".equals(uri.getQueryParameter(STATUS))){
                        return;
                    }else{
                        connectionCount++;
                        if(RETRY_COUNT >= connectionCount){
                            executeTask(request);
                        }
                    }
                } catch (Exception e) {}
            }
        }.execute(request);
    }
}
