/*
 * Confirms activation of a device. code, equipType and model come from the fragment arguments, and
 * tapping the activate control posts them to the open-device endpoint. A successful response opens
 * the success screen and finishes this host. A response that reports failure shows its message,
 * and a failed request shows a fixed error toast. The close control finishes the host without
 * sending any request.
 */
package com.bravivan.yicloudstore.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;

/**
 * 激活子设备
 */

public class DeviceActiveConfirmFragment extends BaseNotifyFragment implements View.OnClickListener {

    private String code;
    private String equipType;
    private String model;

    private void init() {
        if (getArguments() != null) {
            code = getArguments().getString("code");
            equipType = getArguments().getString("equipType");
            model = getArguments().getString("model");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any click can fire, so activeDevice sees the argument values; with no
        // arguments all three fields stay null.
        init();
        setContentView(R.layout.fragment_device_activing);
        findView(R.id.close).setOnClickListener(this);
        findView(R.id.device_active).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContainerActivity() != null) {
            getContainerActivity().hideNavigationBar();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                getActivity().finish();
                break;
            case R.id.device_active:
                activeDevice(code);
                break;
        }
    }

    private void activeDevice(String code) {
        // The code value is sent under the parameter name deviceID, next to equipType and model.
        request(RequestBuilder.post()
                .url("https://store.example/setting/device/open")
                .addParameter("deviceID", code)
                .addParameter("equipType", equipType)
                .addParameter("model", model), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {
                ToastUtil.show("激活失败");
            }

            @Override
            public void onSuccess(Response result) {
                // A response arrived; isSuccess separates an accepted activation from one the
                // server refused, whose message is shown instead.
                if (result.isSuccess()) {
                    JumpUtil.jump(getContext(), DeviceActiveSucFragment.class.getName(), "");
                    // Finishing after the jump removes this screen from the back stack, so backing
                    // out of the success screen does not return here.
                    getActivity().finish();
                }else{
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
