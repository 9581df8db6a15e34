package com.bravivan.yicloudstore.main.model;

/**
 * The store's default commission rule and the range a ratio may take.
 */
public class CommissionRebateData {

    private int id;
    private int applyScopeType;//2: the store's own rule (updated by id); 100/200/300: inherited, a new rule is added
    private double ratioNumber;
    private double startRange;
    private double endRange;

    public int getId() {
        return id;
    }

    public int getApplyScopeType() {
        return applyScopeType;
    }

    public double getRatioNumber() {
        return ratioNumber;
    }

    public double getStartRange() {
        return startRange;
    }

    public double getEndRange() {
        return endRange;
    }
}
