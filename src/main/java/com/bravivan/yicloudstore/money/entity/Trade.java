/*
 * Read-only record of one entry with amounts, balances, identifiers and a timestamp string,
 * exposed through getters; getDate adds a numeric time derived by parsing that string through
 * DateUtils.
 */
package com.bravivan.yicloudstore.money.entity;

import com.bravivan.yicloudstore.tools.DateUtils;

public class Trade {

    private String account;
    private double amount;
    private boolean amountFlow;
    private String amountName;
    private double balance;
    private String datatime;
    private String description;
    private String id;
    private String org;
    private String orgType;
    private String orgid;
    private String realname;
    private String sourceid;
    private String trantype;
    private double userBalance;

    public String getAccount() {
        return account;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isAmountFlow() {
        return amountFlow;
    }

    public String getAmountName() {
        return amountName;
    }

    public double getBalance() {
        return balance;
    }

    public String getDatatime() {
        return datatime;
    }

    /**
     * Parses datatime with the pattern yyyy-MM-dd HH:mm:ss via DateUtils and returns the Date's
     * getTime(), milliseconds since the Unix epoch; the string must follow that pattern:
     * four-digit year, then two-digit month, day, 24-hour hour, minute and second, separated by
     * dashes, a space and colons.
     */
    public long getDate() {
        return DateUtils.string2Date(datatime, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getOrg() {
        return org;
    }

    public String getOrgType() {
        return orgType;
    }

    public String getOrgid() {
        return orgid;
    }

    public String getRealname() {
        return realname;
    }

    public String getSourceid() {
        return sourceid;
    }

    public String getTrantype() {
        return trantype;
    }

    public double getUserBalance() {
        return userBalance;
    }
}
