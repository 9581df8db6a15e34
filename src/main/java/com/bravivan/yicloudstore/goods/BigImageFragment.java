/*
 * Shows a commodity's images full size in a swipeable banner, one zoomable image per page.
 * showImages packs the start position and image list into a Bundle and opens this fragment through
 * JumpUtil. onCreate finds the banner and installs its page adapter, then reads the arguments.
 * onResume hands the list to the banner and moves to the start position.
 */
package com.bravivan.yicloudstore.goods;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.bm.library.PhotoView;
import com.stx.xhb.xbanner.XBanner;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.Utils;

import java.util.ArrayList;

/**
 * 查看大图Fragment
 */

public class BigImageFragment extends BaseNotifyFragment {

    public static void showImages(Context context, String title, int position, ArrayList<String> images) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putStringArrayList("images", images);
        // A null or empty title falls back to the default title "查看大图".
        JumpUtil.jump(context, BigImageFragment.class.getName(), TextUtils.isEmpty(title) ? "查看大图" : title, bundle);
    }
    private XBanner mXBanner;
    private int mPosition;
    private ArrayList<String> mImages;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_product_big_image);
        // Installing the adapter before initData fills mImages works because the adapter reads
        // mImages only when a page is bound, after setData in onResume.
        initViews();
        initData();
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("images")) {
                mImages = bundle.getStringArrayList("images");
            }
            if (bundle.containsKey("position")) {
                mPosition = bundle.getInt("position");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and mPosition never changes, so returning to this fragment shows
        // the starting image again.
        mXBanner.setData(R.layout.layout_product_big_image, mImages, null);
        mXBanner.getViewPager().setCurrentItem(mPosition);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 初始化视图控件
     */
    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    /**
     * 查找控件
     */
    @Override
    protected void findViews() {
        mXBanner = findView(R.id.product_detail_banner);
    }

    /**
     * 给控件绑定监听
     */
    @Override
    protected void registerViews() {
        mXBanner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, View view, int position) {
                String path = mImages.get(position).trim();
                // The cast relies on the root of layout_product_big_image being a PhotoView.
                PhotoView photoView = (PhotoView) view;
                // Turns on PhotoView's zoom handling for the page.
                photoView.enable();
                // The trimmed path is turned into the big-image URL.
                ImageLoadUtils.loadImage(getActivity(), Utils.getBigImageUrl(path), photoView);
            }
        });
    }

}
