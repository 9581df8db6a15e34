/*
 * Shows why a verification was rejected and offers two ways on: edit the basic information again,
 * or phone support. openVerifyFailed packs the remark text into a bundle and opens this fragment
 * through JumpUtil, and onCreate reads the text back. initViews then fills in the text and wires
 * the two clickable views, and registerViews replaces the host activity's back handling. The
 * activity field set in registerViews is the one onClick later uses to place the phone call.
 */
package com.bravivan.yicloudstore.user.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.OnKeyDownListener;
import com.bravivan.yicloudstore.main.BasicEditFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.user.AppUser;

public class VerifyFailedFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Packs remarkInfo under the "remarkInfo" key and passes an empty string as the title argument
     * to JumpUtil.
     */
    public static void openVerifyFailed(Context context, String remarkInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("remarkInfo", remarkInfo);
        JumpUtil.jump(context, VerifyFailedFragment.class.getName(), "", bundle);
    }

    private String remarkInfo;
    private ContainerActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_verify_failed);

        // The arguments carry "remarkInfo" only when the fragment is opened through
        // openVerifyFailed, so any other entry point must supply the same bundle.
        remarkInfo = getArguments().getString("remarkInfo");
        // initViews runs before registerViews, but the phone click needs the activity field that
        // registerViews sets. Both run here in onCreate, so no click can arrive before the field
        // is assigned.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        TextView remarkInfoView = findView(R.id.fail_info_view);
        TextView phoneNumView = findView(R.id.phone_num_view);
        TextView subBtn = findView(R.id.sub_btn);
        remarkInfoView.setText(remarkInfo);
        subBtn.setOnClickListener(this);
        phoneNumView.setOnClickListener(this);
    }

    @Override
    protected void registerViews() {
        activity = getContainerActivity();
        if (activity != null) {
            // The toolbar back button logs out and then closes every activity. The hardware back
            // handler below closes them without logging out and consumes the key by returning
            // true.
            activity.onBackButtonClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUser.tokenOut(activity);
                    activity.removeALLActivity();
                }
            });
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sub_btn:
                // Opens the basic-info editing screen with its title and then finishes this host
                // activity, so leaving the edit screen does not return to the failure screen.
                JumpUtil.jump(getContext(), BasicEditFragment.class.getName(), "基本信息");
                getActivity().finish();
                break;
            case R.id.phone_num_view:
                activity.callPhone(activity, "4000000000");
                break;
        }
    }
}
