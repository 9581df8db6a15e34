/*
 * Models a cart as two totals plus a list of Commodity entries, and each Commodity as an id, name,
 * unit price, count, comma-joined image string, cart id and three more pricing fields. Every value
 * arrives through a constructor or setter. Nothing here recomputes totalPrice or betweencrubtotal
 * from the items, so callers must keep them in step. The only derived value is the image list,
 * which is split out of the img string each time it is asked for.
 */
package com.bravivan.yicloudstore.cart.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Cart {
    private double totalPrice;
    private double betweencrubtotal;
    private List<Commodity> items;

    public Cart(double totalPrice, double betweencrubtotal, List<Commodity> items) {
        this.totalPrice = totalPrice;
        this.betweencrubtotal = betweencrubtotal;
        this.items = items;
    }


    /**
     * Leaves betweencrubtotal at its default 0.0, so carts built this way read 0.0 from
     * getBetweencrubtotal until the setter is called.
     */
    public Cart(double totalPrice, List<Commodity> items) {
        this.totalPrice = totalPrice;
        this.items = items;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public double getBetweencrubtotal() {
        return betweencrubtotal;
    }

    public void setBetweencrubtotal(double betweencrubtotal) {
        this.betweencrubtotal = betweencrubtotal;
    }

    /**
     * Returns the held list itself, so a caller that adds or removes entries changes this cart; if
     * null was passed in, null comes back.
     */
    public List<Commodity> getItems() {
        return items;
    }

    public void setItems(List<Commodity> items) {
        this.items = items;
    }

    /**
     * cartId has no constructor parameter and stays null until setCartId is called.
     */
    public static class Commodity {
        private String id;
        private String commodityName;
        private double price;
        private int num;
        private String img;
        private String cartId;
        private int crub;
        private double newcrubprice;
        private double newtradeprice;

        public Commodity(String id, String commodityName, double price, int num, String img, int crub, double newcrubprice, double newtradeprice) {
            this.id = id;
            this.commodityName = commodityName;
            this.price = price;
            this.num = num;
            this.img = img;
            this.crub = crub;
            this.newcrubprice = newcrubprice;
            this.newtradeprice = newtradeprice;
        }

        /**
         * Leaves crub at 0 and newcrubprice and newtradeprice at 0.0.
         */
        public Commodity(String id, String commodityName, double price, int num, String img) {
            this.id = id;
            this.commodityName = commodityName;
            this.price = price;
            this.num = num;
            this.img = img;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCommodityName() {
            return commodityName;
        }

        public void setCommodityName(String commodityName) {
            this.commodityName = commodityName;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getCartId() {
            return cartId;
        }

        public void setCartId(String cartId) {
            this.cartId = cartId;
        }

        public int getCrub() {
            return crub;
        }

        public void setCrub(int crub) {
            this.crub = crub;
        }

        public double getNewcrubprice() {
            return newcrubprice;
        }

        public void setNewcrubprice(double newcrubprice) {
            this.newcrubprice = newcrubprice;
        }

        public double getNewtradeprice() {
            return newtradeprice;
        }

        public void setNewtradeprice(double newtradeprice) {
            this.newtradeprice = newtradeprice;
        }
        /**
         * Builds a fresh list on each call from the comma-separated img value, and a null or empty
         * img gives an empty list. For example "a.jpg,b.jpg" yields [a.jpg, b.jpg], and because
         * String.split drops trailing empty pieces, "a.jpg," yields only [a.jpg].
         */
        public ArrayList<String> getImageList(){
            ArrayList<String> images = new ArrayList<>();
            if(!TextUtils.isEmpty(getImg(  ))) {
                images.addAll(Arrays.asList(getImg().split(",")));
            }
            return images;
        }
    }
}
