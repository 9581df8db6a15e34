/*
 * Checks that the poster and face-to-face share dialogs show a QR code for the right share link,
 * by decoding the bitmap in their image view with ZXing. Before each test the user list is seeded,
 * the user logs in and started activities are cleared, so later intent checks only see what the
 * test causes. invite() reaches the dialogs through the commission screen and ShareTest's share
 * dialog. The goods case goes through the goods detail share button instead. The poster test also
 * saves an image to DCIM and hands a PNG to WeChat.
 */
package com.bravivan.yicloudstore.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.FaceToFaceDialog;
import com.bravivan.yicloudstore.dialog.FaceToFaceGoodsDialog;
import com.bravivan.yicloudstore.dialog.SharePosterDialogFragment;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.main.CommissionFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share poster and the face-to-face QR dialogs, opened from the share dialog. */
public class ShareQrTest extends AppTestCase {

    @Before
    public void logIn() {
        // The logged-in user list is stored before logIn runs. Clearing started activities
        // afterwards keeps the login's own navigation out of the getNextStartedActivity checks.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * The cast follows an isInstance check, so the unchecked warning is suppressed. A missing
     * dialog fails the test here, whereas ShareTest.dialog returns null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Reads the QR code shown by the image view. */
    private static String qr(View view) throws Exception {
        // Requires the view to be an ImageView holding a BitmapDrawable, or the casts throw. A
        // 300×300 bitmap, for example, fills a 90000-int array row by row with the width as
        // stride. That array becomes a luminance source, is binarized and decoded. QRCodeReader
        // throws when no code is found, hence throws Exception.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /**
     * Returns the commission activity, because the dialog opened by the chosen channel is looked
     * up in its fragment manager.
     */
    private Activity invite(String channel) {
        Activity commission = open(CommissionFragment.class, "分销管理", null);
        click(commission, R.id.iv_yq_hy);
        ShareTest.tap(ShareTest.dialog(commission).getView(), channel);
        return commission;
    }

    @Test
    public void posterShowsTheStoreQrAndSaves() throws Exception {
        Activity commission = invite("生成海报");
        final View poster = dialog(commission, SharePosterDialogFragment.class).getView();
        assertEquals("张晓峰", texts(poster.findViewById(R.id.tv_name)).get(0));
        // The \d+ accepts whatever timeStamp the app writes. The store QR has resType=2 and
        // storeId=20001, while the goods QR below has resType=3 and an id.
        assertTrue(qr(poster.findViewById(R.id.iv_scan))
                .matches("http://share\\.example/share\\.html\\?timeStamp=\\d+&resType=2&storeId=20001"));
        // Saving is only tried once the poster background drawable has been set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) poster.findViewById(R.id.iv_poster_bg)).getDrawable() != null;
            }
        });

        // External storage is mounted and the write permission granted so that saving can succeed.
        // DCIM must then hold exactly one non-empty PNG whose name is YTPoster_ plus digits.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        poster.findViewById(R.id.share_save_btn).performClick();
        assertEquals("已保存到相册", lastToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("YTPoster_\\d+\\.png"));
        assertTrue(saved[0].length() > 0);

        // The package is registered only now, after saving, and the friend share then starts an
        // image/png intent aimed at it.
        ShareTest.installWeChat();
        poster.findViewById(R.id.share_wx_friend).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("image/png", sent.getType());
    }

    @Test
    public void faceToFaceShowsTheStoreQr() throws Exception {
        Activity commission = invite("面对面分享");
        View face = dialog(commission, FaceToFaceDialog.class).getView();
        assertEquals("张晓峰", texts(face.findViewById(R.id.tv_name)).get(0));
        assertTrue(qr(face.findViewById(R.id.iv_scan))
                .matches("http://store\\.example/share\\.html\\?timeStamp=\\d+&resType=2&storeId=20001"));
    }

    @Test
    public void faceToFaceGoodsShowsTheGoodsLinkQr() throws Exception {
        Bundle args = new Bundle();
        args.putString("goodsId", "301");
        Activity detail = open(GoodsDetailFragment.class, "", args);
        click(detail, R.id.goods_detail_share);
        ShareTest.tap(ShareTest.dialog(detail).getView(), "面对面分享");
        View face = dialog(detail, FaceToFaceGoodsDialog.class).getView();
        // texts(face) returns the dialog's texts in order: the goods title, its price and the
        // close label.
        assertEquals(Arrays.asList("好味来 苏打饼干 400g", "¥12.80", "关闭"), texts(face));
        assertTrue(qr(face.findViewById(R.id.iv_scan))
                .matches("http://shop\\.example/share\\.html\\?timeStamp=\\d+&resType=3&id=301&storeId=\\d+"));
    }
}
