/*
 * Holds serialized RUM events in a bounded deque and uploads them with signed HTTP POST requests
 * through the shared Volley queue. Adding an event flushes once the size reaches the threshold.
 * forceFlush moves the whole deque into a copy, and flush splits that copy into requests of at
 * most 99 lines. Failed requests put their events back at the front of the deque, so a later flush
 * sends them again. Connection settings live in static fields that getAppId and getRumVersion also
 * read.
 */
package com.wellaza.sdk.core.collection.rum;

import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.collection.BiTagListener;
import com.wellaza.sdk.core.collection.rum.events.RumPlainEvent;
import com.wellaza.sdk.core.net.DDStringRequest;
import com.wellaza.sdk.core.net.NetWorkVolley;
import com.wellaza.sdk.core.util.CipherUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Meant to buffer RUM events
 * and flush bulk of events by http post.
 */
public class RumEventBuffer {
    private static final String LOG_TAG = "a";

    /**
     * Once 512 events are queued, new events are dropped and failed ones are no longer restored.
     */
    private static final int QUEUE_LIMIT = 512;
    private static final int REQUEST_BATCH_SIZE = 99;

    /**
     * Static, so each constructor call replaces these values for every instance and for the static
     * getters.
     */
    private static String appId;
    private static String appTag;
    private static String appKey;
    private static String rumVersion;
    private static String endpoint;
    private static int threshold;

    /**
     * Compound steps lock on this deque, so size checks, appends and the copy-and-clear in
     * forceFlush do not interleave.
     */
    private final Deque<String> eventDeque;

    public RumEventBuffer(String appId, String appTag, String appKey, String rumVersion, String endpoint, int threshold) {
        this.appId = appId;
        this.appTag = appTag;
        this.appKey = appKey;
        this.rumVersion = rumVersion;
        this.endpoint = endpoint;
        this.threshold = threshold;
        this.eventDeque = new LinkedBlockingDeque<>();
    }

    /**
     * The limit check runs before the lock is taken, as a quick reject, while the flush at the
     * threshold runs with the lock held. With a threshold of 1, every add triggers its own
     * request.
     */
    private void add(final String event) {
        if (eventDeque.size() >= QUEUE_LIMIT) {
            return;
        }

        synchronized (eventDeque) {
            eventDeque.add(event);

            Log.i(LOG_TAG, "RUM queue size: " + eventDeque.size());
            if (eventDeque.size() >= threshold) {
                forceFlush();
            }
        }
    }

    public static String getAppId() {
        return appId;
    }

    /**
     * Returns false when the deque is full, which tells the error handlers to stop restoring the
     * rest of a failed batch. Each event goes to the front, so a restored batch ends up ahead of
     * newer events and in reverse order.
     */
    private boolean putBack(final String event) {
        boolean isPoss = false;
        synchronized (eventDeque) {
            if (eventDeque.size() < QUEUE_LIMIT) {
                isPoss = true;
                eventDeque.addFirst(event);
            }
        }
        return isPoss;
    }

    public static String getRumVersion() {
        return rumVersion;
    }

    /**
     * Sends a copy of the live deque at once, whatever the threshold, and empties the deque, so
     * later adds start a fresh batch while the send is in flight. add calls it at the threshold.
     */
    public void forceFlush() {
        synchronized (eventDeque) {
            final Deque<String> target = new LinkedBlockingDeque<>(eventDeque);
            eventDeque.clear();
            flush(target);
        }
    }

    /**
     * Storage this event into a collector(deque) temporarily.
     */
    public void add(final RumPlainEvent plainEvent) {
        add(plainEvent.toString());
    }

    /**
     * Every request from one call shares a single timestamp and a signature made from the tag,
     * that timestamp and the key. For 250 events the loop sends 99 and then 99, and the tail block
     * sends the remaining 52; num in each URL is the line count of that request's body.
     */
    public void flush(final Deque<String> deque) {
        String timeStamp = "" + System.currentTimeMillis();
        String signature = CipherUtil.makeSignature(appTag, timeStamp, appKey);
        ArrayList<String> container = new ArrayList<>();
        int count = 0;
        for (String i : deque) {
            container.add(i);
            count++;
            if (count == REQUEST_BATCH_SIZE) {
                // each full batch is sent on its own, so the next one starts empty
                final ArrayList<String> batch = new ArrayList<>(container);
                container.clear();
                final String url = endpoint + "?tag=" + appTag
                        + "&timestamp=" + timeStamp
                        + "&num=" + count
                        + "&signature=" + signature;
                // The body has one line per event string.
                String body = TextUtils.join("\n", batch);
                DDStringRequest ddStringRequest = new DDStringRequest(url,
                        body, new HashMap<String, String>(), new BiTagListener<String>() {
                    @Override
                    public void onTagResponse(String response, Object mTag) {
                        Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the batch is restored until the deque is full; whatever is
                        // left of the batch is then dropped.
                        for (String j : batch) {
                            if (!putBack(j)) {
                                break;
                            }
                        }
                    }
                });
                NetWorkVolley.getINSTANCE().addRquest(ddStringRequest);
                count = 0;
            }
        }
        // Sends the final partial batch. When the size is an exact multiple of 99, count is 0 and
        // nothing more is sent; an empty deque sends no request at all.
        if (count != 0) {
            final String url = endpoint + "?tag=" + appTag
                    + "&timestamp=" + timeStamp
                    + "&num=" + count
                    + "&signature=" + signature;
            String body = TextUtils.join("\n", container);
            DDStringRequest ddStringRequest = new DDStringRequest(url,
                    body, new HashMap<String, String>(), new BiTagListener<String>() {
                @Override
                public void onTagResponse(String response, Object mTag) {
                    Log.i(LOG_TAG, "RUM events flushed, request: " + url);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    for (String j : container) {
                        if (!putBack(j)) {
                            break;
                        }
                    }
                }
            });
            NetWorkVolley.getINSTANCE().addRquest(ddStringRequest);
        }
    }
}
