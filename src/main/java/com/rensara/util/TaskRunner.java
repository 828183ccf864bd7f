/*
 * Runs one Runnable on a background thread through AsyncTask, with no progress or result reported.
 */
package com.rensara.util;

import android.os.AsyncTask;

public class TaskRunner extends AsyncTask<String, Integer, String> {

    private Runnable runnable = null;

    public TaskRunner(Runnable runnable){
        this.runnable = runnable;
    }

    public static void execute(Runnable runnable) {
        // The shared thread pool lets several runners work in parallel instead of one after
        // another.
        new TaskRunner(runnable).executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    protected String runRunnable(String... params){

        runnable.run();

        return null;
    }

    @Override
    protected String doInBackground(String... strings) {
        return runRunnable(strings);
    }
}
