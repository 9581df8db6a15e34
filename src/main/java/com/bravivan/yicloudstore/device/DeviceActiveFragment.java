/*
 * Shows the device-install instructions, records the current user in a saved string of logged-in
 * users, and leads on to MainActivity. The skip control and any key press both open MainActivity
 * and finish the host, so no key returns to an earlier screen.
 */
package com.bravivan.yicloudstore.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.OnKeyDownListener;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.user.AppUser;

public class DeviceActiveFragment extends BaseNotifyFragment implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_active_v21);
        findView(R.id.skip).setOnClickListener(this);
        TextView tvInstallDes = findView(R.id.tv_install_des);
        tvInstallDes.setText(Html.fromHtml( "<font color='#E62129'>进入首页-关于我们-设备安装说明</font>，根据提示下载设备安装包。"));
        String saveStr = SharedPreferenceUtil.getStringContent(getContext(), AppUser.SAVE_LOGINED_USERS_KEY,"");
        // Appends "#", the user id and a comma to the stored string, so ids 42 then 57 give
        // "#42,#57,". Nothing checks for an existing entry, so each run of onCreate appends again,
        // and getUser must not return null here.
        SharedPreferenceUtil.saveStringContent(getContext(),AppUser.SAVE_LOGINED_USERS_KEY,saveStr + "#" + AppUser.getUser().getId() +",");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContainerActivity() != null) {
            getContainerActivity().hideNavigationBar();
            // The listener returns true for every key code, back included, so each key is consumed
            // after MainActivity is opened.
            getContainerActivity().setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    openMain();
                    return true;
                }
            });
        }

    }

    private void openMain() {
        startActivity(new Intent(getContext(), MainActivity.class));
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                openMain();
                break;
        }
    }
}
