/*
 * Callback delivering the current Date as the time selection changes.
 */
package com.bravivan.yicloudstore.pickerview.listener;

import java.util.Date;

/**
 * 时间选择滑动监听器
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
