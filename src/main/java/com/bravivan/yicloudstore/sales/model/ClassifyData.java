/*
 * Holds one name string and three lists of CommodityType, named for one-class, brand and two-class
 * entries, with plain getters and setters; every field stays null until it is set.
 */
package com.bravivan.yicloudstore.sales.model;

import java.util.List;

public class ClassifyData {

    private String upname;
    /**
     * The getters return the stored lists themselves, so changes made through them show in this
     * object.
     */
    private List<CommodityType> commodityoneclass;
    private List<CommodityType> commoditybrand;
    private List<CommodityType> commoditytwoclass;

    public String getUpname() {
        return upname;
    }

    public void setUpname(String upname) {
        this.upname = upname;
    }

    public List<CommodityType> getCommodityoneclass() {
        return commodityoneclass;
    }

    public void setCommodityoneclass(List<CommodityType> commodityoneclass) {
        this.commodityoneclass = commodityoneclass;
    }

    public List<CommodityType> getCommoditybrand() {
        return commoditybrand;
    }

    public void setCommoditybrand(List<CommodityType> commoditybrand) {
        this.commoditybrand = commoditybrand;
    }

    public List<CommodityType> getCommoditytwoclass() {
        return commoditytwoclass;
    }

    public void setCommoditytwoclass(List<CommodityType> commoditytwoclass) {
        this.commoditytwoclass = commoditytwoclass;
    }
}
