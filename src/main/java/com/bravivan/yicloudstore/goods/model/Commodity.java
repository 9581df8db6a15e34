package com.bravivan.yicloudstore.goods.model;

import com.bravivan.yicloudstore.cart.model.ImageArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods detail (sales.model.Commodity) with its step prices and images in the forms the count
 * dialog reads.
 */
public class Commodity extends com.bravivan.yicloudstore.sales.model.Commodity {

    /**
     * The bulk tiers when crub is 1 and tiers are given (as the detail page prices them); otherwise
     * one step: from 1 piece on at the wholesale price.
     */
    public List<Price> getPrices() {
        List<Price> prices = new ArrayList<>();
        if (getCrub() == 1 && getCrubprice() != null && !getCrubprice().isEmpty()) {
            for (CrubpriceBean tier : getCrubprice()) {
                Price price = new Price();
                price.setMin(tier.getMin());
                price.setMinprice(tier.getMinprice());
                prices.add(price);
            }
        } else {
            Price price = new Price();
            price.setMin(1);
            price.setMinprice(getTradeprice());
            prices.add(price);
        }
        return prices;
    }

    public ImageArrayList getImageArrayList() {
        return new ImageArrayList(getImage());
    }
}
