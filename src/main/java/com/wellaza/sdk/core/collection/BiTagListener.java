/*
 * A single callback for a response and its request tag.
 */
package com.wellaza.sdk.core.collection;

/**
 * Receives a response together with the tag of the request that produced it.
 */
public interface BiTagListener<T> {
    void onTagResponse(T response, Object tag);
}
