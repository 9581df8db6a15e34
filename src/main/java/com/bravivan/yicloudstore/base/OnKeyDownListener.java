/*
 * Single-method callback taking a key code and KeyEvent, returning a boolean.
 */
package com.bravivan.yicloudstore.base;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    boolean onKeyDown(int keyCode, KeyEvent event);
}
