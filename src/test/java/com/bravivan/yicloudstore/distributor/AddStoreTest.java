/*
 * Walks the add-sub-store flow screen by screen: basic info with head image and area, settlement
 * info with ID photos, other info with the licence, confirmation, and the done screen. Each screen
 * starts the next for a result. step records the starting screen and its request code so the final
 * result can be passed back down the chain by hand. pickImage and image answer the gallery with a
 * real file, and waitEnabled waits for a next button to be enabled after a pick. The other tests
 * open single steps directly to check the validation messages and the failure toasts when the
 * network is off.
 */
package com.bravivan.yicloudstore.distributor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.shopkeeper.AddBasicEditFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.AddOtherEditFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.AddSettlementEditFragment;
import com.bravivan.yicloudstore.distributor.shopkeeper.ConfirmStoreInfoFreeFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a sub-store through its steps; the new store is listed after. */
public class AddStoreTest extends AppTestCase {

    /**
     * Parallel lists: each entry is a screen that started the next one for a result, together with
     * that request code, in the order the flow ran.
     */
    private final List<Activity> steps = new ArrayList<>();
    private final List<Integer> requests = new ArrayList<>();

    /** The screen the activity started for a result. */
    private Activity step(Activity from) {
        steps.add(from);
        // The request code comes from the screen's own record of activities started for a result;
        // startNext then builds the started screen.
        requests.add(shadowOf(from).getNextStartedActivityForResult().requestCode);
        return startNext();
    }

    /** A real image file, as the camera or the gallery gives one. */
    static File image() throws IOException {
        // Copies the app's logo from the source tree, so the relative path resolves against the
        // working directory and the tests expect to run from the module folder; each call makes
        // its own temp copy.
        File image = File.createTempFile("pick", ".png");
        Files.copy(new File("src/main/res/drawable-xhdpi/logo.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return image;
    }

    /** Picks a real image from the gallery in the choose-image sheet that the click opens. */
    static void pickImage(Activity activity, int click) throws IOException {
        click(activity, click);
        // The choose-image sheet is a DialogFragment; every added one has its gallery option
        // clicked, which starts the gallery for a result.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                ((DialogFragment) f).getDialog().findViewById(R.id.choose_image_gallery).performClick();
            }
        }
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The gallery's answer carries the file Uri of a fresh image, as a real gallery result
        // would.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image())));
        settle();
    }

    /**
     * After a pick the next button is enabled only later, so callers poll its state before
     * clicking it.
     */
    static void waitEnabled(final Activity activity, final int id) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).isEnabled();
            }
        });
    }

    @Test
    public void addStoreStepByStepThenItIsListed() throws Exception {
        click(DistributorHomeTest.loginAgent(), R.id.my_lower_store_view);
        Activity list = startNext();
        ((ViewGroup) list.findViewById(R.id.container_navigation_bar_right)).getChildAt(0).performClick();
        Activity basic = step(list);

        // head: picked, cropped (the crop screen writes its output), compressed and uploaded
        pickImage(basic, R.id.store_head_layout);
        // After the gallery pick the screen starts a crop for a result; the test copies the crop
        // input to EXTRA_OUTPUT itself and returns that Uri, since no crop screen runs here.
        Intent crop = shadowOf(basic).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(basic).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        settle();
        type(basic, R.id.et_store_name, "新开便利店");
        type(basic, R.id.et_store_linkman, "赵六");
        type(basic, R.id.et_service_cell, "0755-12345678");
        type(basic, R.id.et_detail_address, "学府路1号");
        click(basic, R.id.store_area_layout);
        Dialog area = ShadowDialog.getLatestDialog();
        // The area picker has four levels; picking the first item at each fills province, city,
        // district and street, and the shown text ends each part with a space.
        for (int level = 0; level < 4; level++) {
            ((ListView) area.findViewById(R.id.area_selector_list)).performItemClick(null, 0, 0);
            settle();
        }
        assertEquals("广东省 深圳市 南山区 粤海街道 ", text(basic, R.id.tv_store_area));
        click(basic, R.id.add_basic_next);
        Activity settlement = step(basic);
        // The chosen area reaches the next step as one code per level in the fragment arguments.
        Bundle args = settlement.getIntent().getBundleExtra("fragmentArgs");
        assertEquals("44 4403 440305 440305001", args.getString("province") + " " + args.getString("city") + " "
                + args.getString("area") + " " + args.getString("county"));
        InputStream head = new URL(args.getString("storeHead")).openStream();
        // The first byte, shifted left by 8 and OR-ed with the second, gives the file's first two
        // bytes as one big-endian number.
        assertEquals(0xFFD8, head.read() << 8 | head.read()); // the compressed JPEG went up
        head.close();

        type(settlement, R.id.et_real_name, "赵六");
        type(settlement, R.id.et_cell_code, "13912345678");
        type(settlement, R.id.et_card_code, "44030519900101123X");
        pickImage(settlement, R.id.take_card_front);
        waitEnabled(settlement, R.id.add_settlement_next);
        pickImage(settlement, R.id.take_card_opposite);
        waitEnabled(settlement, R.id.add_settlement_next);
        click(settlement, R.id.add_settlement_next);
        Activity other = step(settlement);
        assertTrue(shown(other) instanceof AddOtherEditFragment);

        type(other, R.id.et_licence_code, "91440300MA5F000099");
        pickImage(other, R.id.take_business_licence);
        waitEnabled(other, R.id.tv_other_next);
        click(other, R.id.tv_other_next);
        Activity confirm = step(other);
        assertTrue(shown(confirm) instanceof ConfirmStoreInfoFreeFragment);
        args = confirm.getIntent().getBundleExtra("fragmentArgs");
        // Each uploaded image is passed on as a URL under the backend's /files/ path.
        for (String image : Arrays.asList("frontImage", "backImage", "businessLicensePic")) {
            assertTrue(image, args.getString(image).startsWith(backend.url() + "/files/"));
        }
        assertEquals(Arrays.asList("新开便利店", "赵六", "13912345678", "44030519900101123X"), Arrays.asList(
                text(confirm, R.id.tv_store_name), text(confirm, R.id.tv_real_name), text(confirm, R.id.tv_cell_code),
                text(confirm, R.id.tv_card_code)));

        click(confirm, R.id.create_store);
        Activity done = step(confirm);
        assertEquals("门店“新开便利店”账号已开通 13912345678", text(done, R.id.tv_store_name) + " " + text(done, R.id.tv_store_account));
        click(done, R.id.return_store);
        // Steps holds list, basic, settlement, other and confirm. Going from index 4 down, the
        // current screen must be finishing, its result code and intent go to the previous step
        // under that step's request code, and that step becomes the current one, so every
        // finishing screen hands the result back.
        for (int i = steps.size() - 1; i >= 0; i--) {
            assertTrue(done.isFinishing());
            shadowOf(steps.get(i)).callOnActivityResult(requests.get(i), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            done = steps.get(i);
        }
        settle();
        // Once the chain is done the list has refreshed: the count reads 6 and the new store heads
        // the rows.
        assertEquals("6", text(list, R.id.tv_shopkeeper_count));
        assertEquals("新开便利店", texts(SubStoresTest.rows(list).getChildAt(0)).get(0));
    }

    @Test
    public void eachStepRefusesMissingOrWrongInput() throws Exception {
        DistributorHomeTest.loginAgent();
        Activity basic = open(AddBasicEditFragment.class, "基本信息", null);
        // Each click shows the first failing message, so the fields are filled one at a time; a
        // one-character linkman is too short, and a missing area stops the basic step.
        click(basic, R.id.add_basic_next);
        assertEquals("门店名称不能为空！", lastToast());
        type(basic, R.id.et_store_name, "新开便利店");
        type(basic, R.id.et_store_linkman, "赵");
        click(basic, R.id.add_basic_next);
        assertEquals("门店联系人不得低于2个有效字符！", lastToast());
        type(basic, R.id.et_store_linkman, "赵六");
        type(basic, R.id.et_service_cell, "0755-12345678");
        click(basic, R.id.add_basic_next);
        assertEquals("门店区域不能为空", lastToast());

        // An empty Bundle is enough for the settlement and other steps to open on their own.
        Activity settlement = open(AddSettlementEditFragment.class, "结算信息", new Bundle());
        type(settlement, R.id.et_real_name, "赵六");
        // A ten-digit number fails the phone check, and a 19-character card number fails the ID
        // check, while the 18-character one passes.
        type(settlement, R.id.et_cell_code, "1391234567");
        click(settlement, R.id.add_settlement_next);
        assertEquals("手机号码格式错误！", lastToast());
        type(settlement, R.id.et_cell_code, "13800000006");
        type(settlement, R.id.et_card_code, "440305199001011230X");
        click(settlement, R.id.add_settlement_next);
        assertEquals("身份证号码格式错误！", lastToast());
        type(settlement, R.id.et_card_code, "44030519900101123X");
        click(settlement, R.id.add_settlement_next);
        assertEquals("身份证照片不能为空！", lastToast());
        pickImage(settlement, R.id.take_card_front);
        waitEnabled(settlement, R.id.add_settlement_next);
        pickImage(settlement, R.id.take_card_opposite);
        waitEnabled(settlement, R.id.add_settlement_next);
        // the phone already has an account
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(settlement, R.id.add_settlement_next);
        waitForToast("该手机号已注册");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity other = open(AddOtherEditFragment.class, "其他信息", new Bundle());
        click(other, R.id.tv_other_next);
        assertEquals("营业执照代码不能为空！", lastToast());
        type(other, R.id.et_licence_code, "91440300MA5F000099");
        click(other, R.id.tv_other_next);
        assertEquals("营业执照照片不能为空！", lastToast());
    }

    @Test
    public void stepsReportWhatTheNetworkDidNotDo() throws Exception {
        DistributorHomeTest.loginAgent();
        Activity settlement = open(AddSettlementEditFragment.class, "结算信息", new Bundle());
        type(settlement, R.id.et_real_name, "赵六");
        type(settlement, R.id.et_cell_code, "13912345678");
        type(settlement, R.id.et_card_code, "44030519900101123X");
        // With the network off the front photo fails to upload. The back then uploads, but the
        // next click still reports a missing photo and starts nothing, so a failed upload counts
        // as no photo.
        network(false);
        pickImage(settlement, R.id.take_card_front);
        waitForToast("身份证照片上传失败");
        network(true);
        pickImage(settlement, R.id.take_card_opposite);
        waitEnabled(settlement, R.id.add_settlement_next);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(settlement, R.id.add_settlement_next);
        assertEquals("身份证照片不能为空！", lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the opening fee could not be read when the step opened
        network(false);
        // Opening this step with the network off leaves the fee unread. The first next click is
        // refused with a toast, and the second, with the network back, opens the confirm step.
        Activity other = open(AddOtherEditFragment.class, "其他信息", new Bundle());
        network(true);
        type(other, R.id.et_licence_code, "91440300MA5F000099");
        pickImage(other, R.id.take_business_licence);
        waitEnabled(other, R.id.tv_other_next);
        click(other, R.id.tv_other_next);
        assertEquals("门店费用获取中，请稍后再试", lastToast());
        click(other, R.id.tv_other_next);
        assertTrue(shown(startNext()) instanceof ConfirmStoreInfoFreeFragment);

        Bundle args = new Bundle();
        args.putString("storeName", "新开便利店");
        Activity confirm = open(ConfirmStoreInfoFreeFragment.class, "确认门店信息", args);
        // Creating the store with the network off ends in a failure toast.
        network(false);
        click(confirm, R.id.create_store);
        waitForToast("门店创建失败");
    }
}
