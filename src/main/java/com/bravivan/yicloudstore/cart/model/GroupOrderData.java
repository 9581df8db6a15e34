package com.bravivan.yicloudstore.cart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders made from one submit, one entry per order as "ORDERNUMBER-AMOUNT" (the form the group
 * payment splits on "-").
 */
public class GroupOrderData {

    private List<String> orderInfo;

    /**
     * Never null: a missing list reads as empty.
     */
    public List<String> getOrderInfo() {
        return orderInfo == null ? new ArrayList<String>() : orderInfo;
    }
}
