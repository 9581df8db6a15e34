/*
 * Opens the invitation QR screen by fragment name after login, reads the bitmap back from its
 * image view and decodes it with ZXing to check the encoded share link. It then presses the save
 * button in the navigation bar's right container twice: without storage permission the click only
 * toasts and no file appears, and after Robolectric grants read and write storage permissions the
 * same click writes a nonempty PNG named after the screen title in external storage.
 */
package com.bravivan.yicloudstore.main;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The invitation QR code (CommissionCodeFragment), which nothing opens: it opens by name. */
public class InviteCodeTest extends AppTestCase {

    @Test
    public void showsShareLinkAsQrCodeAndSavesIt() throws Exception {
        StoreHomeTest.login();
        Activity screen = open(CommissionCodeFragment.class, "二维码邀请", null);
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.code_image)).getDrawable()).getBitmap();
        // Copies the ARGB pixels with a stride equal to the width into one array, the form
        // RGBLuminanceSource takes; HybridBinarizer then turns luminance into black and white for
        // QRCodeReader.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The timestamp varies, so it is matched with \d+ while resType and storeId are fixed; the
        // decoded link serves as the failure message.
        assertTrue(link, link.matches("http://share\\.example/share\\.html\\?timeStamp=\\d+&resType=2&storeId=20001"));

        TextView save = (TextView) ((ViewGroup) screen.findViewById(R.id.container_navigation_bar_right)).getChildAt(0);
        assertEquals("保存图片", save.getText().toString());
        // The path is fixed before the first click so both the absent and the written state are
        // checked on the same file.
        File file = new File(Environment.getExternalStorageDirectory(), "二维码邀请.png");
        save.performClick();
        assertEquals("请开启“手机存储”权限", lastToast());
        assertFalse(file.exists());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        save.performClick();
        assertEquals("保存成功!", lastToast());
        assertTrue(file.length() > 0);
    }
}
