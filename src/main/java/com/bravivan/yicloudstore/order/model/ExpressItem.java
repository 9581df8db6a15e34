/*
 * Read-only holder pairing one tracking entry's time text with its status text.
 */
package com.bravivan.yicloudstore.order.model;

public class ExpressItem {
    private String time;
    private String status;

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
