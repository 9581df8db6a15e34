/*
 * Shows a full-screen poster for sharing the current user's store, over a blurred background.
 * onCreate sets the layout, then init captures the user and context that findViews and
 * registerViews rely on. registerViews fills in the avatar, the name and a QR code for a share
 * URL, and getPosterData loads the background image from the poster endpoint. The buttons close
 * the dialog, save a bitmap rendered from posterView to DCIM once storage permission is granted,
 * or share that bitmap to WeChat friends or moments. The BlurDialogEngine follows the dialog
 * through onResume, onDismiss and onDestroy.
 */
package com.bravivan.yicloudstore.dialog;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.bravivan.common.zxing.encoding.EncodingHandler;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.main.model.PosterData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.share.ShareUtils;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ImageUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.User;
import com.bravivan.yicloudstore.view.blurdialogfragment.BlurDialogEngine;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import rx.functions.Action1;

public class SharePosterDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    private CircleImageView headerImageView;
    private TextView tvName;
    private ImageView ivScan;
    /**
     * A snapshot of AppUser taken in init. Later changes to the logged-in user are not reflected
     * while the dialog is open.
     */
    private User user;
    private BlurDialogEngine mBlurEngine;//背景高斯模糊
    private View posterView;
    private ImageView ivPosterBg;
    /**
     * Captured once in init and used by the image loading, bitmap rendering and network callbacks.
     */
    private Context context;

    public SharePosterDialogFragment() {
    }

    public static SharePosterDialogFragment newInstance() {
        return new SharePosterDialogFragment();
    }

    /**
     * 初始化
     */
    private void init() {
        mBlurEngine = new BlurDialogEngine(getActivity());
        mBlurEngine.setBlurRadius(5);
        mBlurEngine.setDownScaleFactor(8.0f);
        mBlurEngine.setBlurActionBar(true);
        mBlurEngine.setUseRenderScript(true);
        // user and context must be set before findViews runs, since registerViews reads both.
        user = AppUser.getUser();
        context = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_poster);
        init();
        findViews();
    }

    @Override
    protected void findViews() {
        //背景
        ivPosterBg = this.findView(R.id.iv_poster_bg);

        posterView = this.findView(R.id.poster_layout);

        headerImageView = this.findView(R.id.iv_header);
        tvName = this.findView(R.id.tv_name);//名字
        ivScan = this.findView(R.id.iv_scan);//二维码
        // getPosterData casts the host activity to BaseActivity, so this dialog must be shown from
        // one.
        registerViews();
        getPosterData();
    }

    @Override
    protected void registerViews() {
        // user.getStore() is dereferenced directly, so the current user must have a store.
        ImageLoadUtils.loadCircleImage(context,user.getStore().getHead(), headerImageView);
        tvName.setText(user.getStore().getRealName());
        // The URL carries the current time from DateUtils, a fixed resType of 2 and the store id.
        // Each opening therefore encodes a different QR payload.
        String url = String.format("http://share.example/share.html?timeStamp=%s&resType=%s&storeId=%s", DateUtils.getTimeMills(), 2, user.getStoreId());
        try {
            // If encoding fails, a toast is shown and the dialog dismisses, but the button
            // listeners below are still registered.
            Bitmap bitmap = EncodingHandler.createQRCode(url, 300);
            ivScan.setImageBitmap(bitmap);
        } catch (WriterException e) {
            ToastUtil.show("二维码获取失败");
            dismiss();
            e.printStackTrace();
        }
        //关闭
        this.findView(R.id.close_btn).setOnClickListener(this);
        this.findView(R.id.share_save_btn).setOnClickListener(this);
        this.findView(R.id.share_wx_friend).setOnClickListener(this);
        this.findView(R.id.share_wx_circle).setOnClickListener(this);
    }

    private void shareImg(SHARE_MEDIA platform) {
        // The bitmap is rendered from posterView at click time. The shared image shows whatever
        // avatar, QR code and background have loaded by then.
        UMImage umImage = new UMImage(getActivity(),ImageUtils.getBitmapByView(context, posterView, true));
        ShareUtils.getInstance().sharePlatform(getActivity(), platform, umImage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_btn:
                this.dismiss();
                break;
            case R.id.share_save_btn:
                // The permission request completes asynchronously. If permission is denied,
                // nothing happens and no message is shown.
                new RxPermissions(getActivity()).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {

                            Bitmap bitmap = ImageUtils.getBitmapByView(context,posterView, true);
                            // The file name is YTPoster_ plus the current milliseconds, placed in
                            // the public DCIM directory. The toast appears only when a path comes
                            // back, so a failed save stays silent.
                            String path = ImageUtils.savePhotoToSDCard(context,bitmap, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "YTPoster_" + System.currentTimeMillis());
                            if (path != null){
                                ToastUtil.show("已保存到相册");
                            }
                        }
                    }
                });
                break;
            case R.id.share_wx_friend:
                shareImg(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_wx_circle:
                shareImg(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
        }
    }

    /**
     * 获取当前时间
     */
    public static String getNowTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH", Locale.CANADA);
        return formatter.format(System.currentTimeMillis());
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

        // The blur engine is re-applied on every resume and is told whether the fragment is
        // retained.
        mBlurEngine.onResume(getRetainInstance());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removes the blur as the dialog goes away. onDestroy then detaches the engine from the
        // activity.
        mBlurEngine.onDismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBlurEngine.onDetach();

    }

    @Override
    public void onDestroyView() {
        // 为了避免Dialog自动dismiss
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    //获取海报数据
    private void getPosterData() {
        ((BaseActivity) this.getActivity()).request(RequestBuilder.get()
                .url("https://api.example/advertise/findPoster")
                .addParameter("type", "1"), new RequestListener() {
            // onStart and onFail do nothing, so a failed request leaves the poster background
            // empty without telling the user.
            @Override
            public void onStart() {
            }

            @Override
            public void onFail(Throwable ex) {
            }

            @Override
            public void onSuccess(Response response) {
                // Only a response flagged as successful is converted to PosterData, whose image
                // URL is then loaded into the background view.
                if (response.isSuccess()) {
                    PosterData posterData = response.convertDataToObject(PosterData.class);
                    ImageLoadUtils.loadImage(context, posterData.getImage(), ivPosterBg);
                }
            }
        });

    }
}
