/*
 * Reports the outcome of a permission request as one of two calls: accepted or denied.
 */
package com.braviren.trueyoga.listener;

public interface RequestPermissionCallback {
    void onAccepted();

    void onDenied();
}
