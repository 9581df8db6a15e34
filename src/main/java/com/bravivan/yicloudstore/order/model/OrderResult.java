package com.bravivan.yicloudstore.order.model;

/**
 * A placed order ready to be paid: its number (several joined by commas) and amount.
 */
public class OrderResult {

    private String orderNumber;
    private double totalAmount;

    public OrderResult(String orderNumber, double totalAmount) {
        this.orderNumber = orderNumber;
        this.totalAmount = totalAmount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public double getTotalAmount() {
        return totalAmount;
    }
}
