/*
 * Carries a bank's id, name, icon and card colour as fields read through getters. writeToParcel
 * and the Parcel constructor let it move between screens, and CREATOR rebuilds instances from a
 * Parcel or sizes arrays of them.
 */
package com.bravivan.yicloudstore.money.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bank of the pay system (Gson, /user/bank/listbankname and Card.bank); travels in Intents and
 * Bundles under "bank".
 */
public class Bank implements Parcelable {

    private String id;
    private String name;
    private String icon;//图标地址
    private String backGround;//卡片底色，如 #ff7200

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBackGround() {
        return backGround;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The four strings are written in this order and read back in the same order by the Parcel
        // constructor; adding or moving a field means changing both, or values land in the wrong
        // fields.
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(icon);
        parcel.writeString(backGround);
    }

    protected Bank(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.backGround = in.readString();
    }

    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel parcel) {
            return new Bank(parcel);
        }

        @Override
        public Bank[] newArray(int i) {
            return new Bank[i];
        }
    };
}
