package com.bravivan.yicloudstore.distributor.order.entity;

/**
 * One distribution order and the commission it earned (rows of /distributionorder/storelist).
 */
public class DistributionModel {

    private String number;
    private String head;
    private String shopkeeperName;
    private double commission;

    public String getNumber() {
        return number;
    }

    public String getHead() {
        return head;
    }

    public String getShopkeeperName() {
        return shopkeeperName;
    }

    public double getCommission() {
        return commission;
    }
}
