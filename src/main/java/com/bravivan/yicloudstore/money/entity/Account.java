package com.bravivan.yicloudstore.money.entity;

/**
 * The pay-system account returned by pay login (Gson, databody of /api/user/login).
 */
public class Account {

    private String payaccount;
    private String seckey;

    public String getPayaccount() {
        return payaccount;
    }

    public String getSeckey() {
        return seckey;
    }
}
