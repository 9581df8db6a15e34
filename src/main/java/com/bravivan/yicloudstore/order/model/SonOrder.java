/*
 * Sub-order for one supplier: circle id, supplier name, remarks, total amount and its Item product
 * lines, all set once through constructors with no accessors.
 */
package com.bravivan.yicloudstore.order.model;

import java.util.List;

public class SonOrder {

    private  String circleId;
    private  String supplyName;
    private  String remarks;
    private  String totalAmount;
    private  List<Item> item;
    //商品列表
    public static class Item {
        private String amount;
        private String productQuantity;
        private String img;
        private String productNumber;
        private String meetingId;
        private boolean isWholesale;

        /**
         * Stores each value as given; amount and quantity stay strings, so nothing is parsed or
         * checked here.
         */
        public Item(String amount, String productQuantity, String img, String productNumber, String meetingId,boolean isWholesale) {
            this.amount = amount;
            this.productQuantity = productQuantity;
            this.img = img;
            this.productNumber = productNumber;
            this.meetingId = meetingId;
            this.isWholesale = isWholesale;
        }
    }
    /**
     * Parameter order differs from field order: totalAmount comes before remarks, so callers must
     * pass them in that sequence.
     */
    public SonOrder(String circleId, String supplyName, String totalAmount, String remarks, List<Item> item) {
        this.circleId = circleId;
        this.supplyName = supplyName;
        this.totalAmount = totalAmount;
        this.remarks = remarks;
        this.item = item;
    }
}
