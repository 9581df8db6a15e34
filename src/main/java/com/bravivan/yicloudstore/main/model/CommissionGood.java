/*
 * Holds one commission target's id, name, prices and image string, and turns that string into a
 * list for display.
 */
package com.bravivan.yicloudstore.main.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A goods item or product series that a commission rule can be set for.
 */
public class CommissionGood {

    private int id;
    private String name;
    private String img;//逗号分隔
    private double retailprice;
    private double tradeprice;

    /**
     * Splits img on commas without trimming or dropping blanks, so "a.jpg,,b.jpg" gives [a.jpg,
     * "", b.jpg]. A null or "" img gives a one-element list holding "", so the list is never
     * empty.
     */
    public ArrayList<String> getImageList() {
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(img)) {
            images.addAll(Arrays.asList(img.split(",")));
        } else {
            images.add("");
        }
        return images;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRetailprice() {
        return retailprice;
    }

    public double getTradeprice() {
        return tradeprice;
    }
}
