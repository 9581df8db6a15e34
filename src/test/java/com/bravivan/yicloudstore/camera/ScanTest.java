/*
 * Runs the scanner opened from a store home through real QR decoding. Setup registers a back
 * camera, grants camera permission, logs in, and reports the preview surface as created. Then show
 * draws a QR code into a synthetic NV21 frame and feeds it to the scanner's camera. Each test
 * asserts which screen starts, or which toast appears while the scanner stays open. Between scans,
 * a second of main-looper time is let pass.
 */
package com.bravivan.yicloudstore.camera;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravivan.common.zxing.encoding.EncodingHandler;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.cart.CartBuyFragment;
import com.bravivan.yicloudstore.device.DeviceActiveConfirmFragment;
import com.bravivan.yicloudstore.device.DeviceActiveSucFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scanning from the store home: pay tickets, device codes and codes the app does not know. */
public class ScanTest extends AppTestCase {

    /**
     * Set by openScanner and read by show, which reaches its private camera field.
     */
    private CameraActivity scanner;

    /** Logs in a store with no device yet, taps the scan button with the camera allowed and lets the preview come up. */
    @Before
    public void openScanner() {
        // Registered as camera 0 so the scanner finds a back-facing camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Granting the permission up front keeps the scanner from going through a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10006,");
        logIn("13800000006", "store123");
        Activity home = startNext();
        click(home, R.id.main_scan_btn);
        scanner = (CameraActivity) startNext();
        // Robolectric makes no surface: report it created as the system does
        SurfaceView preview = (SurfaceView) scanner.findViewById(com.bravivan.common.R.id.capture_preview);
        // The callbacks are copied before the loop, so a callback that changes the holder's list
        // during surfaceCreated cannot disturb it.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    /** Shows the camera a QR code of the text: one NV21 preview frame (640x480) through the preview callback. */
    private void show(String text) throws Exception {
        Bitmap qr = EncodingHandler.createQRCode(text, 400);
        // The frame is 640*480*3/2 = 460800 bytes. The first 307200 bytes are the luma plane,
        // filled white (255). The rest is chroma at 128, which means no color.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // Each QR pixel's red channel becomes one luma byte, offset by 120 columns and 40
                // rows. That centers the 400-pixel code, since 120+400+120 = 640 and 40+400+40 =
                // 480.
                frame[(y + 40) * 640 + x + 120] = (byte) Color.red(qr.getPixel(x, y));
            }
        }
        // invokePreviewCallback hands the frame to the preview callback the scanner registered on
        // this camera.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void payTicketLoadsTheOrder() throws Exception {
        // A pay link carrying a ticket code finishes the scanner and opens order confirmation with
        // the ticket's items and total.
        show("http://x/toPay?code=T20240001");
        waitForFinish(scanner);
        Activity order = startNext();
        assertTrue(shown(order) instanceof CartBuyFragment);
        assertEquals("确认订单", text(order, R.id.container_navigation_bar_title_text));
        assertEquals("共14件商品 小计：", text(order, R.id.tv_store_num));
        assertEquals("¥111.00", text(order, R.id.shopping_cart_buy_total_money));
    }

    @Test
    public void deviceCodeOpensActivationOnceUnbound() throws Exception {
        // A code with "&&"-separated fields opens activation confirmation. Activating it then
        // leads to the success screen.
        show("bmV3QDIwMDAx&&equipType=12&&model=X5");
        waitForStart();
        Activity confirm = startNext();
        assertTrue(shown(confirm) instanceof DeviceActiveConfirmFragment);
        click(confirm, R.id.device_active);
        waitForFinish(confirm);
        assertTrue(shown(startNext()) instanceof DeviceActiveSucFragment);

        // the scanner stayed open: the same code is now bound
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show("bmV3QDIwMDAx&&equipType=12&&model=X5");
        // The second scan of the same code only toasts, and the scanner stays open.
        waitForToast("设备已经被绑定");
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void unknownCodesAreRefused() throws Exception {
        // This baseline lets the wait below count only toasts shown by this test.
        final int toasts = ShadowToast.shownToastCount();
        show("hello");
        waitForToast("请扫描有效的二维码");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // a device code whose id does not decode to an account ("hello")
        show("aGVsbG8=&&equipType=12");
        // Both refusals show the same text, so the wait counts toasts rather than matching text.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() == toasts + 2;
            }
        });
        assertEquals("请扫描有效的二维码", lastToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A ticket code the backend does not know starts nothing and leaves the scanner open.
        show("http://x/toPay?code=T29999999");
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void deviceCodesWithoutSeparatorsOrBase64IdAreRefused() throws Exception {
        // single ampersands, and a plain device id that is not Base64
        for (String code : new String[]{"bmV3QDIwMDAx&equipType=12", "20001&&equipType=12"}) {
            // This baseline is taken for each code, and the wait is for exactly one more toast,
            // because every refusal shows the same text.
            final int toasts = ShadowToast.shownToastCount();
            show(code);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() == toasts + 1;
                }
            });
            assertEquals("请扫描有效的二维码", lastToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertFalse(scanner.isFinishing());
    }
}
