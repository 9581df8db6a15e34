/*
 * A read-only record of one sub-store. It inherits id, head, name, addTime and totalProfit from
 * ShopKeeper and adds contact details, sales totals and six order counters, each read through a
 * plain getter. Nothing in the class sets or computes a value.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper.entity;

/**
 * A sub-store with its details and order counts (data of /store/detail). Its income to the agent
 * is called income here.
 */
public class ShopKeeperInfo extends ShopKeeper {

    private String realName;
    private String phone;
    private String address;
    private int totalCount;
    private double totalSales;
    /**
     * This field sits beside the inherited totalProfit, and getIncome() reads only this one, so
     * the two values can differ.
     */
    private double income;
    /**
     * Each counter stays 0 when the data leaves it out, because int fields default to 0.
     */
    private int pendingPayment;
    private int pendingDelivery;
    private int noReceive;
    private int receive;
    private int refund;
    private int cancel;

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public double getTotalSales() {
        return totalSales;
    }

    public double getIncome() {
        return income;
    }

    public int getPendingPayment() {
        return pendingPayment;
    }

    public int getPendingDelivery() {
        return pendingDelivery;
    }

    public int getNoReceive() {
        return noReceive;
    }

    public int getReceive() {
        return receive;
    }

    public int getRefund() {
        return refund;
    }

    public int getCancel() {
        return cancel;
    }
}
