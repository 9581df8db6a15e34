/*
 * Read-only holder of six balance figures, stored as doubles and exposed only through getters;
 * nothing in the class sets them, so they are filled from outside the shown methods.
 */
package com.bravivan.yicloudstore.money.entity;

public class Balance {

    private double amount; //订单可用余额
    private double bail; //保证金余额
    private double frozenPrice; //冻结金额
    private double redPrice; //储值金额
    private double qrCodePrice; //二维码收款
    private double subAmount;//子帐号管理

    public double getAmount() {
        return amount;
    }

    public double getBail() {
        return bail;
    }

    public double getFrozenPrice() {
        return frozenPrice;
    }

    public double getRedPrice() {
        return redPrice;
    }

    public double getQrCodePrice() {
        return qrCodePrice;
    }

    public double getSubAmount() {
        return subAmount;
    }
}
