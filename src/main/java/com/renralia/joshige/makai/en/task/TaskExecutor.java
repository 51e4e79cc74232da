/*
 * Starts the given AsyncTask on the shared thread pool, so several tasks can run at once instead
 * of waiting in a single queue.
 */
package com.renralia.joshige.makai.en.task;

import android.os.AsyncTask;

public class TaskExecutor {

    /*
     *  Executes AsyncTask with Executor : AsyncTask.THREAD_POOL_EXECUTOR setting.
     */
    public static <Param, Progress, Result> void execute(AsyncTask<Param, Progress, Result> task, Param... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
