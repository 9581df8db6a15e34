/*
 * Holds one row of the sales report: product id, name, a comma-separated image string, sale amount
 * and sales count. getImageList splits the image string into separate entries and falls back to
 * one empty entry, so callers can read index 0 without a size check.
 */
package com.bravivan.yicloudstore.main.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class ShopSales {

    private int spuId;
    private String name;
    private String img;
    private double amount;
    private int salesNum;

    /**
     * Example: img "a.jpg,b.jpg" gives two entries; a null or empty img gives a list holding one
     * empty string.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(getImg())) {
            images.addAll(Arrays.asList(getImg().split(",")));
        } else {
            images.add("");
        }
        return images;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getSalesNum() {
        return salesNum;
    }

    public void setSalesNum(int salesNum) {
        this.salesNum = salesNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getSpuId() {
        return spuId;
    }

    public void setSpuId(int spuId) {
        this.spuId = spuId;
    }
}
