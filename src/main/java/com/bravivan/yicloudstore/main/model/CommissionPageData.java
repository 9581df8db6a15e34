/*
 * Wraps one page of commission rules, where data starts as an empty list rather than null. Each
 * CommissionData row carries a target's id, name, images and prices, plus its scope and ratio.
 * ratioNumber is the only field with a setter, so a row can be changed in place once it is loaded.
 */
package com.bravivan.yicloudstore.main.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One page of the store's commission rules (rebate/findStoreCommodityRebate).
 */
public class CommissionPageData {

    private List<CommissionData> data = new ArrayList<>();

    public List<CommissionData> getData() {
        return data;
    }

    /**
     * One rule row. Its prices and scope are read-only here, while ratioNumber can be edited.
     */
    public static class CommissionData {

        private int id;
        private String name;
        private String img;//逗号分隔
        private String applyScopeName;
        private int applyScopeType;//3 商品, 4 产品系列; 3..6 have a badge colour
        private double retailprice;
        private double tradeprice;
        private double ratioNumber;

        /**
         * Uses the same split as CommissionGood. "x,y" gives [x, y] with no trimming, and a null
         * or "" img gives [""], so callers always get at least one entry.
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

        public String getApplyScopeName() {
            return applyScopeName;
        }

        public int getApplyScopeType() {
            return applyScopeType;
        }

        public double getRetailprice() {
            return retailprice;
        }

        public double getTradeprice() {
            return tradeprice;
        }

        public double getRatioNumber() {
            return ratioNumber;
        }

        /**
         * Changes only this in-memory row; nothing in this class sends the new ratio anywhere.
         */
        public void setRatioNumber(double ratioNumber) {
            this.ratioNumber = ratioNumber;
        }
    }
}
