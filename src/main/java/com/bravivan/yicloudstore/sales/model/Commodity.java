/*
 * Holds the data for one commodity: ids, a name, several price values, stock, media strings, flags
 * and a list of CrubpriceBean entries, each with a plain getter and setter. The only logic is
 * getImageList, which splits the comma-separated image field into separate strings. Reference
 * fields stay null, and numbers stay zero, until they are set.
 */
package com.bravivan.yicloudstore.sales.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Commodity {
    private String id;
    private String name;
    /**
     * Price values are doubles, so sums and differences of them follow binary floating-point
     * rounding rather than exact decimal steps.
     */
    private double tradeprice;
    private double retailprice;
    private double newtradeprice;
    private double newretailprice;
    private int stock;
    /**
     * May hold several image references joined by commas; getImageList is the way to read them
     * separately.
     */
    private String image;
    private String describe;
    private String video;
    private String videoimage;
    private String userId;
    /**
     * Its getter is named isself(), while the other boolean getters add an Is prefix, as in
     * isIsshopkeeper().
     */
    private boolean isself;
    private int oneclassifyId;
    private int twoclassifyId;
    private int thebrandId;
    private int userType;
    private boolean isshopkeeper;
    private double commissionprice;
    private boolean isshare;
    /**
     * Kept as a String, so leading zeros and non-digit characters are preserved exactly as given.
     */
    private String number;
    private int crub;
    private double newcrubprice;
    private double minbuy;
    private double minbuyprice;
    /**
     * Typed as Object, so callers must check and cast whatever it holds.
     */
    private Object b;
    /**
     * Null until set; the getter returns this same list, so changes made through it are seen by
     * this object.
     */
    private List<CrubpriceBean> crubprice;
    /**
     * Builds a fresh list on each call, so editing the result leaves the image field unchanged. A
     * null or empty image gives an empty list; otherwise split(",") cuts at every comma, so
     * "a.jpg,b.jpg" gives [a.jpg, b.jpg]. split drops trailing empty pieces, so "a.jpg," gives one
     * item, but a leading comma keeps an empty first item: ",a.jpg" gives ["", a.jpg].
     */
    public ArrayList<String>getImageList(){
        ArrayList<String> images = new ArrayList<>();
        if(!TextUtils.isEmpty(getImage())){
            images.addAll(Arrays.asList(getImage().split(",")));
        }
        return images;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getTradeprice() {
        return tradeprice;
    }

    public void setTradeprice(double tradeprice) {
        this.tradeprice = tradeprice;
    }

    public double getRetailprice() {
        return retailprice;
    }

    public void setRetailprice(double retailprice) {
        this.retailprice = retailprice;
    }

    public double getNewtradeprice() {
        return newtradeprice;
    }

    public void setNewtradeprice(double newtradeprice) {
        this.newtradeprice = newtradeprice;
    }

    public double getNewretailprice() {
        return newretailprice;
    }

    public void setNewretailprice(double newretailprice) {
        this.newretailprice = newretailprice;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoimage() {
        return videoimage;
    }

    public void setVideoimage(String videoimage) {
        this.videoimage = videoimage;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isself() {
        return isself;
    }

    public void setIsself(boolean isself) {
        this.isself = isself;
    }

    public int getOneclassifyId() {
        return oneclassifyId;
    }

    public void setOneclassifyId(int oneclassifyId) {
        this.oneclassifyId = oneclassifyId;
    }

    public int getTwoclassifyId() {
        return twoclassifyId;
    }

    public void setTwoclassifyId(int twoclassifyId) {
        this.twoclassifyId = twoclassifyId;
    }

    public int getThebrandId() {
        return thebrandId;
    }

    public void setThebrandId(int thebrandId) {
        this.thebrandId = thebrandId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public boolean isIsshopkeeper() {
        return isshopkeeper;
    }

    public void setIsshopkeeper(boolean isshopkeeper) {
        this.isshopkeeper = isshopkeeper;
    }

    public double getCommissionprice() {
        return commissionprice;
    }

    public void setCommissionprice(double commissionprice) {
        this.commissionprice = commissionprice;
    }

    public boolean isIsshare() {
        return isshare;
    }

    public void setIsshare(boolean isshare) {
        this.isshare = isshare;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getCrub() {
        return crub;
    }

    public void setCrub(int crub) {
        this.crub = crub;
    }

    public double getNewcrubprice() {
        return newcrubprice;
    }

    public void setNewcrubprice(double newcrubprice) {
        this.newcrubprice = newcrubprice;
    }

    public double getMinbuy() {
        return minbuy;
    }

    public void setMinbuy(double minbuy) {
        this.minbuy = minbuy;
    }

    public double getMinbuyprice() {
        return minbuyprice;
    }

    public void setMinbuyprice(double minbuyprice) {
        this.minbuyprice = minbuyprice;
    }

    public Object getB() {
        return b;
    }

    public void setB(Object b) {
        this.b = b;
    }

    public List<CrubpriceBean> getCrubprice() {
        return crubprice;
    }

    public void setCrubprice(List<CrubpriceBean> crubprice) {
        this.crubprice = crubprice;
    }

    /**
     * Static nested type holding an id, an int min, a double minprice, a commodityId, an addTime
     * and a todelet value; it has no link to any outer Commodity instance.
     */
    public static class CrubpriceBean {

        private int id;
        private int min;
        private double minprice;
        private int commodityId;
        /**
         * Stored as a long, so it can hold values beyond the int range.
         */
        private long addTime;
        private int todelet;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public double getMinprice() {
            return minprice;
        }

        public void setMinprice(double minprice) {
            this.minprice = minprice;
        }

        public int getCommodityId() {
            return commodityId;
        }

        public void setCommodityId(int commodityId) {
            this.commodityId = commodityId;
        }

        public long getAddTime() {
            return addTime;
        }

        public void setAddTime(long addTime) {
            this.addTime = addTime;
        }

        public int getTodelet() {
            return todelet;
        }

        public void setTodelet(int todelet) {
            this.todelet = todelet;
        }
    }
}
