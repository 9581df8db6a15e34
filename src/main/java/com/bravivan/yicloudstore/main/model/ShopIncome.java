package com.bravivan.yicloudstore.main.model;

/**
 * One row of the store's income statement: an order and the profit it brought.
 */
public class ShopIncome {

    private String number;
    private double totalAmount;
    private double profit;
    private long deliveryTime;//毫秒

    public String getNumber() {
        return number;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getProfit() {
        return profit;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }
}
