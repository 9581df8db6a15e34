/*
 * Holds one history entry: an amount, a free value, a timestamp string, account, bank and
 * organization identifiers, a state, a description, a flag and a day count. Every field is exposed
 * only through a getter, with no setters or constructor, so values are filled from outside the
 * shown methods.
 */
package com.bravivan.yicloudstore.money.entity;

public class TakeoutHistory {

    private double amount;
    private String area;
    private String datatime;
    /**
     * Set explicitly to 0.0, the same as a double's default, so getFree() returns zero whenever
     * nothing assigns it.
     */
    private double free = 0.0;
    private String id;
    private String orderno;
    private String orgid;
    private String realname;
    private String state;
    private String userbank;
    private String userbankid;
    private String mobile;
    private String account;
    private String accountType;
    private String org;
    private String withdrawType;
    private String description;
    private boolean flg;
    private int numOfDays;//到账天数

    public String getAccount() {
        return account;
    }

    public String getAccountType() {
        return accountType;
    }

    /**
     * Returns 0 when numOfDays was never assigned, since int fields default to zero.
     */
    public int getNumOfDays() {
        return numOfDays;
    }

    public double getAmount() {
        return amount;
    }

    public String getArea() {
        return area;
    }

    public String getDatatime() {
        return datatime;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFlg() {
        return flg;
    }

    public double getFree() {
        return free;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getOrg() {
        return org;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getRealname() {
        return realname;
    }

    public String getState() {
        return state;
    }

    public String getUserbank() {
        return userbank;
    }

    public String getUserbankid() {
        return userbankid;
    }

    public String getWithdrawType() {
        return withdrawType;
    }
}
