package com.bravivan.yicloudstore.distributor.order.entity;

import java.util.List;

/**
 * An order of a sub-store, seen by its agent (Gson: rows of /order/subOrder, and "order" of
 * /report/findOrderInfo; IncomeByOrder is the same order in the income list). Times are epoch
 * milliseconds. userId is the sub-store's id.
 */
public class Order {

    private String number;
    /**
     * -2 refunded, -1 cancelled, 0 unpaid, 1 unshipped, 2 unreceived, 3 received
     */
    private int status;
    private long addTime;
    private long payTime;
    private long sendTime;
    private long deliveryTime;
    private double totalAmount;
    private int totalNum;
    /**
     * The agent's income from this order; the list calls it totalIncome, the detail and the
     * income list orgProfit.
     */
    private double totalIncome;
    private double orgProfit;
    private int userId;
    private String storeName;
    private String storePhone;
    private String storeAddress;
    private List<Commoditys> commoditys;

    public String getNumber() {
        return number;
    }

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

    public double getTotalAmount() {
        return totalAmount;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public double getOrgProfit() {
        return orgProfit;
    }

    public int getUserId() {
        return userId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public List<Commoditys> getCommoditys() {
        return commoditys;
    }

    /**
     * Status text, as the order tabs name them; any unknown status gives "".
     */
    public static String getOrderState(Order order) {
        switch (order.status) {
            case 0:
                return "待付款";
            case 1:
                return "待发货";
            case 2:
                return "待收货";
            case 3:
                return "已收货";
            case -1:
                return "已取消";
            case -2:
                return "已退款";
            default:
                return "";
        }
    }

    /**
     * One line of the order, with the agent's income from it.
     */
    public static class Commoditys {
        private String commodityName;
        private double price;
        private int num;
        private double income;
        private List<String> imageList;

        public String getCommodityName() {
            return commodityName;
        }

        public double getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        public double getIncome() {
            return income;
        }

        public List<String> getImageList() {
            return imageList;
        }
    }
}
