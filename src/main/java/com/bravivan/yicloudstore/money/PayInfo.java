/*
 * Carries the details of one payment between screens as a Parcelable: the pay type chosen at
 * creation, an amount, an order number and optional delivery fields. Instances are made only
 * through newPayInfo and filled with chained setters that return this. getOrderNumberAndTypes
 * turns the pay type and order number into a one-entry JSON object string. For a round trip to
 * work, writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.bravivan.yicloudstore.money;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付信息
 */
public class PayInfo implements Parcelable {

    // 下单直接付款
    public static final int PAY_TYPE_ORDER          = 12;
    // 营养币充值
    public static final int PAY_TYPE_CHARGE         = 13;
    // 代发
    public static final int PAY_TYPE_AGENT          = 17;
    // 营养币红包充值
    public static final int PAY_TYPE_RED_CHARGE     = 21;
    // 营养账户充值
    public static final int PAY_TYPE_ACCOUNT_CHARGE = 22;
    // 申请出示二维码
    public static final int PAY_TYPE_APPLY_PAY_CODE = 30;
    // 扫联盟机构二维码付款
    public static final int PAY_TYPE_CODE_PAY       = 31;
    // 全民众筹
    public static final int PAY_TYPE_STORE          = 41;

    // ordernumber 订单号字段
    private String orderNumber;

    //参数名称	参数含义	必须	参数取值来源
    //address	收货地址	否	用户输入
    //mobile	收货用户电话号码	否	用户输入
    //number	收货人名字、姓名	否	用户输入
    //orgid	营养联盟管理员所属机构的ID	否

    private String[] daifuInfo;
    private String address;
    private String mobile;
    private String number;
    private String orgId;

    private double amount;
    private int payType;
    /**
     * Defaults to 0 and is set with a non-chained setter, unlike the other fields.
     */
    private int isGroup = 0;


    /**
     * Private so every instance starts from newPayInfo with its pay type fixed; payType has no
     * setter afterwards.
     */
    private PayInfo(int payType) {
        this.payType = payType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: isGroup, payType, amount,
     * orderNumber, the string array, then address, mobile, number and orgId. Reordering either
     * side scrambles the values.
     */
    protected PayInfo(Parcel in) {
        isGroup = in.readInt();
        payType = in.readInt();
        amount = in.readDouble();
        orderNumber = in.readString();
        daifuInfo = in.createStringArray();
        address = in.readString();
        mobile = in.readString();
        number = in.readString();
        orgId = in.readString();
    }

    public static PayInfo newPayInfo(int payType) {
        return new PayInfo(payType);
    }

    public int getPayType() {
        return payType;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public PayInfo setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public PayInfo setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        return this;
    }

    public String getOrderNumberAndTypes() {
        String orderNumberAndTypes = "";
        // Each pay type maps to a fixed key, and only PAY_TYPE_STORE and PAY_TYPE_ORDER put the
        // order number in the value. PAY_TYPE_ORDER with order number "A100" yields {"44":"A100"},
        // while PAY_TYPE_CHARGE yields {"13":""}.
        switch (payType) {
            case PAY_TYPE_STORE:
                orderNumberAndTypes = "{\"" + 47 + "\":\"" + orderNumber + "\"}";
                break;
            case PAY_TYPE_ORDER:
                orderNumberAndTypes = "{\"" + 44 + "\":\"" + orderNumber + "\"}";
                break;
            case PAY_TYPE_AGENT:
                orderNumberAndTypes = "{\"" + 17 + "\":\"名字\"}";
                break;
            case PAY_TYPE_CHARGE:
                orderNumberAndTypes = "{\"" + 13 + "\":\"\"}";
                break;
            case PAY_TYPE_RED_CHARGE:
            // Both charge types share key 21, so they produce identical strings.
            case PAY_TYPE_ACCOUNT_CHARGE:
                orderNumberAndTypes = "{\"" + 21 + "\":\"\"}";
                break;
            case PAY_TYPE_CODE_PAY:
                orderNumberAndTypes = "{\"" + 31 + "\":\"\"}";
                break;
            case PAY_TYPE_APPLY_PAY_CODE:
                orderNumberAndTypes = "{\"" + 30 + "\":\"\"}";
                break;
        }
        // Any pay type value not listed above returns an empty string.
        return orderNumberAndTypes;
    }

    public String[] getDaifuInfo() {
        return daifuInfo;
    }

    public PayInfo setDaifuInfo(String[] daifuInfo) {
        this.daifuInfo = daifuInfo;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public PayInfo setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getMobile() {
        return mobile;
    }

    public PayInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    public String getNumber() {
        return number;
    }

    public PayInfo setNumber(String number) {
        this.number = number;
        return this;
    }

    public String getOrgId() {
        return orgId;
    }

    public PayInfo setOrgId(String orgId) {
        this.orgId = orgId;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isGroup);
        dest.writeInt(payType);
        dest.writeDouble(amount);
        dest.writeString(orderNumber);
        // writeStringArray pairs with createStringArray in the Parcel constructor, which keeps a
        // null array null across the parcel.
        dest.writeStringArray(daifuInfo);
        dest.writeString(address);
        dest.writeString(mobile);
        dest.writeString(number);
        dest.writeString(orgId);
    }

    public int getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(int isGroup) {
        this.isGroup = isGroup;
    }

    /**
     * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<PayInfo> CREATOR = new Creator<PayInfo>() {
        @Override
        public PayInfo createFromParcel(Parcel in) {
            return new PayInfo(in);
        }

        @Override
        public PayInfo[] newArray(int size) {
            return new PayInfo[size];
        }
    };

}
