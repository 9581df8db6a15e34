package com.bravivan.yicloudstore.main.model;

/**
 * A sub-store (微店主) under this store, with its commission and order count.
 */
public class CommissionMiniKeeper {

    private String head;
    private String realName;
    private String phone;
    private double commission;
    private int orderCount;

    public String getHead() {
        return head;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public double getCommission() {
        return commission;
    }

    public int getOrderCount() {
        return orderCount;
    }
}
