package com.bravivan.yicloudstore.distributor.income.entity;

import com.bravivan.yicloudstore.distributor.order.entity.Order;

/**
 * A sub-store order in the income list (rows of /report/findIncomeDetails): the same order as
 * distributor.order.entity.Order, of which the list reads number, totalAmount, orgProfit and
 * deliveryTime.
 */
public class IncomeByOrder extends Order {
}
