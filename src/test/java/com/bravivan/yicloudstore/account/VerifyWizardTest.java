/*
 * Walks the three-step store verification wizard (basic info, settlement, other info) that login
 * opens for an unverified store, and the pending and rejected screens that login routes to. It
 * also holds helpers the other account tests call: login picks the password by account, pickImage
 * answers the gallery request with a generated PNG, crop runs the crop screen and hands its result
 * back, and download reads a URL's bytes for comparing uploads. Pictures upload as soon as they
 * are picked, so the tests wait on the spinner or on the step's next button before moving on. They
 * cut the network to make uploads fail.
 */
package com.bravivan.yicloudstore.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.ChooseImageDialog;
import com.bravivan.yicloudstore.main.BasicEditFragment;
import com.bravivan.yicloudstore.main.OtherEditFragment;
import com.bravivan.yicloudstore.main.SettlementEditFragment;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;
import com.bravivan.yicloudstore.user.setting.SubmitSuccessFragment;
import com.bravivan.yicloudstore.user.setting.VerifyFailedFragment;
import com.bravivan.yicloudstore.user.setting.VerifyIngFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store verification wizard and the status screens that login routes to. */
public class VerifyWizardTest extends AppTestCase {

    static Activity login(String phone) {
        // Only the agent phone 13800000002 uses "agent123"; every other phone logs in with
        // "store123". startNext returns the screen that login opened.
        logIn(phone, "13800000002".equals(phone) ? "agent123" : "store123");
        return startNext();
    }

    /** Chooses a real picture in the ChooseImageDialog the screen has open, as the gallery hands it back. */
    static void pickImage(Activity activity) {
        // The last ChooseImageDialog found is used. If none is shown, the click below throws a
        // NullPointerException and fails the test.
        ChooseImageDialog dialog = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof ChooseImageDialog) {
                dialog = (ChooseImageDialog) f;
            }
        }
        dialog.getView().findViewById(R.id.choose_image_gallery).performClick();
        // The gallery click must start an ACTION_GET_CONTENT request for a result. The test
        // answers it with RESULT_OK and a file Uri to a fresh PNG, as a gallery would.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        settle();
    }

    static File png() {
        try {
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            // The fixed seed makes every call draw the same pixels, and the random colours give a
            // picture that PNG can't shrink much.
            Random random = new Random(7);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 300; x++) {
                    // nextInt(0xffffff) gives each pixel a colour from 0 up to 0xfffffe.
                    image.setRGB(x, y, random.nextInt(0xffffff));
                }
            }
            // Each call writes a new temp file in the app's cache folder, so repeated picks never
            // share a file.
            File file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            ImageIO.write(image, "png", file);
            return file;
        } catch (Exception e) {
            // Any failure while writing becomes an AssertionError, so callers need no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    /** Runs the crop screen the fragment started on the picked image and hands its result back. */
    static void crop(Activity activity) {
        // The crop request is the next started-for-result intent after the pick, and it is started
        // here as a real activity.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity crop = start(request);
        click(crop, R.id.btn_done);
        waitForFinish(crop);
        // The crop screen's own result code and intent go back to the requesting screen unchanged.
        shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
    }

    static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The loop stops when read returns 0 or -1. The finally block closes the stream even
            // when reading fails.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Returns true when a visible ProgressBar lies anywhere under a visible view. A hidden view
     * ends the search for its whole subtree.
     */
    private static boolean spinning(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinning(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The step's next button is disabled while a picture uploads. */
    private static void waitForEnabled(final Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the next button until it is enabled again, which is how this helper
                // detects that the upload has ended.
                return activity.findViewById(id).isEnabled();
            }
        });
    }

    private static void pickArea(String... names) {
        for (String name : names) {
            // The latest dialog is looked up again for every level. The last row whose texts
            // contain the name is the one clicked.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = (ListView) dialog.findViewById(R.id.area_selector_list);
            int position = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                    position = i;
                }
            }
            // The name doubles as the failure message when no row matches.
            assertTrue(name, position >= 0);
            // performItemClick receives the row view, its position, and the position again as the
            // id.
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            settle();
        }
    }

    @Test
    public void wizardSubmitsStoreForReview() throws Exception {
        final Activity basic = login("13800000003");
        assertTrue(shown(basic) instanceof BasicEditFragment);
        assertEquals("基本信息", text(basic, R.id.container_navigation_bar_title_text));
        click(basic, R.id.store_head_layout);
        pickImage(basic);
        crop(basic);
        // compressing and uploading: the screen's spinner shows until the upload has answered
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !spinning(basic.getWindow().getDecorView());
            }
        });
        type(basic, R.id.et_store_name, "新开便利店");
        type(basic, R.id.et_store_linkman, "赵六");
        type(basic, R.id.et_service_cell, "0755-12345678");
        type(basic, R.id.et_detail_address, "科技园北路1号");
        click(basic, R.id.store_area_layout);
        pickArea("广东省", "深圳市", "南山区", "粤海街道");
        // The chosen levels are joined by spaces, with a trailing space after the last one.
        assertEquals("广东省 深圳市 南山区 粤海街道 ", text(basic, R.id.tv_store_area));
        click(basic, R.id.tv_basic_next);

        Activity settlement = startNext();
        assertTrue(shown(settlement) instanceof SettlementEditFragment);
        type(settlement, R.id.et_real_name, "赵六");
        type(settlement, R.id.et_cell_code, "13800000003");
        type(settlement, R.id.et_card_code, "44030519950505123X");
        click(settlement, R.id.take_card_front);
        pickImage(settlement);
        // The next button is awaited after each card picture, because it stays disabled while that
        // upload runs.
        waitForEnabled(settlement, R.id.tv_settlement_next);
        click(settlement, R.id.take_card_opposite);
        pickImage(settlement);
        waitForEnabled(settlement, R.id.tv_settlement_next);
        click(settlement, R.id.tv_settlement_next);

        Activity other = startNext();
        assertTrue(shown(other) instanceof OtherEditFragment);
        type(other, R.id.et_licence_code, "91440300MA5F000003");
        click(other, R.id.take_business_licence);
        pickImage(other);
        waitForEnabled(other, R.id.tv_other_next);
        click(other, R.id.tv_other_next);
        waitForStart();
        assertTrue(shown(startNext()) instanceof SubmitSuccessFragment);

        // the store is now under review, with the head image compressed and uploaded
        Activity next = login("13800000003");
        assertTrue(shown(next) instanceof VerifyIngFragment);
        assertEquals("新开便利店", AppUser.getUser().getStore().getNickName());
        File[] compressed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "luban_disk_cache").listFiles();
        assertEquals(1, compressed.length);
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), download(AppUser.getUser().getStore().getHead()));
    }

    @Test
    public void wizardGoesOnAfterFailedUploads() {
        click(login("13800000005"), R.id.sub_btn);
        click(startNext(), R.id.tv_basic_next);
        Activity settlement = startNext();
        // the front photo's upload fails: it doesn't count, and the photo can be picked again
        network(false);
        click(settlement, R.id.take_card_front);
        pickImage(settlement);
        waitForToast("身份证照片上传失败");
        network(true);
        assertTrue(settlement.findViewById(R.id.tv_settlement_next).isEnabled());
        click(settlement, R.id.take_card_opposite);
        pickImage(settlement);
        waitForEnabled(settlement, R.id.tv_settlement_next);
        click(settlement, R.id.tv_settlement_next);
        // Sending with only the back photo uploaded is refused with the missing-ID-photo toast.
        // The front is then picked again by clicking its image view.
        assertEquals("身份证照片不能为空！", lastToast());
        click(settlement, R.id.iv_card_front);
        pickImage(settlement);
        waitForEnabled(settlement, R.id.tv_settlement_next);
        click(settlement, R.id.tv_settlement_next);

        // the licence photo's upload fails: the step can still be sent, and asks for the photo
        Activity other = startNext();
        network(false);
        click(other, R.id.take_business_licence);
        pickImage(other);
        // The licence upload failure shows the same toast text as the ID photo failure.
        waitForToast("身份证照片上传失败");
        network(true);
        assertTrue(other.findViewById(R.id.tv_other_next).isEnabled());
        click(other, R.id.tv_other_next);
        assertEquals("营业执照照片不能为空！", lastToast());
        click(other, R.id.iv_business_licence);
        pickImage(other);
        waitForEnabled(other, R.id.tv_other_next);
        click(other, R.id.tv_other_next);
        waitForStart();
        assertTrue(shown(startNext()) instanceof SubmitSuccessFragment);
    }

    @Test
    public void loginRoutesPendingAndRejectedStores() {
        Activity pending = login("13800000004");
        assertTrue(shown(pending) instanceof VerifyIngFragment);
        // Backing out of the pending screen logs the user out and opens login.
        click(pending, R.id.container_navigation_bar_back);
        assertFalse(AppUser.isLogin());
        assertTrue(shown(startNext()) instanceof LoginFragment);

        Activity failed = login("13800000005");
        assertTrue(shown(failed) instanceof VerifyFailedFragment);
        // The failed screen shows the rejection reason that the backend returns.
        assertEquals("营业执照照片不清晰，请重新上传", text(failed, R.id.fail_info_view));
        click(failed, R.id.sub_btn);
        assertTrue(failed.isFinishing());
        Activity basic = startNext();
        assertTrue(shown(basic) instanceof BasicEditFragment);
        // The wizard opens filled with the rejected store's saved data.
        assertEquals("阳光小卖部", text(basic, R.id.et_store_name));
        assertEquals("北京市 北京市 朝阳区 望京街道 ", text(basic, R.id.tv_store_area));

        // the saved data carries on; the ID photos the review asks for are still missing
        click(basic, R.id.tv_basic_next);
        Activity settlement = startNext();
        assertEquals("110105198812121234", text(settlement, R.id.et_card_code));
        click(settlement, R.id.tv_settlement_next);
        assertEquals("身份证照片不能为空！", lastToast());
        // Seventeen characters is refused as malformed even though the photos are still missing,
        // so the card format is checked before the photos.
        type(settlement, R.id.et_card_code, "11010519881212123");
        click(settlement, R.id.tv_settlement_next);
        assertEquals("身份证号码格式错误！", lastToast());
    }

    @Test
    public void basicStepRefusesIncompleteInput() {
        Activity basic = login("13800000003");
        click(basic, R.id.tv_basic_next);
        assertEquals("门店名称不能为空！", lastToast());
        type(basic, R.id.et_store_name, "新开便利店");
        type(basic, R.id.et_store_linkman, "赵");
        click(basic, R.id.tv_basic_next);
        assertEquals("门店联系人不得低于2个有效字符！", lastToast());
        type(basic, R.id.et_store_linkman, "赵六");
        type(basic, R.id.et_service_cell, "0755-12345678");
        click(basic, R.id.tv_basic_next);
        assertEquals("门店区域不能为空", lastToast());
        // None of the refused attempts starts a next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
