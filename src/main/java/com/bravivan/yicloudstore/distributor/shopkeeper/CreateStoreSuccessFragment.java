/*
 * Shows that the store account was opened, with the store name inside a sentence and the phone
 * number as the account. Both the screen's own button and the container's back button set result
 * 19 on the container and finish it. The confirm screens read that result under request code 18
 * and close themselves as well.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;

/**
 * 门店创建成功
 */
public class CreateStoreSuccessFragment extends BaseNotifyFragment implements View.OnClickListener {

    private String 						storeName;						//门店名称
    private String 						cellCode;						//门店账户
    private TextView 					tvStoreName;					//门店名称
    private TextView 					tvStoreAccount;					//门店账户
    private ContainerActivity           containerActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        setContentView(R.layout.fragment_create_store_success);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("storeName"))
                storeName = bundle.getString("storeName");
            if(bundle.containsKey("cellCode"))
                cellCode = bundle.getString("cellCode");
        }
        // Kept for the click handlers; when it is null, neither button closes the screen.
        containerActivity = getContainerActivity();
    }

    @Override
    protected void findViews() {
        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreAccount = findViewById(R.id.tv_store_account);

        initViews();
    }

    @Override
    protected void initViews() {
        // A null storeName is written out as "null" by string concatenation.
        storeName = "门店“" + storeName + "”账号已开通";
        tvStoreName.setText(storeName);
        tvStoreAccount.setText(cellCode);

        findViewById(R.id.return_store).setOnClickListener(this);

        if (null != containerActivity) {
            // Replaces the container's back action so leaving by back also reports result 19.
            containerActivity.onBackButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    containerActivity.setResult(19);
                    containerActivity.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (null != containerActivity) {
            containerActivity.setResult(19);
            containerActivity.finish();
        }
    }
}
