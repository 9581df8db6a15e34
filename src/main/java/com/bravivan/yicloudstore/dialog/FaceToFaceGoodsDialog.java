/*
 * Shows a product's cover image, name and price with a QR code of a given link, full screen over a
 * blurred background. newInstance packs the link, image, title and price into the argument bundle.
 * onCreate inflates the layout, then init builds the blur engine and unpacks the bundle, then
 * findViews fills the views from those fields. The blur engine is kept in step with the dialog
 * through onResume, onDismiss and onDestroy, and a failed QR encode closes the dialog with a
 * toast.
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
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.blurdialogfragment.BlurDialogEngine;

public class FaceToFaceGoodsDialog extends BaseDialogFragment implements View.OnClickListener {


    private ImageView ivCover;
    private TextView tvName;
    private TextView tvPrice;
    private ImageView ivScan;

    private BlurDialogEngine mBlurEngine;

    /**
     * shareIcon starts as an empty string and keeps that value only when the bundle has no icon
     * key.
     */
    private String url, title, shareIcon = "";
    private Context context;
    private double price;

    public static FaceToFaceGoodsDialog newInstance(String url, String image, String title, double price) {
        FaceToFaceGoodsDialog dialogFragment = new FaceToFaceGoodsDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("icon", image);
        args.putString("title", title);
        args.putDouble("price", price);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }


    private void init() {
        mBlurEngine = new BlurDialogEngine(getActivity());
        mBlurEngine.setBlurRadius(5);
        mBlurEngine.setDownScaleFactor(8f);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(true);

        context = getContext();
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        title = bundle.getString("title");
        // newInstance always puts the icon key, so shareIcon takes the passed image, null
        // included; the empty default applies only to bundles built another way.
        if (bundle.containsKey("icon")) {
            shareIcon = bundle.getString("icon");
        }

        // A missing price key reads as 0.0.
        price = bundle.getDouble("price");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_to_face_goods);
        init();
        findViews();
    }

    @Override
    protected void findViews() {
        ivCover = findView(R.id.iv_goods_cover);
        tvName = findView(R.id.tv_goods_name);
        tvPrice = findView(R.id.tv_goods_price);
        ivScan = findView(R.id.iv_scan);
        findView(R.id.close_btn).setOnClickListener(this);
        registerViews();
    }

    @Override
    protected void registerViews() {
        ImageLoadUtils.loadImage(context, shareIcon, ivCover);
        tvName.setText(title);
        // The price goes through Utils.getRMBMoneyString, and the QR code below encodes url
        // exactly as passed, with size 300.
        tvPrice.setText(Utils.getRMBMoneyString(price));
        try {
            Bitmap codeBitmap = EncodingHandler.createQRCode(url, 300);
            ivScan.setImageBitmap(codeBitmap);
        } catch (WriterException e) {
            ToastUtil.show("二维码获取失败");
            // Dismissing here closes the dialog rather than leaving the code area empty.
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
        // With the dismiss message cleared, the dismissal during view teardown does not reach
        // onDismiss, and so does not reach the engine's onDismiss either.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
