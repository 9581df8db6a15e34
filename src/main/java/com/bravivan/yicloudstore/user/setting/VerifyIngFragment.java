/*
 * Shows the fragment_verify_ing layout and takes over the host activity's exits. When hosted in a
 * ContainerActivity, the toolbar back button calls AppUser.tokenOut and then closes all
 * activities. The hardware back key closes all activities and is consumed. The only other action
 * is a phone view that asks the activity to dial a fixed number; SubmitSuccessFragment and
 * VerifyFailedFragment use the same back-handler shape.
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

public class VerifyIngFragment extends BaseNotifyFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_verify_ing);

        final ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.onBackButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUser.tokenOut(activity);
                    activity.removeALLActivity();
                }
            });
            // Any key other than back returns false, so the activity's normal key handling still
            // applies.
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
                // Uses the same activity captured above, whose back handlers were replaced.
                activity.callPhone(activity, "4000000000");
            }
        });
    }
}
