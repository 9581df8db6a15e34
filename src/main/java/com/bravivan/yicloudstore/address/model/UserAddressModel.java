package com.bravivan.yicloudstore.address.model;

/**
 * A shipping address of the user (Gson, data of /userAddress/getall). It also travels between
 * screens as its Gson JSON, so the field names are the JSON names.
 */
public class UserAddressModel {

    private int id;
    private String userName;
    private String phone;
    /**
     * Area names joined, e.g. "广东省 深圳市 南山区 粤海街道 ".
     */
    private String userRegion;
    private String detailAddress;
    private String postcode;
    private boolean isDefault;
    /**
     * Id of the deepest area picked.
     */
    private String areaId;

    public int getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserRegion() {
        return userRegion;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public String getPostcode() {
        return postcode;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public String getAreaId() {
        return areaId;
    }
}
