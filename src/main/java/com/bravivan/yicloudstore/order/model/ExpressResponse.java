/*
 * Read-only tracking result holding a number, a type, sign and delivery status codes, and a list
 * of ExpressItem entries. Its getters adapt the type and the status for display.
 */
package com.bravivan.yicloudstore.order.model;

import android.text.TextUtils;

import java.util.List;

/**
 * 快递物流信息
 */
public class ExpressResponse {
    private int issign;
    private String number;
    private int deliverystatus;
    private String type;
    private List<ExpressItem> list;

    public int getIssign() {
        return issign;
    }

    public String getNumber() {
        return number;
    }

    public int getDeliverystatus() {
        return deliverystatus;
    }

    /**
     * Returns an empty string for a null or empty type, otherwise the type upper-cased.
     */
    public String getType() {
        return TextUtils.isEmpty(type) ? "" : type.toUpperCase();
    }

    public List<ExpressItem> getList() {
        return list;
    }

    /**
     * Maps delivery status 1 to 4 to a display label; any other value, including the default 0,
     * yields an empty string.
     */
    public String getStateString(){
        String stateStr = "";
        switch (deliverystatus){
            case 1:
                stateStr = "运输途中";
                break;
            case 2:
                stateStr = "派件中";
                break;
            case 3:
                stateStr = "已签收";
                break;
            case 4:
                stateStr = "派送失败/拒签";
                break;
        }
        return stateStr;
    }
}
