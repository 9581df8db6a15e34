/*
 * Shows the activation-success layout with the navigation bar hidden; its button starts
 * MainActivity only when a user is logged in and otherwise does nothing.
 */
package com.bravivan.yicloudstore.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.user.AppUser;

public class DeviceActiveSucFragment extends BaseNotifyFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_active_suc);
        findView(R.id.device_active).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 成功 继续跳转至主页
                if (AppUser.isLogin()) {
                    // Nothing here finishes the host activity, unlike the confirm screen, which
                    // finishes itself after opening this one.
                    startActivity(new Intent(getActivity(), MainActivity.class));
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContainerActivity() != null) {
            getContainerActivity().hideNavigationBar();
        }
    }
}
