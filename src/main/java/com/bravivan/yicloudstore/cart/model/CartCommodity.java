package com.bravivan.yicloudstore.cart.model;

/**
 * A cart line as the plain cart list returns it; the same entry as NewCartListData.ShoplistBean.
 */
public class CartCommodity extends NewCartListData.ShoplistBean {
}
