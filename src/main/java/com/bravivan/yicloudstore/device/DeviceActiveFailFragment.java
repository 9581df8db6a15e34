/*
 * Shows the activation-failure layout, hiding the navigation bar when a container activity hosts
 * it; the close control finishes the host activity.
 */
package com.bravivan.yicloudstore.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;

public class DeviceActiveFailFragment extends BaseNotifyFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_device_active_fail);
        findView(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check skips hiding the bar when the fragment has no container activity.
        if (getContainerActivity() != null) {
            getContainerActivity().hideNavigationBar();
        }
    }
}
