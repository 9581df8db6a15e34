/*
 * Bottom-sheet dialog for sharing either a goods item or an invitation to become a store owner.
 * The static helpers build a link and texts and pass them, with the share type and price, through
 * share(), which puts them in the fragment arguments and shows the dialog. onCreate reads them
 * back in init(), which builds the channel list and its adapter, and findViews() then attaches
 * that adapter to a horizontal list. Tapping a channel runs shareTo(), which fills the shared
 * UMWeb and either sends it through ShareUtils or opens a poster or face-to-face dialog, then
 * closes this one.
 */
package com.bravivan.yicloudstore.share;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.FaceToFaceDialog;
import com.bravivan.yicloudstore.dialog.FaceToFaceGoodsDialog;
import com.bravivan.yicloudstore.dialog.SharePosterDialogFragment;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.user.AppUser;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Stored under "type" in the arguments; they decide which channels appear, the Moments title
     * and which face-to-face dialog opens.
     */
    public static final int SHARE_TYPE_GOODS = 101;//分享商品
    public static final int SHARE_TYPE_DISTRIBUTION = 102;//分享招分销

    private String title;//分享标题
    private String content;//分享内容
    private String url;//分享目标url
    /**
     * Starts empty, so without an icon argument shareTo falls back to the app logo as thumbnail.
     */
    private String shareIcon = "";//分享图片
    /**
     * Built once from url in init; shareTo overwrites its thumb, title and description on every
     * tap.
     */
    private UMWeb mUMWeb;
    private int type;
    private EasyAdapter shareAdapter;
    private List<ShareChannel> channels;
    /**
     * When non-null it is handed to ShareUtils so the share result comes back; when null the
     * overloads without a callback are used.
     */
    private UMShareListener listener = null;//分享监听事件
    private String shareTitle;
    private double price;

    /**
     * Invitation link with resType 2, the store id and the current time. It needs a current user
     * with a store, since the real name is read from AppUser; the empty icon makes the thumbnail
     * the app logo.
     */
    public static void shareDistribution(FragmentManager fm, String storeId) {
        share(fm, "分享给好友成为微店主",
                String.format("http://shop.example/share.html?timeStamp=%s&resType=%s&storeId=%s", DateUtils.getTimeMills(), 2, storeId),
                "免费成为云商城微店主，赚取高额佣金",
                AppUser.getUser().getStore().getRealName() + "  邀请您成为示例云商城微店主，赚取高额佣金，实现个人创业梦想！",
                "",
                SHARE_TYPE_DISTRIBUTION, 0);
    }

    /**
     * Goods link with resType 3, goods and store ids and the current time; the goods name becomes
     * the title, its icon the thumbnail, and price goes on to the face-to-face goods dialog.
     */
    public static void shareGoods(FragmentManager fm, String goodsId, String storeId, String name, String icon, double price) {
        share(fm, "分享至：",
                String.format("http://shop.example/share.html?timeStamp=%s&resType=%s&id=%s&storeId=%s", DateUtils.getTimeMills(), 3, goodsId, storeId),
                name,
                "示例，造就不凡，示例厨卫，百姓品牌，众享精品，一起来看看吧~",
                icon,
                SHARE_TYPE_GOODS,
                price);
    }

    /**
     * All values travel in the fragment arguments, which Android keeps when the fragment is
     * recreated; init reads back the same keys.
     */
    public static void share(FragmentManager fm, String shareTitle, String url, String title, String content, String icon, int shareType, double price) {
        Bundle bundle = new Bundle();
        bundle.putString("shareTitle", shareTitle);
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("icon", icon);
        bundle.putInt("type", shareType);
        bundle.putDouble("price", price);
        ShareDialog dialog = new ShareDialog();
        dialog.setArguments(bundle);
        dialog.show(fm, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // init must run before findViews: it creates shareAdapter and reads shareTitle, both used
        // there.
        init();
        findViews();
    }

    private void init() {
        // Relies on arguments set by share(); a dialog created any other way has null arguments
        // and fails here.
        Bundle bundle = getArguments();

        url = bundle.getString("url");
        shareTitle = bundle.getString("shareTitle");
        title = bundle.getString("title");
        content = bundle.getString("content");
        // share() always stores this key, so a null icon can land in shareIcon; TextUtils.isEmpty
        // in shareTo treats null like empty.
        if (bundle.containsKey("icon")) {
            shareIcon = bundle.getString("icon");
        }
        type = bundle.getInt("type");
        price = bundle.getDouble("price");

        mUMWeb = new UMWeb(url);

        channels = new ArrayList<>();

        // List order is display order and positions index into it: goods shares get three
        // channels, distribution shares four, with the poster before face-to-face.
        channels.add(new ShareChannel(R.mipmap.fenxiao_share_weixin_v21, "微信好友", "url"));
        channels.add(new ShareChannel(R.mipmap.fenxiao_share_pengyouquan_v21, "朋友圈", "url"));
        switch (type) {
            case SHARE_TYPE_DISTRIBUTION:
                channels.add(new ShareChannel(R.mipmap.fenxiao_share_shengchenghaibao_v21, "生成海报", "other"));
                break;
        }
        channels.add(new ShareChannel(R.mipmap.fenxiao_share_mianduimian_v21, "面对面分享", "other"));

        shareAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_share_platform;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {

                final ShareChannel sharePlatform = channels.get(position);
                ImageView iconImageView = holder.getImageView(R.id.share_platform_icon);
                TextView nameTextView = holder.getTextView(R.id.share_platform_name);

                // Items split the screen width evenly: on a 1080 px screen, four distribution
                // channels get 270 px each, three goods channels 360 px; integer division drops
                // any remainder.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (ScreenUtil.getScreenWidth() / channels.size(), ViewGroup.LayoutParams.MATCH_PARENT);
                holder.itemView.setLayoutParams(layoutParams);

                iconImageView.setImageResource(sharePlatform.getIcon());
                nameTextView.setText(sharePlatform.getName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareTo(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return channels.size();
            }
        };
    }

    /**
     * Dispatch matches the channel's display label, so a label renamed in init must be renamed in
     * its case as well, or the tap only dismisses.
     */
    private void shareTo(int position) {
        String channel = channels.get(position).getName();
        String name = getResources().getString(R.string.app_name);
        if (TextUtils.isEmpty(shareIcon)) {
            mUMWeb.setThumb(new UMImage(getActivity(), R.drawable.logo));
        } else {
            mUMWeb.setThumb(new UMImage(getActivity(), shareIcon));
        }
        mUMWeb.setTitle(title);
        mUMWeb.setDescription(content);
        switch (channel) {
            case "微信好友":
                if (null != listener) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN, mUMWeb);
                }
                break;
            case "朋友圈":
                // For Moments, goods keep their name as the title, while other types use the
                // content text as the title, e.g. the invitation sentence.
                switch (type) {
                    case SHARE_TYPE_GOODS:
                        mUMWeb.setTitle(title);
                        break;
                    default:
                        mUMWeb.setTitle(content);
                        break;
                }
                if (null != listener) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, mUMWeb);
                }
                break;
            case "QQ":
                if (null != listener) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QQ, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QQ, mUMWeb);
                }
                break;
            case "QQ空间":
                if (null != listener) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QZONE, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.QZONE, mUMWeb);
                }
                break;
            case "新浪微博":
                if (null != listener) {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.SINA, mUMWeb, listener);
                } else {
                    ShareUtils.getInstance().sharePlatform(getActivity(), SHARE_MEDIA.SINA, mUMWeb);
                }
                break;
            case "短信":
                // Passes url as the link, the app name as subject and content as the body, so the
                // message reads content, newline, url.
                ShareUtils.getInstance().shareSMS(getActivity(), url, name, content);
                break;
            case "生成海报":
                SharePosterDialogFragment.newInstance().show(getFragmentManager(), null);
                break;
            case "面对面分享":
                switch (type) {
                    case SHARE_TYPE_GOODS:
                        FaceToFaceGoodsDialog.newInstance(url, shareIcon, title, price).show(getFragmentManager(), null);
                        break;
                    case SHARE_TYPE_DISTRIBUTION:
                        FaceToFaceDialog.newInstance().show(getFragmentManager(), null);
                        break;
                }
                break;
        }
        // Runs for every channel; dialogs opened above were shown first, so they remain after this
        // one closes.
        dismiss();
    }

    TextView tvShareTitle;

    @Override
    protected void findViews() {
        tvShareTitle = findView(R.id.tv_share_title);
        tvShareTitle.setText(shareTitle);
        RecyclerView platformRv = (RecyclerView) findViewById(R.id.share_platform_list);
        TextView cancelTv = (TextView) findViewById(R.id.share_cancel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        platformRv.setLayoutManager(layoutManager);
        platformRv.setAdapter(shareAdapter);

        cancelTv.setOnClickListener(this);
    }

    @Override
    public int getGravity() {
        // Together with the full-width, wrap-height params below, this places the dialog as a
        // sheet along the bottom edge.
        return Gravity.BOTTOM;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_cancel:
                dismiss();
                break;
        }
    }
}
