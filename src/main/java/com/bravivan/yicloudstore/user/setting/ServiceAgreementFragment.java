/*
 * Shows a static screen; onCreate only inflates the contact-us layout and calls findViews.
 */
package com.bravivan.yicloudstore.user.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;

public class ServiceAgreementFragment extends BaseNotifyFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact_us);
        findViews();
    }
}
