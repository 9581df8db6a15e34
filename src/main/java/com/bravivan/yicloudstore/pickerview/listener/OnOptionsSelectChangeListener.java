/*
 * Callback reporting the three current option indexes when the selection changes.
 */
package com.bravivan.yicloudstore.pickerview.listener;

public interface OnOptionsSelectChangeListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
