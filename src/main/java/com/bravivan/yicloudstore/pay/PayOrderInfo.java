/*
 * Pairs an order number with its amount for one pay-page row; both are set by the constructor and
 * only read afterwards.
 */
package com.bravivan.yicloudstore.pay;

/**
 * One order row on the pay page.
 */
public class PayOrderInfo {

    private String orderNumber;
    private double orderAmount;

    public PayOrderInfo(String orderNumber, double orderAmount) {
        this.orderNumber = orderNumber;
        this.orderAmount = orderAmount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getOrderAmount() {
        return orderAmount;
    }
}
