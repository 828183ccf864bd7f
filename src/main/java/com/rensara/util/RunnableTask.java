package com.rensara.util;

import android.os.AsyncTask;

class RunnableTask extends AsyncTask<String, Integer, String> {

    private Runnable runnable = null;

    public RunnableTask(Runnable runnable){
        this.runnable = runnable;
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
