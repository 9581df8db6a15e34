package com.bravivan.yicloudstore.distributor.order.entity;

import java.util.List;

/**
 * Data of /report/findOrderInfo: the order and its lines.
 */
public class OrderDetail {

    private Order order;
    private List<OrderCommodity> orderCommodity;

    public Order getOrder() {
        return order;
    }

    public List<OrderCommodity> getOrderCommodity() {
        return orderCommodity;
    }

    /**
     * An order line on the detail screen: the line of Order.Commoditys, whose name, price and
     * income this JSON calls name, amount and orgProfit.
     */
    public static class OrderCommodity extends Order.Commoditys {
        private String name;
        private double amount;
        private double orgProfit;

        public String getName() {
            return name;
        }

        public double getAmount() {
            return amount;
        }

        public double getOrgProfit() {
            return orgProfit;
        }
    }
}
