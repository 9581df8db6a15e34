/*
 * Exercises the personal-data screen for an agent account and a store account, plus the read-only
 * settlement, other-info and sub-store screens. profile logs in with "logined_users" preset and
 * opens the screen from the home's user button. edit fills and confirms the open EditTextDialog,
 * and waitForText polls a view until the loaded or edited value appears. changeHead picks and
 * crops a generated image, then compares the cached compressed file with what the server serves at
 * the new head URL. unloadedProfile cuts the network before opening the screen, so two tests can
 * check that edits are ignored while no data has loaded.
 */
package com.bravivan.yicloudstore.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.EditTextDialog;
import com.bravivan.yicloudstore.dialog.TimePickerDialog;
import com.bravivan.yicloudstore.distributor.shopkeeper.ShopKeeperInfoFragment;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.setting.CloudStoreInfoFragment;
import com.bravivan.yicloudstore.user.setting.OtherInfoFragment;
import com.bravivan.yicloudstore.user.setting.PersonalDataFragment;
import com.bravivan.yicloudstore.user.setting.SettlementInfoFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile in agent and store modes, and the read-only store screens. */
public class ProfileTest extends AppTestCase {

    private static Activity profile(String phone) {
        // Seeded before login so the store account counts as already activated on this phone, as
        // in the device activation test, and lands on its home.
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        Activity home = VerifyWizardTest.login(phone);
        click(home, R.id.main_user_info_btn);
        Activity profile = startNext();
        assertTrue(shown(profile) instanceof PersonalDataFragment);
        return profile;
    }

    /** Types into the EditTextDialog the screen has open and confirms. */
    private static void edit(Activity activity, String value) {
        ((EditText) SettingCenterTest.dialogView(activity, EditTextDialog.class, R.id.dialog_edit_value)).setText(value);
        // The confirm button is clicked directly on the dialog's view. settle then lets the save
        // and its toast happen before the caller checks them.
        SettingCenterTest.dialogView(activity, EditTextDialog.class, R.id.dialog_positive_button).performClick();
        settle();
    }

    private static void waitForText(final Activity activity, final int id, final String value) {
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the view's current text on each poll, so callers wait out the
                // asynchronous load or save instead of asserting too early.
                return value.equals(text(activity, id));
            }
        });
    }

    /** Changes the head image the way a user does it, and checks the compressed picture went up. */
    private static void changeHead(Activity profile, int button) throws Exception {
        click(profile, button);
        VerifyWizardTest.pickImage(profile);
        VerifyWizardTest.crop(profile);
        // The compressed picture is looked for in this cache folder once the upload is done.
        final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "luban_disk_cache");
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The head turns into a server path containing "/files/" only after the upload has
                // answered, which marks the end of compressing and uploading.
                return AppUser.getUser().getStore().getHead().contains("/files/");
            }
        });
        File[] compressed = dir.listFiles();
        // Exactly one compressed file must exist, and its bytes must equal what the head URL
        // downloads. This shows the server received the compressed image rather than the picked
        // original.
        assertEquals(1, compressed.length);
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()),
                VerifyWizardTest.download(AppUser.getUser().getStore().getHead()));
    }

    @Test
    public void agentEditsProfile() throws Exception {
        Activity profile = profile("13800000002");
        waitForText(profile, R.id.distributor_nickname, "李建国");
        assertEquals("男", text(profile, R.id.distributor_sex));
        assertEquals("1985-06-18", text(profile, R.id.distributor_birth));

        click(profile, R.id.distributor_nickname_layout);
        edit(profile, "李建国大");
        waitForText(profile, R.id.distributor_nickname, "李建国大");

        click(profile, R.id.distributor_sex_layout);
        // The sex picker is started for a result. The test starts it itself and hands its result
        // code and intent back to the profile, as Android would on return.
        ShadowActivity.IntentForResult sexRequest = shadowOf(profile).getNextStartedActivityForResult();
        Activity sex = start(sexRequest.intent);
        click(sex, R.id.tv_female);
        assertTrue(sex.isFinishing());
        shadowOf(profile).receiveResult(sexRequest.intent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        waitForText(profile, R.id.distributor_sex, "女");

        // the birthday wheel turned one year back by a tap on the row above
        click(profile, R.id.distributor_birth_layout);
        tapAbove(firstWheel((ViewGroup) SettingCenterTest.dialogView(profile, TimePickerDialog.class, R.id.time_select_layout)));
        SettingCenterTest.dialogView(profile, TimePickerDialog.class, R.id.sub_btn).performClick();
        // The expected text is today's date moved back one year and formatted as yyyy-MM-dd, so
        // the wheel must have opened on today's date.
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(lastYear.getTime());
        assertEquals(date, text(profile, R.id.distributor_birth));
        // settle runs after the immediate text check, so the birthday save finishes before the
        // head change starts.
        settle();

        changeHead(profile, R.id.distributor_head_layout);
        // all saved: a new visit shows them again
        Activity again = start(new Intent(profile.getIntent()));
        waitForText(again, R.id.distributor_nickname, "李建国大");
        assertEquals("女", text(again, R.id.distributor_sex));
        assertEquals(date, text(again, R.id.distributor_birth));

        // a nickname over 16 characters is refused
        click(again, R.id.distributor_nickname_layout);
        // Seventeen characters, one over the sixteen the refusal toast names.
        edit(again, "一二三四五六七八九十一二三四五六七");
        assertEquals("请输入1-16字符的昵称", lastToast());
    }

    /** The profile opened while the server is out of reach, so its data never loads. */
    private Activity unloadedProfile(String phone) {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        Activity home = VerifyWizardTest.login(phone);
        // The network is cut after login but before the profile opens, so the profile's load fails
        // while the session stays logged in.
        network(false);
        click(home, R.id.main_user_info_btn);
        return startNext();
    }

    private static boolean editDialogShown(Activity activity) {
        // Scans the activity's support fragments for an EditTextDialog. It returns false when none
        // is attached, which is what an ignored row click leaves.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof EditTextDialog) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void agentProfileNotLoadedTakesNoEdits() {
        Activity profile = unloadedProfile("13800000002");
        click(profile, R.id.distributor_nickname_layout);
        assertFalse(editDialogShown(profile));

        click(profile, R.id.distributor_sex_layout);
        ShadowActivity.IntentForResult sexRequest = shadowOf(profile).getNextStartedActivityForResult();
        Activity sex = start(sexRequest.intent);
        click(sex, R.id.tv_female);
        shadowOf(profile).receiveResult(sexRequest.intent, shadowOf(sex).getResultCode(), shadowOf(sex).getResultIntent());
        settle();
        // The picker's result still comes back, but with no loaded profile the sex row stays
        // empty.
        assertEquals("", text(profile, R.id.distributor_sex));

        click(profile, R.id.distributor_birth_layout);
        SettingCenterTest.dialogView(profile, TimePickerDialog.class, R.id.sub_btn).performClick();
        settle();
        // Likewise, confirming the birthday dialog leaves the birthday empty.
        assertEquals("", text(profile, R.id.distributor_birth));
    }

    @Test
    public void storeProfileNotLoadedTakesNoEdits() {
        Activity profile = unloadedProfile("13800000001");
        // Neither the contact row nor the service phone row of the store opens an edit dialog.
        click(profile, R.id.store_linkman_layout);
        click(profile, R.id.service_phone_layout);
        assertFalse(editDialogShown(profile));
    }

    /**
     * Depth-first search of the dialog layout for the first view whose class simple name is
     * "WheelView". It returns null when no such view exists.
     */
    private static View firstWheel(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getClass().getSimpleName().equals("WheelView")) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = firstWheel((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tapAbove(View wheel) {
        // The touch point sits 40 dp above the wheel's vertical centre. For example, a 400-pixel
        // wheel at density 2 gives y = 200 - 80 = 120.
        float y = wheel.getHeight() / 2f - wheel.getResources().getDisplayMetrics().density * 40;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. x = 10 keeps it just inside
        // the left edge.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling the main looper for a second lets whatever the wheel posted in response to the
        // tap run before the caller confirms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void storeEditsProfileAndReadsItsInfo() throws Exception {
        Activity profile = profile("13800000001");
        waitForText(profile, R.id.tv_store_name, "幸福便利店");
        assertEquals("张晓峰", text(profile, R.id.tv_store_linkman));
        assertEquals("广东省 深圳市 南山区 粤海街道 ", text(profile, R.id.tv_store_area));
        click(profile, R.id.cloud_shop_name_layout);
        // The store name row refuses editing with a toast instead of opening a dialog.
        assertEquals("无法修改", lastToast());

        click(profile, R.id.service_phone_layout);
        edit(profile, "0755-99990000");
        waitForText(profile, R.id.tv_service_cell, "0755-99990000");
        click(profile, R.id.store_linkman_layout);
        // A linkman longer than the screen allows is refused with a toast. The row is then opened
        // again for a valid name.
        edit(profile, "张晓峰峰峰峰峰峰峰");
        assertEquals("门店联系人超过限制！", lastToast());
        click(profile, R.id.store_linkman_layout);
        edit(profile, "李四");
        waitForText(profile, R.id.tv_store_linkman, "李四");
        changeHead(profile, R.id.iv_store_head);

        // The settlement and other-info screens open from the same profile as new activities and
        // show stored data read-only. The card's front image is visible and its capture button is
        // hidden.
        click(profile, R.id.settlement_info_layout);
        Activity settlement = startNext();
        assertTrue(shown(settlement) instanceof SettlementInfoFragment);
        waitForText(settlement, R.id.tv_real_name, "张晓峰");
        assertEquals("440305199001011234", text(settlement, R.id.tv_card_code));
        assertEquals(View.VISIBLE, settlement.findViewById(R.id.iv_card_front).getVisibility());
        assertEquals(View.GONE, settlement.findViewById(R.id.take_card_front).getVisibility());

        click(profile, R.id.other_info_layout);
        Activity other = startNext();
        assertTrue(shown(other) instanceof OtherInfoFragment);
        waitForText(other, R.id.tv_licence_code, "91440300MA5F000001");
    }

    @Test
    public void agentReadsSubStoreDetails() {
        VerifyWizardTest.login("13800000002");
        // The sub-store screen takes the store id from the "storeId" argument. The name and
        // address checked below are those of store 20001.
        Bundle args = new Bundle();
        args.putInt("storeId", 20001);
        Activity keeper = open(ShopKeeperInfoFragment.class, "门店信息", args);
        waitForText(keeper, R.id.shop_keeper_name, "幸福便利店");
        click(keeper, R.id.shop_keeper_info_layout);
        Activity info = startNext();
        assertTrue(shown(info) instanceof CloudStoreInfoFragment);
        assertEquals("张晓峰", text(info, R.id.cloud_shop_name));
        assertEquals("13800000001", text(info, R.id.cloud_shop_phone));
        assertEquals("广东省 深圳市 南山区 粤海街道 科技园南路88号", text(info, R.id.cloud_shop_address));
    }
}
