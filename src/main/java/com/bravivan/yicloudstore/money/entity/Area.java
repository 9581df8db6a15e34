package com.bravivan.yicloudstore.money.entity;

/**
 * A province or city of the pay system (Gson, databody of /user/bank/getpaypro and getpaycity).
 */
public class Area {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
