/*
 * Shows the success screen shown after a submission and takes over the host activity's exits. When
 * the fragment sits in a ContainerActivity, the toolbar back button logs the user out through
 * AppUser.tokenOut and then closes all activities. The hardware back key closes all activities
 * without that logout call. A phone view asks the activity to call a fixed number.
 */
package com.bravivan.yicloudstore.user.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.OnKeyDownListener;
import com.bravivan.yicloudstore.user.AppUser;

public class SubmitSuccessFragment extends BaseNotifyFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_submit_success);

        final ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.onBackButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUser.tokenOut(activity);
                    activity.removeALLActivity();
                }
            });
            // Returning true for KEYCODE_BACK consumes the key, so the default back navigation
            // does not pop this screen. Every other key returns false and passes through to the
            // activity.
            activity.setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    boolean interrupted = false;
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            activity.removeALLActivity();
                            interrupted = true;
                            break;
                    }
                    return interrupted;
                }
            });
        }
        findView(R.id.phone_call_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity captured above, the same ContainerActivity whose back handlers
                // were replaced.
                activity.callPhone(activity, "4000000000");
            }
        });
    }
}
