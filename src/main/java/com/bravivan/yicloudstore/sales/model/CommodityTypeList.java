/*
 * Carries a name string with brand and two-class lists of CommodityType, the same shape as
 * ClassifyData but without its one-class list; all fields stay null until they are set.
 */
package com.bravivan.yicloudstore.sales.model;

import java.util.List;

public class CommodityTypeList {

    private String upname;
    /**
     * The lists are stored and returned by reference, not copied.
     */
    private List<CommodityType> commoditybrand;
    private List<CommodityType> commoditytwoclass;

    public String getUpname() {
        return upname;
    }

    public void setUpname(String upname) {
        this.upname = upname;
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
