package com.bravivan.yicloudstore.goods.model;

import com.bravivan.yicloudstore.sales.model.Commodity;

/**
 * A step price: from getMin() pieces on, each costs getPrice(). The same entry as
 * Commodity.CrubpriceBean, whose minprice is the price.
 */
public class Price extends Commodity.CrubpriceBean {

    public double getPrice() {
        return getMinprice();
    }
}
