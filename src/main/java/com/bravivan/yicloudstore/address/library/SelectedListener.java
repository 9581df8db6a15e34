/*
 * Callback that receives the chosen ModelArea list with an int tier.
 */
package com.bravivan.yicloudstore.address.library;

import com.bravivan.yicloudstore.address.model.ModelArea;

import java.util.ArrayList;

public interface SelectedListener {
    void onAddressSelected(ArrayList<ModelArea> modelAreaList, int tier);
}
