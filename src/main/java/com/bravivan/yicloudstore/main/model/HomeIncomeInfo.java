/*
 * Plain data holder for a sale amount, an income and a count of commodities sold, with a getter
 * and setter for each; nothing here computes or checks values.
 */
package com.bravivan.yicloudstore.main.model;

public class HomeIncomeInfo {

    private double saleAmount;
    private double income;
    private int commoditySaleNum;

    public double getSaleAmount() {
        return saleAmount;
    }

    public void setSaleAmount(double saleAmount) {
        this.saleAmount = saleAmount;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public int getCommoditySaleNum() {
        return commoditySaleNum;
    }

    public void setCommoditySaleNum(int commoditySaleNum) {
        this.commoditySaleNum = commoditySaleNum;
    }
}
