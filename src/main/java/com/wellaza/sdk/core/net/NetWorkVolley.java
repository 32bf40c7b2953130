/*
 * Holds a process-wide Volley RequestQueue. The first getINSTANCE call creates a queue with a 1
 * MiB disk cache in the app's cache directory and six network threads, then starts it. addRquest
 * puts requests on that queue. DDSDKCore must already hold the Application before the first call,
 * because the constructor reads its cache directory.
 */
package com.wellaza.sdk.core.net;

import com.wellaza.sdk.core.DDSDKCore;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * 使用volley请求管理类
 */

public class NetWorkVolley<T> {
    private static NetWorkVolley INSTANCE;
    /**
     * Static and shared by every caller. Because of the raw types, one queue carries requests of
     * any result type.
     */
    private static RequestQueue requestQueue;
    private NetWorkVolley() {
        Network network = new BasicNetwork(new HurlStack());
        Cache cache = new DiskBasedCache(DDSDKCore.getInstance().getApplication().getCacheDir(),
                1024 * 1024);
        // The pool size is 6, so up to six requests run at once.
        requestQueue = new RequestQueue(cache, network, 6);
        requestQueue.start();
    }

    public static NetWorkVolley getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (NetWorkVolley.class) {
                if (INSTANCE == null) {
                    INSTANCE = new NetWorkVolley();
                }
            }
        }
        return INSTANCE;
    }

    public void addRquest(Request<T> rquest) {
        // If the queue is null, addRquest creates and starts one with no cache and Volley's
        // default thread count before adding the request.
        if (requestQueue == null) {
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(null, network);
            requestQueue.start();
        }
        requestQueue.add(rquest);
    }
}
