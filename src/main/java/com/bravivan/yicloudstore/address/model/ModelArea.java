package com.bravivan.yicloudstore.address.model;

/**
 * One area of the area tree (Gson, data of /area/getarea?onid=parentId).
 * type is the level: 0 nation, 1 province, 2 city, 3 district, 4 street.
 */
public class ModelArea {

    private int id;
    private String name;
    private int type;
    private int parentId;
    /**
     * Pinyin initials of the name, may be empty.
     */
    private String janespell;

    public ModelArea() {
    }

    public ModelArea(int id, String name, int parentId) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getJanespell() {
        return janespell;
    }

    public boolean isNation() {
        return type == 0;
    }

    public boolean isProvince() {
        return type == 1;
    }

    public boolean isCity() {
        return type == 2;
    }
}
