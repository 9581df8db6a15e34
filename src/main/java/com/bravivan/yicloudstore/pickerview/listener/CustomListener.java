/*
 * Callback that receives a View to apply a custom layout to.
 */
package com.bravivan.yicloudstore.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
