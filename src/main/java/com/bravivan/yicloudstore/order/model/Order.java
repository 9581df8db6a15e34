package com.bravivan.yicloudstore.order.model;

import java.util.List;

/**
 * One order of the store, as a row of the order list (Gson, data of /order/list).
 * OrderDetail extends it with the fields of the detail screen.
 */
public class Order {

    private String id;
    private String number;
    /**
     * -2 refunded, -1 cancelled, 0 unpaid, 1 unshipped, 2 unreceived, 3 received
     */
    private int status;
    private boolean isWholesale;
    private double totalAmount;
    private List<Goods> items;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }

    public boolean isWholesale() {
        return isWholesale;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public List<Goods> getItems() {
        return items;
    }

    /**
     * Status text of the order list; any unknown status gives "".
     */
    public static String getOrderState(Order order) {
        switch (order.getStatus()) {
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
     * One line of an order. The detail screen reads the same line as OrderDetail.Commodity.
     */
    public static class Goods {
        private String spuId;
        private String name;
        private double price;
        private int num;
        private String img;
        private List<String> imageList;

        public String getSpuId() {
            return spuId;
        }

        public String getName() {
            return name;
        }

        public double getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        public String getImg() {
            return img;
        }

        public List<String> getImageList() {
            return imageList;
        }
    }
}
