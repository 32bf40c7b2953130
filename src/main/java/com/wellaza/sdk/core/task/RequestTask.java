/*
 * AsyncTask base whose subclasses override doInBackground and onPostExecute and expose their
 * request fields through getRequestParam.
 */
package com.wellaza.sdk.core.task;

import android.os.AsyncTask;

public abstract class RequestTask<T, F, K> extends AsyncTask<F, Integer, K> {

    @Override
    protected K doInBackground(F... params) {
        return null;
    }

    public abstract T getRequestParam();

    @Override
    protected void onPostExecute(K resp) {
        super.onPostExecute(resp);
    }
}
