/*
 * Runs the address screens under Robolectric against the test backend, reaching them from settings
 * or checkout and polling with waitFor until each asynchronous load lands before asserting on
 * visible texts. The helpers dig the inner RecyclerView out of the list, bind single rows on
 * demand through its adapter, and tap areas by name in the bottom dialog picker or the full-page
 * picker once that level has loaded. The tests share the backend's addresses for the logged-in
 * account, so row counts and positions assume the fixture's starting rows plus whatever each test
 * adds or removes.
 */
package com.bravivan.yicloudstore.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.model.ModelArea;
import com.bravivan.yicloudstore.cart.CartBuyFragment;
import com.bravivan.yicloudstore.cart.model.Cart;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The address list (manage and select mode), adding and editing an address, the area pickers. */
public class AddressesTest extends AppTestCase {

    /**
     * Writes the logged-in users preference with this account's entry, then logs in and returns
     * the screen the login opens, which the settings and checkout tests start from.
     */
    private Activity loginHome() {
        SharedPreferenceUtil.saveStringContent(RuntimeEnvironment.getApplication(), "logined_users", "#10001,");
        logIn("13800000001", "store123");
        return startNext();
    }

    /** The address list as the settings open it, once it holds n rows. */
    private static Activity addresses(Activity settings, int n) {
        // Returns the list only after waitForRow sees n rows, so callers can index rows 0 to n-1
        // right away.
        click(settings, R.id.setting_address);
        Activity list = startNext();
        waitForRow(list, n, null);
        return list;
    }

    /** Waits until the list holds n rows (label null) or row n shows the default label. */
    private static void waitForRow(final Activity list, final int n, final String label) {
        // The adapter stays null until the first load, hence the null check. Index 3 of a row's
        // texts is its default label, per the row order asserted in addressesSetDefaultAndDelete.
        // For example, waitForRow(list, 1, "默认地址") waits until the second row shows the default
        // label.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView.Adapter ad = rows(list).getAdapter();
                return ad != null && (label == null ? ad.getItemCount() == n : texts(row(list, n)).get(3).equals(label));
            }
        });
    }

    private static RecyclerView rows(Activity a) {
        // The adapter sits on the RecyclerView wrapped inside the refreshable view, not on the
        // wrapper.
        return ((RefreshableRecyclerView) a.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    /** The row at i, bound as the list shows it. */
    private static View row(Activity a, int i) {
        // Creates and binds a new holder rather than reading a laid-out child, so any position
        // works whether or not Robolectric has laid it out. Each call returns a new view, so
        // clicks act on whatever listeners binding attached.
        RecyclerView.Adapter ad = rows(a).getAdapter();
        RecyclerView.ViewHolder h = ad.createViewHolder(rows(a), ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    /** Taps the area in the bottom picker once its level is listed. */
    private static void pick(final ListView areas, final String name) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rescans the adapter on every poll, because each level replaces the list's
                // contents after its load. The first matching name is tapped, and true stops the
                // wait.
                for (int i = 0; areas.getAdapter() != null && i < areas.getAdapter().getCount(); i++) {
                    if (name.equals(((ModelArea) areas.getAdapter().getItem(i)).getName())) {
                        areas.performItemClick(null, i, 0);
                        return true;
                    }
                }
                return false;
            }
        });
        // Lets the next level's load or the dialog's closing run before the caller picks again.
        settle();
    }

    /** Taps the area on the full-page picker once its level is listed (rows are letter groups). */
    private static void pickArea(Activity a, final String name) {
        // Each group row holds its own inner ListView of areas. Rendering the group with getView
        // and a null convertView gives a fresh inner list to search and click.
        final ListView groups = (ListView) a.findViewById(R.id.select_area_areas);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < groups.getAdapter().getCount(); i++) {
                    ListView areas = (ListView) groups.getAdapter().getView(i, null, groups).findViewById(R.id.area_index_list);
                    for (int j = 0; j < areas.getAdapter().getCount(); j++) {
                        if (name.equals(((ModelArea) areas.getAdapter().getItem(j)).getName())) {
                            areas.performItemClick(null, j, 0);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        settle();
    }

    @Test
    public void addressesSetDefaultAndDelete() {
        click(loginHome(), R.id.main_setting_btn);
        // The fixture account starts with two addresses.
        Activity list = addresses(startNext(), 2);
        // Row texts come in this order: receiver, phone, address, default label, edit, delete. The
        // first row holds the default.
        assertEquals("[收货人：张晓峰, 13800000001, 收货地址：广东省 深圳市 南山区 粤海街道 科技园南路88号, 默认地址, 编辑, 删除]", texts(row(list, 0)).toString());
        assertEquals("设为默认地址", texts(row(list, 1)).get(3));
        // Opened from settings, tapping a row leaves the list open, unlike the checkout pick in
        // pickAddressForCheckout.
        row(list, 0).performClick();
        assertFalse(list.isFinishing());

        // Making row 1 the default moves the label: row 1 then shows it, and row 0 falls back to
        // the set-as-default text.
        row(list, 1).findViewById(R.id.user_address_list_default).performClick();
        waitForToast("设置默认地址成功");
        waitForRow(list, 1, "默认地址");
        assertEquals("设为默认地址", texts(row(list, 0)).get(3));

        // Deleting the default row leaves one row, which the test expects to carry the default
        // label.
        row(list, 1).findViewById(R.id.iv_address_delete).performClick();
        assertEquals("确认删除该地址？", confirm(list));
        waitForToast("删除成功");
        waitForRow(list, 1, null);
        assertEquals("默认地址", texts(row(list, 0)).get(3));
        row(list, 0).findViewById(R.id.iv_address_delete).performClick();
        // Deleting the last address shows the empty-state text inside the fragment container.
        confirm(list);
        waitForRow(list, 0, null);
        assertTrue(texts(list.findViewById(R.id.container_fragment)).contains("还没有收货地址"));
    }

    @Test
    public void pickAddressForCheckout() {
        loginHome();
        // A one-item cart of quantity 1 at 10.0 goes straight to checkout in single mode,
        // bypassing the cart screen.
        Cart.Commodity cookie = new Cart.Commodity("302", "好味来 夹心曲奇 300g", 10.0, 1, backend.url() + "/files/g302.jpg");
        CartBuyFragment.cartBuy(RuntimeEnvironment.getApplication(), new Cart(10.0, Collections.singletonList(cookie)), CartBuyFragment.CART_BY_SINGLE);
        Activity checkout = startNext();
        // The default address loads asynchronously, so the test waits for the receiver text first.
        waitForText(checkout, R.id.tv_cart_buy_person);
        assertEquals("收货人: 张晓峰", text(checkout, R.id.tv_cart_buy_person));

        click(checkout, R.id.ll_address);
        Activity list = startNext();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getAdapter() != null;
            }
        });
        // In picking mode, tapping row 1 finishes the list instead of opening it.
        row(list, 1).performClick();
        assertTrue(list.isFinishing());
        Intent picked = shadowOf(list).getResultIntent();
        // Robolectric does not deliver results between activities. The test therefore hands result
        // code 19 and the picked intent to checkout itself, along with the intent checkout started
        // for result.
        assertEquals(19, shadowOf(list).getResultCode());
        shadowOf(checkout).receiveResult(shadowOf(checkout).getNextStartedActivityForResult().intent, 19, picked);
        // Checkout now shows the second address in place of the default.
        assertEquals("收货地址: 广东省 深圳市 福田区 沙头街道 福华路1号仓库", text(checkout, R.id.address_consumer_address));
    }

    @Test
    public void addAndEditAddress() {
        click(loginHome(), R.id.main_setting_btn);
        Activity settings = startNext();
        click(addresses(settings, 2), R.id.ll_btn_add);
        Activity edit = startNext();
        type(edit, R.id.ed_adress_person_name, "李小红");
        type(edit, R.id.ed_adress_person_phone, "13912345678");
        // Each pick reloads the same dialog list with the next level.
        click(edit, R.id.ed_adress_person_area);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView areas = (ListView) dialog.findViewById(R.id.area_selector_list);
        pick(areas, "广东省");
        pick(areas, "深圳市");
        pick(areas, "福田区");
        pick(areas, "香蜜湖街道");
        // The dialog closes after the fourth level, the street.
        assertFalse(dialog.isShowing());
        // Every level is followed by a space, including the last.
        assertEquals("广东省 深圳市 福田区 香蜜湖街道 ", text(edit, R.id.adress_text));
        type(edit, R.id.ed_adress_details, "农林路9号");
        type(edit, R.id.ed_adress_mail, "518040");
        click(edit, R.id.ll_setDefault);
        // Tapping the toggle marks the new address as the default.
        assertEquals("默认地址", text(edit, R.id.tv_adress_default));
        click(edit, R.id.tv_adress_sure);
        waitForFinish(edit);
        assertEquals("添加地址成功", lastToast());

        // The same settings screen reopens the list, which must now show three rows with the new
        // address at position 2.
        Activity list = addresses(settings, 3);
        assertEquals("[收货人：李小红, 13912345678, 收货地址：广东省 深圳市 福田区 香蜜湖街道 农林路9号, 默认地址, 编辑, 删除]", texts(row(list, 2)).toString());
        row(list, 2).findViewById(R.id.iv_address_edit).performClick();
        edit = startNext();
        assertEquals("李小红", text(edit, R.id.ed_adress_person_name));
        // The default toggle is hidden while editing an existing address.
        assertEquals(View.GONE, edit.findViewById(R.id.ll_setDefault).getVisibility());
        // a look at the picker, left with back after one level, keeps the address's area
        click(edit, R.id.ed_adress_person_area);
        dialog = ShadowDialog.getLatestDialog();
        pick((ListView) dialog.findViewById(R.id.area_selector_list), "广东省");
        dialog.onBackPressed();
        type(edit, R.id.ed_adress_details, "农林路10号");
        click(edit, R.id.tv_adress_sure);
        waitForFinish(edit);
        assertEquals("修改收货地址成功", lastToast());
        // Only the detail changed, so the area picked earlier carries through unchanged.
        assertEquals("收货地址：广东省 深圳市 福田区 香蜜湖街道 农林路10号", texts(row(addresses(settings, 3), 2)).get(2));
    }

    @Test
    public void addressFormRefusesIncompleteInput() {
        loginHome();
        // Opening without arguments gives the add form.
        Activity edit = open(AddressEditFragment.class, "添加收货地址", null);
        // The checks run in order: receiver, then phone, then area. A ten-digit phone is refused
        // by the eleven-digit rule.
        click(edit, R.id.tv_adress_sure);
        assertEquals("请填写收货人", lastToast());
        type(edit, R.id.ed_adress_person_name, "李小红");
        type(edit, R.id.ed_adress_person_phone, "1391234567");
        click(edit, R.id.tv_adress_sure);
        assertEquals("请输入11位有效手机号", lastToast());
        type(edit, R.id.ed_adress_person_phone, "13912345678");
        click(edit, R.id.tv_adress_sure);
        assertEquals("请选择地区", lastToast());

        Bundle args = new Bundle();
        // An existing address passed as JSON under the ADDRESS key prefills the form in edit mode.
        // That leaves only the detail and postcode checks to reach.
        args.putString(AddressEditFragment.ADDRESS, "{\"id\":80002,\"userName\":\"张晓峰\",\"phone\":\"13800000001\",\"areaId\":\"440304001\","
                + "\"userRegion\":\"广东省 深圳市 福田区 沙头街道 \",\"detailAddress\":\"福华路1号仓库\",\"isDefault\":false}");
        edit = open(AddressEditFragment.class, "编辑收货地址", args);
        type(edit, R.id.ed_adress_details, "");
        click(edit, R.id.tv_adress_sure);
        assertEquals("请填写详细地址", lastToast());
        type(edit, R.id.ed_adress_details, "福华路2号");
        // A five-digit postcode is refused. None of the refused submits finish the page.
        type(edit, R.id.ed_adress_mail, "51804");
        click(edit, R.id.tv_adress_sure);
        assertEquals("请填写正确的邮政编码", lastToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void pickDistrictOnFullPage() {
        Bundle args = new Bundle();
        // Type 3 makes the page finish by itself once a district is picked, as asserted below.
        args.putInt("Type", 3);
        Activity page = open(SelectAreaFragment.class, "选择地区", args);
        pickArea(page, "广东省");
        pickArea(page, "深圳市");
        // The breadcrumb starts at the root and adds one entry ending in ">" per chosen level.
        assertEquals("[中国>, 广东省>, 深圳市>]", texts(page.findViewById(R.id.select_area_selected_areas)).toString());
        // Tapping the province crumb at index 1 returns to that province's city list, so a
        // different city can be picked.
        TextView province = (TextView) ((ViewGroup) page.findViewById(R.id.select_area_selected_areas)).getChildAt(1);
        province.performClick();
        settle();
        pickArea(page, "广州市");
        pickArea(page, "天河区");
        assertTrue(page.isFinishing());
        // The page returns result code 256 with the district's id and a name joined from every
        // level without separators.
        assertEquals(256, shadowOf(page).getResultCode());
        assertEquals("440106", shadowOf(page).getResultIntent().getStringExtra("id"));
        assertEquals("中国广东省广州市天河区", shadowOf(page).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void browseAreasAndConfirmTheDeepest() {
        // With no Type, picking never finishes the page, and browsing can go down to a street.
        Activity page = open(SelectAreaFragment.class, "选择地区", null);
        // The same name is listed at both the province and the city level, so it is picked twice.
        pickArea(page, "北京市");
        pickArea(page, "北京市");
        pickArea(page, "朝阳区");
        pickArea(page, "望京街道");
        // The message is searched across the whole window, since it is not tied to one view id.
        List<String> shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("无下级区域信息"));
        ((ViewGroup) page.findViewById(R.id.container_navigation_bar_right)).getChildAt(0).performClick();
        // Tapping the first right navigation button confirms the deepest pick and finishes the
        // page with it.
        assertTrue(page.isFinishing());
        assertEquals("110105002", shadowOf(page).getResultIntent().getStringExtra("id"));
        assertEquals("中国北京市北京市朝阳区望京街道", shadowOf(page).getResultIntent().getStringExtra("name"));
    }
}
