package com.bravivan.yicloudstore.distributor.shopkeeper.entity;

/**
 * A sub-store of the agent and the agent's total income from it (rows of /store/findSubUser;
 * IncomeByStore is the same record). addTime is epoch milliseconds.
 */
public class ShopKeeper {

    private int id;
    private String head;
    private String name;
    private long addTime;
    private double totalProfit;

    public int getId() {
        return id;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }

    public long getAddTime() {
        return addTime;
    }

    public double getTotalProfit() {
        return totalProfit;
    }
}
