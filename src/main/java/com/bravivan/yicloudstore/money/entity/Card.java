/*
 * Parcelable carrier for one card record's text fields, a validation flag and a nested Bank, so it
 * can be passed between Android components. writeToParcel writes the fields in a fixed sequence
 * and the protected Parcel constructor reads them back in that same sequence; CREATOR is how
 * Android rebuilds instances, and getters are the only read access.
 */
package com.bravivan.yicloudstore.money.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {

    private String account;
    private String bandnameadds;
    private String banknumber;
    private String cardType;
    private String cradname;
    private String id;
    private String idCard;
    private String mobile;
    private String org;
    private boolean validation;//true认证
    private String provinceName;
    private String cityName;
    private Bank bank;//银行名称

    public String getAccount() {
        return account;
    }

    public String getBandnameadds() {
        return bandnameadds;
    }

    public String getBanknumber() {
        return banknumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCradname() {
        return cradname;
    }

    public String getId() {
        return id;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrg() {
        return org;
    }

    public boolean isValidation() {
        return validation;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public Bank getBank() {
        return bank;
    }

    public static Creator<Card> getCREATOR() {
        return CREATOR;
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Card(Parcel) field for field; adding,
     * removing or reordering one call shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(account);
        parcel.writeString(bandnameadds);
        parcel.writeString(banknumber);
        parcel.writeString(cardType);
        parcel.writeString(cradname);
        parcel.writeString(id);
        parcel.writeString(idCard);
        parcel.writeString(mobile);
        parcel.writeString(org);
        // The flag is encoded as one byte, 1 for true and 0 for false, and decoded with readByte()
        // != 0.
        parcel.writeByte((byte) (validation ? 1 : 0));
        parcel.writeString(provinceName);
        parcel.writeString(getCityName());
        parcel.writeParcelable(bank, i);
    }

    protected Card(Parcel in) {
        this.account = in.readString();
        this.bandnameadds = in.readString();
        this.banknumber = in.readString();
        this.cardType = in.readString();
        this.cradname = in.readString();
        this.id = in.readString();
        this.idCard = in.readString();
        this.mobile = in.readString();
        this.org = in.readString();
        this.validation = in.readByte() != 0;
        this.provinceName = in.readString();
        this.cityName = in.readString();
        // Reading the nested Bank needs its class loader so the Parcelable can be located and
        // instantiated.
        this.bank = in.readParcelable(Bank.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Card objects and arrays from a
     * Parcel.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel parcel) {
            return new Card(parcel);
        }

        @Override
        public Card[] newArray(int i) {
            return new Card[i];
        }
    };
}
