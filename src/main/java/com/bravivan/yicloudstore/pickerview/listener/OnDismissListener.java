/*
 * Callback invoked with an untyped object when something is dismissed.
 */
package com.bravivan.yicloudstore.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object obj);
}
