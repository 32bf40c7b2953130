/*
 * Immutable wrapper of one string value, read back with getStringValue.
 */
package com.wellaza.sdk.core.param;

/**
 * One parameter value of an order or of the pay config.
 */
public class Param {
    private final String value;

    public Param(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }
}
