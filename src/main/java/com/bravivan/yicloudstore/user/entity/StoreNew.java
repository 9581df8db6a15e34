/*
 * Holds a store's profile, address, contact and verification details as plain String fields read
 * only through getters; no setters are declared, so the object is read as a whole rather than
 * edited field by field.
 */
package com.bravivan.yicloudstore.user.entity;

/**
 * A store's verification data (store/checkShowDetail); also passed between the edit steps as JSON.
 */
public class StoreNew {

    private String head;
    private String nickName;
    private String userName;
    private String servicePhone;
    /**
     * The free-text addresses sit beside the separate province, city, area and county fields, and
     * nothing here joins them together.
     */
    private String storeAddress;
    private String detaileAddress;
    private String province;
    private String city;
    private String area;
    private String county;
    // Both are read with length() by the edit steps, so they start empty.
    private String realName = "";
    /**
     * Unlike realName and businessLicense, every field without an initializer, this one included,
     * starts as null, so a length() or equals call on it needs a null check first.
     */
    private String phone;
    private String idCard;
    private String cardPic;
    private String cardBackPic;
    private String businessLicense = "";
    private String businessLicensePic;

    public String getHead() {
        return head;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getDetaileAddress() {
        return detaileAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public String getCounty() {
        return county;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getCardPic() {
        return cardPic;
    }

    public String getCardBackPic() {
        return cardBackPic;
    }

    public String getBusinessLicense() {
        return businessLicense;
    }

    public String getBusinessLicensePic() {
        return businessLicensePic;
    }
}
