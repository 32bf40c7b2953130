/*
 * A single callback: true when the requested permission was granted.
 */
package com.obterex.familyfarm;

/**
 * Receives the outcome of a runtime permission request made through PermissionUtil.
 */
public interface PermissionRequestCallback {
    void onPermissionGranted(boolean isGranted);
}
