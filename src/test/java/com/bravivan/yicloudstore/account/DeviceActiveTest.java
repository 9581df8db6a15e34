/*
 * Drives device activation end to end through the UI. A store logging in for the first time lands
 * on the activation screen, skips to its home, opens the camera scanner, feeds it decoded QR text
 * directly, then walks the confirm and success screens. The static helpers qr, scanner and scan
 * build the code text, open the scanner with the camera permission granted, and push a decode
 * result, in that order. The "logined_users" preference is the shared state: the first test
 * expects login to write the store's entry into it, and the second seeds it beforehand.
 */
package com.bravivan.yicloudstore.account;

import android.Manifest;
import android.app.Activity;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.camera.CameraActivity;
import com.bravivan.yicloudstore.device.DeviceActiveConfirmFragment;
import com.bravivan.yicloudstore.device.DeviceActiveFailFragment;
import com.bravivan.yicloudstore.device.DeviceActiveFragment;
import com.bravivan.yicloudstore.device.DeviceActiveSucFragment;
import com.bravivan.yicloudstore.main.MainActivity;
import com.bravivan.yicloudstore.main.MainFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A newly active store is offered device activation, scans a device and activates it. */
public class DeviceActiveTest extends AppTestCase {

    /**
     * Builds scanner text in the form the app accepts: the device string's UTF-8 bytes in Base64,
     * followed by the fixed equipType and model parameters joined with "&&".
     */
    private static String qr(String device) {
        return Base64.getEncoder().encodeToString(device.getBytes(StandardCharsets.UTF_8)) + "&&equipType=12&&model=X5";
    }

    /** Opens the scanner from the store home, as the scan button does. */
    private static CameraActivity scanner(Activity home) {
        // The permission is granted on the application shadow before the click, so the click can
        // go on to the scanner that the cast below expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(home, R.id.main_scan_btn);
        return (CameraActivity) startNext();
    }

    private static void scan(CameraActivity camera, String text) {
        // handleDecode gets a hand-built Result with no raw bytes or result points, so no camera
        // frame is involved. settle then lets the reaction run before the caller asserts.
        camera.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
        settle();
    }

    @Test
    public void firstLoginActivatesScannedDevice() {
        Activity active = VerifyWizardTest.login("13800000006");
        assertTrue(shown(active) instanceof DeviceActiveFragment);
        // First login records this store in "logined_users" in the "#id," form that the second
        // test seeds by hand.
        assertEquals("#10006,", SharedPreferenceUtil.getStringContent(active, "logined_users", ""));
        click(active, R.id.skip);
        assertTrue(active.isFinishing());
        Activity home = startNext();
        assertTrue(shown(home) instanceof MainFragment);

        CameraActivity camera = scanner(home);
        scan(camera, qr("device@20006"));
        Activity confirm = startNext();
        assertTrue(shown(confirm) instanceof DeviceActiveConfirmFragment);
        click(confirm, R.id.device_active);
        waitForFinish(confirm);
        Activity suc = startNext();
        assertTrue(shown(suc) instanceof DeviceActiveSucFragment);
        click(suc, R.id.device_active);
        assertTrue(startNext() instanceof MainActivity);

        // the device is now bound
        scan(camera, qr("device@20006"));
        assertEquals("设备已经被绑定", lastToast());
    }

    @Test
    public void scanRefusesBadCodeAndASecondDevice() {
        // store 20001 has a device already and was activated on this phone before
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        Activity home = VerifyWizardTest.login("13800000001");
        CameraActivity camera = scanner(home);
        // Plain text lacking the Base64 and parameter form gives the invalid-code toast, and the
        // scanner stays open for another scan.
        scan(camera, "just some text");
        assertEquals("请扫描有效的二维码", lastToast());

        // This store already has a device, so a second device finishes the scanner and opens the
        // fail screen instead of the confirm screen.
        scan(camera, qr("device@20001b"));
        assertTrue(camera.isFinishing());
        Activity fail = startNext();
        assertTrue(shown(fail) instanceof DeviceActiveFailFragment);
        click(fail, R.id.close);
        assertTrue(fail.isFinishing());
    }
}
