package com.bravivan.yicloudstore.jicaihui.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of goods plus the number of pages in all.
 */
public class HomeGoodsInfo {

    private List<ListGoodsData> data;
    private int totalPageCount;

    /**
     * Never null: a missing list reads as empty.
     */
    public List<ListGoodsData> getData() {
        return data == null ? new ArrayList<ListGoodsData>() : data;
    }

    public int getTotalPageCount() {
        return totalPageCount;
    }
}
