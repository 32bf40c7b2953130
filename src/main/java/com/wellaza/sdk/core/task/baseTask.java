/*
 * AsyncTask base shaped like RequestTask, with a null default background result and an abstract
 * getRequestParam.
 */
package com.wellaza.sdk.core.task;

import android.os.AsyncTask;

public abstract class baseTask<T, F, K> extends AsyncTask<F, Integer, K> {

    @Override
    protected K doInBackground(F... params) {
        return null;
    }

    @Override
    protected void onPostExecute(K  resp) {
        super.onPostExecute(resp);
    }

    public abstract T getRequestParam();
}
