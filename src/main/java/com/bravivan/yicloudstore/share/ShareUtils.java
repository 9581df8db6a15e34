/*
 * Single shared helper that sends content through the Umeng social SDK or a system text chooser.
 * The sharePlatform overloads check that the target app is installed, except for QZONE, show a
 * toast when it is missing, and otherwise build a ShareAction with a web page or an image and, in
 * one overload, a result callback. sharePay builds a payment-request page from the current store
 * and sends it to WeChat through the same path.
 */
package com.bravivan.yicloudstore.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;

import rx.functions.Action1;

public class ShareUtils {

    /**
     * Created on the first getInstance call; the class keeps no other state, so all callers share
     * one stateless object.
     */
    private static ShareUtils shareUtils;

    public static ShareUtils getInstance() {
        if (shareUtils == null) {
            synchronized (ShareUtils.class) {
                if (shareUtils == null) {
                    shareUtils = new ShareUtils();
                }
            }
        }
        return shareUtils;
    }

    /**
     * 短信分享
     *
     * @param activity
     * @param content
     * @param name
     * @param body
     */
    public void shareSMS(final Activity activity, final String content, final String name, final String body) {
        // Nothing happens until SEND_SMS is granted; a denial yields false and the share is
        // skipped without notice. The intent is a plain-text ACTION_SEND shown in a chooser titled
        // with name, so the user picks the receiving app.
        new RxPermissions(activity)
                .request(Manifest.permission.SEND_SMS)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, name);
                            // Body first, then content on a new line; ShareDialog passes its
                            // description as body and the link as content.
                            intent.putExtra(Intent.EXTRA_TEXT, body + "\n" + content);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(Intent.createChooser(intent, name));
                        }
                    }
                });
    }

    /**
     * 分享网页内容至各大平台
     *
     * @param activity
     * @param platform   分享到的平台
     * @param UMWebShare 分享的内容
     */
    public void sharePlatform(Activity activity, SHARE_MEDIA platform, UMWeb UMWebShare) {

        // QZONE skips the install check and always reaches ShareAction; for other missing apps a
        // toast names the app, while platforms absent from the switch get neither toast nor share.
        if (platform != SHARE_MEDIA.QZONE && !UMShareAPI.get(activity).isInstall(activity, platform)) {
            switch (platform) {
                case QQ:
                    ToastUtil.show("未安装QQ");
                    break;
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    ToastUtil.show("未安装微信");
                    break;
                case SINA:
                    ToastUtil.show("未安装新浪微博");
                    break;
            }
        } else {
            new ShareAction(activity)
                    .setPlatform(platform)
                    .withMedia(UMWebShare)
                    .share();
        }
    }

    /**
     * 分享图片内容至各大平台
     *
     * @param activity
     * @param platform      分享到的平台
     * @param UMImageShare
     */
    public void sharePlatform(Activity activity, SHARE_MEDIA platform, UMImage UMImageShare) {

        // Same install check as the web overload, but the shared media is an image instead of a
        // page.
        if (platform != SHARE_MEDIA.QZONE && !UMShareAPI.get(activity).isInstall(activity, platform)) {
            switch (platform) {
                case QQ:
                    ToastUtil.show("未安装QQ");
                    break;
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    ToastUtil.show("未安装微信");
                    break;
                case SINA:
                    ToastUtil.show("未安装新浪微博");
                    break;
            }
        } else {
            new ShareAction(activity)
                    .setPlatform(platform)
                    .withMedia(UMImageShare)
                    .share();
        }
    }

    /**
     * 分享网页内容至各大平台
     *
     * @param activity
     * @param platform   分享到的平台
     * @param UMWebShare 分享的内容
     * @param listener
     */
    public void sharePlatform(Activity activity, SHARE_MEDIA platform, UMWeb UMWebShare, UMShareListener listener) {

        // Same check again; when the app is missing the listener is never called, otherwise
        // setCallback hands it the SDK's result.
        if (platform != SHARE_MEDIA.QZONE && !UMShareAPI.get(activity).isInstall(activity, platform)) {
            switch (platform) {
                case QQ:
                    ToastUtil.show("未安装QQ");
                    break;
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    ToastUtil.show("未安装微信");
                    break;
                case SINA:
                    ToastUtil.show("未安装新浪微博");
                    break;
            }
        } else {
            new ShareAction(
                    activity)
                    .setPlatform(platform)
                    .withMedia(UMWebShare)
                    .setCallback(listener)
                    .share();
        }
    }

    /**
     * 发送付款单
     */
    public void sharePay(BaseActivity activity, String orderNumber, String amount) {
        // Order number, store name, amount and avatar are encoded into the return page's link, and
        // that link is encoded as the one backUrl value. It needs a current user with a store.
        UMWeb mUMWeb = new UMWeb("https://pay.example/api/wechat/getCode?backUrl=" + Uri.encode(String.format("http://shop.example/helpPay.html?orderid=%s&name=%s&&amount=%s&imgurl=%s",
                Uri.encode(orderNumber), Uri.encode(AppUser.getUser().getStore().getRealName()), Uri.encode(amount), Uri.encode(AppUser.getUser().getStore().getHead()))));
        // App logo as thumbnail with a fixed title and description asking a friend to pay; only
        // the link changes per order.
        mUMWeb.setThumb(new UMImage(activity, R.drawable.logo));
        mUMWeb.setTitle("请帮我付款吧~");
        mUMWeb.setDescription("你的一笔开支，是我们关系的一大进步，帮我付款吧~");

        // Goes to WeChat friends without a callback, so a missing WeChat only shows a toast and
        // the caller gets no result.
        ShareUtils.getInstance().sharePlatform(activity, SHARE_MEDIA.WEIXIN, mUMWeb);
    }
}
