/*
 * Shows the signed-in user's store avatar and name with a QR code for a store share link, full
 * screen over a blurred background. onCreate inflates the layout, then init builds the blur engine
 * and reads the user and context, then findViews fills the views from those fields. The blur
 * engine is kept in step with the dialog through onResume, onDismiss and onDestroy.
 */
package com.bravivan.yicloudstore.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.bravivan.common.zxing.encoding.EncodingHandler;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.view.blurdialogfragment.BlurDialogEngine;

import de.hdodenhof.circleimageview.CircleImageView;

public class FaceToFaceDialog extends BaseDialogFragment implements View.OnClickListener {

    private CircleImageView headerImageView;

    private TextView tvName;

    private ImageView ivScan;

    private BlurDialogEngine mBlurEngine;

    private User user;
    private Context context;

    public static FaceToFaceDialog newInstance() {
        return new FaceToFaceDialog();
    }


    private void init() {
        // Built from the host activity in onCreate; onResume, onDismiss and onDestroy all forward
        // to it afterwards.
        mBlurEngine = new BlurDialogEngine(getActivity());
        mBlurEngine.setBlurRadius(5);
        mBlurEngine.setDownScaleFactor(8f);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(true);
        // registerViews dereferences user.getStore(), so a signed-in user with a store is
        // required.
        user = AppUser.getUser();
        context = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_to_face);
        init();
        findViews();
    }

    @Override
    protected void findViews() {
        headerImageView = findView(R.id.iv_header);
        tvName = findView(R.id.tv_name);
        ivScan = findView(R.id.iv_scan);
        findView(R.id.close_btn).setOnClickListener(this);
        registerViews();
    }

    @Override
    protected void registerViews() {
        ImageLoadUtils.loadCircleImage(context, user.getStore().getHead(), headerImageView);
        tvName.setText(user.getStore().getRealName());
        // The link carries the current time from DateUtils, resType 2 and the user's store id, and
        // is encoded with size 300.
        String shareUrl = String.format("http://store.example/share.html?timeStamp=%s&resType=%s&storeId=%s", DateUtils.getTimeMills(), 2, user.getStoreId());
        try {
            Bitmap codeBitmap = EncodingHandler.createQRCode(shareUrl, 300);
            ivScan.setImageBitmap(codeBitmap);
        } catch (WriterException e) {
            ToastUtil.show("二维码获取失败");
            dismiss();
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                dismiss();
                break;
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Fills the screen, anchored at the top.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public int getGravity() {
        return Gravity.TOP;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBlurEngine.onResume(getRetainInstance());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mBlurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBlurEngine.onDetach();
    }

    @Override
    public void onDestroyView() {
        // With the dismiss message cleared, the dismissal that happens during view teardown does
        // not call back into onDismiss.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
