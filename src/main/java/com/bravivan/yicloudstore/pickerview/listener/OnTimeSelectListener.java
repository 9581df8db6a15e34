/*
 * Callback delivering the chosen Date together with a View argument.
 */
package com.bravivan.yicloudstore.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
