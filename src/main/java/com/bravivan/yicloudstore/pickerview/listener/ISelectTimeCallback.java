/*
 * Single no-argument callback signalling that the selected time changed.
 */
package com.bravivan.yicloudstore.pickerview.listener;

public interface ISelectTimeCallback {
    void onTimeSelectChanged();
}
