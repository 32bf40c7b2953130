/*
 * Queues serialized RUM events in a bounded deque and uploads them in signed batches over the
 * shared Volley queue, and can persist pending events to local storage and reload them. add
 * appends and flushes at the threshold. forceFlush copies and empties the deque, and flush splits
 * the copy into requests of up to 99 events. Requests that fail push their events back onto the
 * front of the deque for a later flush. save and restore move pending events to and from one
 * newline-joined stored string.
 */
package com.wellaza.sdk.core.collection.rum;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.collection.rum.events.RumBaseEvent;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.util.CipherUtil;
import com.wellaza.sdk.core.util.LocalStorageUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {
    private static final String LOG_TAG = RumEventQueue.class.getSimpleName();

    /**
     * Storage key for the newline-joined events that save writes and restore reads.
     */
    private static final String KEY_RUM_EVENTS = "Rum";
    private static final int QUEUE_LIMIT = 512;
    private static final int REQUEST_BATCH_SIZE = 99;

    /**
     * Static: every new queue overwrites these values for all instances and for the static
     * getters.
     */
    private static String appId;
    private static String appTag;
    private static String appKey;
    private static String rumVersion;
    private static String endpoint;
    private static int threshold;
    /**
     * Every compound step synchronizes on this deque, so size checks, appends and the
     * copy-and-clear do not interleave between threads.
     */
    private final Deque<String> rumEventDeque;

    public RumEventQueue(
            String appId,
            String appTag,
            String appKey,
            String rumVersion,
            String endpoint,
            int threshold) {
        this.appId = appId;
        this.appTag = appTag;
        this.appKey = appKey;
        this.rumVersion = rumVersion;
        this.endpoint = endpoint;
        this.threshold = threshold;
        this.rumEventDeque = new LinkedBlockingDeque<>();
    }

    /**
     * Reloads saved events through add, so the 512 limit applies and reaching the threshold can
     * send them right away. The stored copy is then wiped so the same events are not loaded twice.
     */
    public void restore() {
        String cached = LocalStorageUtils.retrieve(KEY_RUM_EVENTS, null);
        if (cached != null) {
            // Splits on newlines, matching the way save joined the events.
            String[] events = cached.split("\\n");
            for (String e : events) {
                add(e);
            }
            LocalStorageUtils.wipe(KEY_RUM_EVENTS);
        }
    }

    /**
     * Writes all pending events to storage and empties the deque, so they are sent only after a
     * later restore. An empty deque leaves storage untouched.
     */
    public void save() {
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() != 0) {
                String cached = "";
                for (String e : rumEventDeque) {
                    // For events a and b this builds newline, a, newline, b; substring(1) then
                    // drops the leading newline.
                    cached += "\n" + e;
                }
                LocalStorageUtils.save(KEY_RUM_EVENTS, cached.substring(1));
                rumEventDeque.clear();
            }
        }
    }

    public void add(RumBaseEvent plain) {
        add(plain.toString());
    }

    /**
     * A full queue drops the event silently. When the size reaches the threshold, the whole deque
     * is flushed while the lock is held; with the manager's default threshold of 1, each event
     * goes out in its own request.
     */
    private void add(final String plain) {
        if (rumEventDeque.size() >= QUEUE_LIMIT) {
            return;
        }

        synchronized (rumEventDeque) {
            rumEventDeque.add(plain);

            Log.i(LOG_TAG, "RUM queue size: " + rumEventDeque.size());
            if (rumEventDeque.size() >= threshold) {
                forceFlush();
            }
        }
    }

    /**
     * Refuses once the deque holds 512 events, and the false result stops the caller's loop.
     * Restored events go to the front, ahead of newer ones.
     */
    private boolean putBack(final String plain) {
        boolean isPutBack = false;
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() < QUEUE_LIMIT) {
                isPutBack = true;
                rumEventDeque.addFirst(plain);
            }
        }
        return isPutBack;
    }

    /**
     * Sends whatever is queued now, regardless of threshold; add calls it once the threshold is
     * reached. The queue is copied and cleared first, so the events are not sent again with the
     * next batch, and events added during the send start a new batch.
     */
    public void forceFlush() {
        synchronized (rumEventDeque) {
            final Deque<String> target = new LinkedBlockingDeque<>(rumEventDeque);
            rumEventDeque.clear();
            flush(target);
        }
    }

    /**
     * One timestamp and one signature cover every request of this call. Events are grouped 99 per
     * request: 200 events give requests of 99, 99 and 2, and num in each URL matches that
     * request's line count.
     */
    public void flush(final Deque<String> deque) {
        String timeStamp = "" + System.currentTimeMillis();
        String signature = CipherUtil.makeSignature(appTag, timeStamp, appKey);
        int count = 0;
        ArrayList<String> container = new ArrayList<>();
        for (String plain : deque) {
            container.add(plain);
            count++;
            if (count == REQUEST_BATCH_SIZE) {
                // each full batch is sent on its own, so the next one starts empty
                final ArrayList<String> batch = new ArrayList<>(container);
                container.clear();
                final String url = endpoint + "?tag=" + appTag
                        + "&timestamp=" + timeStamp
                        + "&num=" + count
                        + "&signature=" + signature;
                String body = TextUtils.join("\n", batch);
                DDStringRequest request = new DDStringRequest(url, body,
                        new HashMap<String, String>(),
                        new BiTagListener<String>() {
                            @Override
                            public void onTagResponse(String response, Object tag) {
                                Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                            }

                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Restores this batch until the deque is full; whatever is left of
                                // the batch is dropped.
                                for (String event : batch) {
                                    if (!putBack(event)) {
                                        break;
                                    }
                                }
                            }
                        });
                NetWorkVolley.getINSTANCE().addRquest(request);
                count = 0;
            }
        }
        // Sends the remainder; this is skipped when the copy was empty or its size was a multiple
        // of 99.
        if (count != 0) {
            final String url = endpoint + "?tag=" + appTag
                    + "&timestamp=" + timeStamp
                    + "&num=" + count
                    + "&signature=" + signature;
            String body = TextUtils.join("\n", container);
            DDStringRequest request = new DDStringRequest(url, body,
                    new HashMap<String, String>(),
                    new BiTagListener<String>() {
                        @Override
                        public void onTagResponse(String response, Object tag) {
                            Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            for (String event : container) {
                                if (!putBack(event)) {
                                    break;
                                }
                            }
                        }
                    });
            NetWorkVolley.getINSTANCE().addRquest(request);
        }
    }

    /**
     * Values from the most recently constructed queue, or null before any queue exists.
     */
    public static String getAppId() {
        return appId;
    }

    public static String getRumVersion() {
        return rumVersion;
    }
}
