/*
 * Shows a store's name, phone and address, read from the fragment arguments under the keys
 * shopName, shopPhone and shopAddress; nothing is fetched or edited.
 */
package com.bravivan.yicloudstore.user.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;

public class CloudStoreInfoFragment extends BaseNotifyFragment {

    private String shopName;
    private String shopPhone;
    private String shopAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, which copies these fields into the text views. With no
        // arguments, or a missing key, the field stays null and setText receives null.
        init();
        setContentView(R.layout.fragment_cloud_store_info);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null){
            shopName = bundle.getString("shopName");
            shopPhone = bundle.getString("shopPhone");
            shopAddress = bundle.getString("shopAddress");
        }
    }

    @Override
    protected void findViews() {
        TextView cloudShopName = findViewById(R.id.cloud_shop_name);
        TextView cloudShopPhone = findViewById(R.id.cloud_shop_phone);
        TextView cloudShopAddress = findViewById(R.id.cloud_shop_address);
        cloudShopName.setText(shopName);
        cloudShopPhone.setText(shopPhone);
        cloudShopAddress.setText(shopAddress);
    }

}
