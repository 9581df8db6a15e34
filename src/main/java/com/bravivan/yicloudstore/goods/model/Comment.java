package com.bravivan.yicloudstore.goods.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A buyer's comment on a goods: who wrote it (head image and name), when (addTime, ms), the text,
 * the goods it is about, and its images as a comma-separated list.
 */
public class Comment {

    private String head;
    private String evaluationPerson;
    private long addTime;
    private String evaluationContent;
    private String commodityName;
    private String commodityId;
    private String evaluationImage;

    public String getHead() {
        return head;
    }

    public String getEvaluationPerson() {
        return evaluationPerson;
    }

    public long getAddTime() {
        return addTime;
    }

    public String getEvaluationContent() {
        return evaluationContent;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getEvaluationImage() {
        return evaluationImage;
    }

    /**
     * Splits a comma-separated image list into a new list; null or "" gives an empty list and
     * blank entries are dropped.
     */
    public ArrayList<String> images(String images) {
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(images)) {
            for (String image : Arrays.asList(images.split(","))) {
                if (!TextUtils.isEmpty(image.trim())) {
                    list.add(image.trim());
                }
            }
        }
        return list;
    }
}
