/*
 * Splits a comma-joined image string once at construction, with null or empty giving an empty
 * list, and returns entries by index, giving an empty string for any index past the end.
 */
package com.bravivan.yicloudstore.cart.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class ImageArrayList {
    private ArrayList<String> imageList = new ArrayList<>();
    public ImageArrayList(String images) {
        if (!TextUtils.isEmpty(images)) {
            Collections.addAll(imageList,images.split(","));
        }
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }
    public String getImage(int position){
        return imageList.size()>position ? imageList.get(position):"";
    }
}
