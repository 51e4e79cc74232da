/*
 * Runs a BaseHttpRequest on an AsyncTask worker thread; subclasses receive its result string in
 * onPostExecute on the main thread.
 */
package com.renralia.joshige.makai.en.task;

import android.os.AsyncTask;

public abstract class BaseHttpRequestTask extends AsyncTask<BaseHttpRequest, Void, String> {

    @Override
    protected String doInBackground(BaseHttpRequest... requests) {
        return requests[0].execute();
    }
}
