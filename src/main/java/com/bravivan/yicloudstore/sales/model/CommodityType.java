package com.bravivan.yicloudstore.sales.model;

/**
 * A goods class or brand: its id (bcId), name and image. Used for first-level classes, second-level
 * classes and brands alike.
 */
public class CommodityType {

    private String bcId;
    private String name;
    private String image;
    /**
     * Only set by the phone-made "all" entries: 1 for the first-level "全部", 2 for the second-level
     * "所有". Their bcId is "", which the list requests read as no filter.
     */
    private int type;

    public CommodityType() {
    }

    public CommodityType(String name, String bcId, int type) {
        this.name = name;
        this.bcId = bcId;
        this.type = type;
    }

    public String getBcId() {
        return bcId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
