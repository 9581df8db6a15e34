package com.bravivan.yicloudstore.distributor.order.entity;

/**
 * Totals of the distribution orders (data of /distributionorder/findAllCountAndCommission).
 */
public class DistributionHeader {

    private int count;
    private double commission;

    public int getCount() {
        return count;
    }

    public double getCommission() {
        return commission;
    }
}
