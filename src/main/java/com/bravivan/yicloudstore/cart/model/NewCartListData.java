package com.bravivan.yicloudstore.cart.model;

import android.text.TextUtils;

import com.bravivan.yicloudstore.sales.model.Commodity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's cart: one entry per cart line.
 */
public class NewCartListData {

    private List<ShoplistBean> shoplist;

    /**
     * Never null: a missing list reads as empty.
     */
    public List<ShoplistBean> getShoplist() {
        return shoplist == null ? new ArrayList<ShoplistBean>() : shoplist;
    }

    /**
     * One cart line: id is the line's own id (used to change or remove it), spuId the goods id.
     * valid is false once the goods can no longer be bought (off the shelf).
     */
    public static class ShoplistBean {

        private String id;
        private String spuId;
        private String name;
        private String img;
        private double price;
        private int num;
        private int stock;
        private int crub;
        private List<CrubpriceBean> crubprice;
        private boolean valid;

        public String getId() {
            return id;
        }

        public String getSpuId() {
            return spuId;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        /**
         * Splits img on commas into a new list on every call; null or "" gives an empty list.
         */
        public ArrayList<String> getImageList() {
            ArrayList<String> images = new ArrayList<>();
            if (!TextUtils.isEmpty(getImg())) {
                images.addAll(Arrays.asList(getImg().split(",")));
            }
            return images;
        }

        public double getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getStock() {
            return stock;
        }

        public int getCrub() {
            return crub;
        }

        /**
         * The bulk ("集采") price tiers in ascending min order, or null when there are none.
         */
        public List<CrubpriceBean> getCrubprice() {
            return crubprice;
        }

        public boolean isValid() {
            return valid;
        }

        /**
         * A price tier, the same entry as the goods detail's Commodity.CrubpriceBean: from min
         * pieces on, each costs minprice.
         */
        public static class CrubpriceBean extends Commodity.CrubpriceBean {
        }
    }
}
