/*
 * Holds one home-screen record: a brand's name, image and id, an integer price, and two lists of
 * ListGoodsData items. The two list getters hand back a fresh empty ArrayList while their field is
 * null, so callers can iterate without a null check. Items added to that substitute list are not
 * kept, because it is never stored back into the field.
 */
package com.bravivan.yicloudstore.jicaihui.model;

import java.util.ArrayList;
import java.util.List;

public class HomeData{


    private int favourableprice;
    private String brandname;
    private String brandimage;
    private List<ListGoodsData> commodityCrub;
    private List<ListGoodsData> goodbrand;
    private int brandId;

    public int getFavourableprice() {
        return favourableprice;
    }

    public void setFavourableprice(int favourableprice) {
        this.favourableprice = favourableprice;
    }

    public String getBrandname() {
        return brandname;
    }

    public void setBrandname(String brandname) {
        this.brandname = brandname;
    }

    public String getBrandimage() {
        return brandimage;
    }

    public void setBrandimage(String brandimage) {
        this.brandimage = brandimage;
    }

    public List<ListGoodsData> getCommodityCrub() {
        // While commodityCrub is null, each call returns a different new list; only a list passed
        // to setCommodityCrub is shared between calls.
        return this.commodityCrub==null?new ArrayList<ListGoodsData>():this.commodityCrub;
    }

    public void setCommodityCrub(List<ListGoodsData> commodityCrub) {
        this.commodityCrub = commodityCrub;
    }

    public List<ListGoodsData> getGoodbrand() {
        return this.goodbrand==null?new ArrayList<ListGoodsData>():this.goodbrand;
    }

    public void setGoodbrand(List<ListGoodsData> goodsbrand) {
        this.goodbrand = goodsbrand;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }


}
