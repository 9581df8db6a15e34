/*
 * Holds one goods item as plain getter and setter pairs: ids, names, image strings, several double
 * prices, counts and flags. The only derived value is getImageList, which turns the
 * comma-separated goodimage string into a list of image entries.
 */
package com.bravivan.yicloudstore.jicaihui.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ListGoodsData {


    private int id;
    private String name;
    private String image;
    private boolean crub;
    private double tradeprice;
    private double price;
    private int paycount;
    private double ratio;
    private double minprice;
    private double retailprice;
    private String goodname;
    private String goodimage;
    private boolean isself;
    private int minpaycount;

    /**
     * Builds a new list on each call by splitting goodimage on commas, so "a.jpg,b.jpg" gives
     * [a.jpg, b.jpg]. A null or empty goodimage gives an empty list rather than a list holding one
     * empty entry, because TextUtils.isEmpty guards the split.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> images = new ArrayList<String>();
        if (!TextUtils.isEmpty(getGoodimage())) {
            // String.split with no limit drops trailing empty pieces, so "a,b," yields two
            // entries. An empty piece in the middle is kept, so "a,,b" yields three entries with
            // an empty one between.
            images.addAll(Arrays.asList(getGoodimage().split(",")));
        }

        return images;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * crub is a primitive boolean, so it reads false until setCrub is called.
     */
    public boolean isCrub() {
        return crub;
    }

    public void setCrub(boolean crub) {
        this.crub = crub;
    }

    public double getTradeprice() {
        return tradeprice;
    }

    public void setTradeprice(double tradeprice) {
        this.tradeprice = tradeprice;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getPaycount() {
        return paycount;
    }

    public void setPaycount(int paycount) {
        this.paycount = paycount;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getMinprice() {
        return minprice;
    }

    public void setMinprice(double minprice) {
        this.minprice = minprice;
    }

    public double getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(double retailprice) {
        this.retailprice = retailprice;
    }

    public String getGoodname() {
        return goodname;
    }

    public void setGoodname(String goodname) {
        this.goodname = goodname;
    }

    public String getGoodimage() {
        return goodimage;
    }

    public void setGoodimage(String goodimage) {
        this.goodimage = goodimage;
    }

    public boolean isIsself() {
        return isself;
    }

    public void setIsself(boolean isself) {
        this.isself = isself;
    }

    public int getMinpaycount() {
        return minpaycount;
    }

    public void setMinpaycount(int minpaycount) {
        this.minpaycount = minpaycount;
    }
}
