/*
 * Holds one order as the detail screen shows it, adding to the inherited list-row fields the time
 * of each stage, logistics, the buyer's contact and address, the order lines, discount, profit and
 * remarks. Gson fills the private fields by name, so each field name must match its key in the
 * response; there are no setters.
 */
package com.bravivan.yicloudstore.order.model;

import java.util.List;

/**
 * One order with everything the detail screen shows (Gson, data of /order/getOrderById).
 * Times are epoch milliseconds.
 */
public class OrderDetail extends Order {

    /**
     * Each time is in epoch milliseconds; a key missing from the response leaves its long field at
     * 0.
     */
    private long addTime;
    private long payTime;
    private long sendTime;
    private long deliveryTime;
    private long cancelTime;
    private long returnTime;
    private String logisticscompany;
    private String logisticscode;
    /**
     * Time left before the order is cancelled (unpaid) or confirmed (unreceived).
     */
    private int surplusDay;
    private int surplusHour;
    private String customerName;
    private String phone;
    private String address;
    /**
     * Lines arrive under their own key, apart from the inherited items list; Commodity adds no
     * fields, so Gson reads the same keys into it as into Goods.
     */
    private List<Commodity> commoditys;
    private boolean iscollection;
    /**
     * Read alongside iscollection; only the stored value is kept, with no computation here.
     */
    private double collectionDiscount;
    private double profit;
    private String remarks;

    public long getAddTime() {
        return addTime;
    }

    public long getPayTime() {
        return payTime;
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public long getCancelTime() {
        return cancelTime;
    }

    public long getReturnTime() {
        return returnTime;
    }

    public String getLogisticscompany() {
        return logisticscompany;
    }

    public String getLogisticscode() {
        return logisticscode;
    }

    public int getSurplusDay() {
        return surplusDay;
    }

    public int getSurplusHour() {
        return surplusHour;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public List<Commodity> getCommoditys() {
        return commoditys;
    }

    public boolean isIscollection() {
        return iscollection;
    }

    public double getCollectionDiscount() {
        return collectionDiscount;
    }

    public double getProfit() {
        return profit;
    }

    public String getRemarks() {
        return remarks;
    }

    /**
     * An order line on the detail screen: the same line as Order.Goods.
     */
    public static class Commodity extends Goods {
    }
}
