/*
 * Tests CountSelectDialog the way a caller uses it, feeding it the goods item that the detail
 * screen loaded for id 303. The first test steps the count from the first tier's minimum up into
 * the second tier and checks that confirming passes the count to the callback. The second shows
 * the dialog in a ContainerActivity built by hand, recreates that activity and checks that no
 * CountSelectDialog survives.
 */
package com.bravivan.yicloudstore.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.goods.dialog.CountSelectDialog;
import com.bravivan.yicloudstore.goods.model.Commodity;
import com.bravivan.yicloudstore.tools.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The count dialog, called as a caller would with the goods item the detail page loaded. */
public class CountSelectDialogTest extends AppTestCase {

    @Test
    public void dialogCountsWithinTiersAndStockAndHandsCountOver() throws Exception {
        Activity a = GoodsDetailTest.openGoods("303");
        // commodity is a private field of the shown GoodsDetailFragment, so reflection is the only
        // way to reach the loaded item.
        Field f = GoodsDetailFragment.class.getDeclaredField("commodity");
        f.setAccessible(true);
        // Serialising to JSON and parsing back builds a separate Commodity with the same
        // JSON-visible fields, so the dialog never holds the fragment's own object.
        Commodity goods = JsonUtil.newGson().fromJson(JsonUtil.newGson().toJson(f.get(shown(a))), Commodity.class);
        // A one-element array lets the anonymous callback store a value the test reads afterwards,
        // since captured locals must be effectively final.
        final int[] chosen = {0};
        CountSelectDialog.show(((FragmentActivity) a).getSupportFragmentManager(), goods, new CountSelectDialog.Callback() {
            @Override
            public void onConfirm(int count) {
                chosen[0] = count;
            }
        });
        // The dialog is committed asynchronously, so settle runs it before its view is looked up.
        settle();
        View d = GoodsDetailTest.dialog(a, CountSelectDialog.class).getView();
        assertEquals("绿野 每日坚果 25g×30袋", text(d, R.id.goods_name));
        // The count starts at 5, the first tier's minimum, and 5 × 56.00 gives the 280.00 total.
        assertEquals("5", text(d, R.id.goods_count));
        assertEquals("¥280.00", text(d, R.id.goods_total_money));
        // At the minimum the minus button is disabled, so the count cannot go below 5.
        assertFalse(d.findViewById(R.id.goods_count_delete).isEnabled());
        // Fifteen clicks take the count from 5 to 20, the second tier's threshold, where the price
        // drops to 52.00: 20 × 52.00 = 1040.00.
        for (int i = 0; i < 15; i++) {
            d.findViewById(R.id.goods_count_add).performClick();
        }
        assertEquals("20", text(d, R.id.goods_count));
        assertEquals("¥1040.00", text(d, R.id.goods_total_money));
        d.findViewById(R.id.goods_count_confirm).performClick();
        assertEquals(20, chosen[0]);
    }

    @Test
    public void dialogRecreatedWithoutItsCallerCloses() throws Exception {
        Bundle args = new Bundle();
        args.putString("goodsId", "303");
        // The activity is built through an ActivityController rather than open(), because only the
        // controller can recreate it.
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class)
                        .putExtra("fragmentName", GoodsDetailFragment.class.getName()).putExtra("fragmentArgs", args)).setup();
        // The stock text appears only once the goods have loaded, so commodity is filled when it
        // is read.
        waitForText(screen.get(), R.id.goods_detail_stock);
        Field f = GoodsDetailFragment.class.getDeclaredField("commodity");
        f.setAccessible(true);
        Commodity goods = JsonUtil.newGson().fromJson(JsonUtil.newGson().toJson(f.get(shown(screen.get()))), Commodity.class);
        CountSelectDialog.show(screen.get().getSupportFragmentManager(), goods, new CountSelectDialog.Callback() {
            @Override
            public void onConfirm(int count) {
            }
        });
        settle();
        // recreate destroys and rebuilds the activity, and the fragment manager restores the
        // fragments it had saved.
        screen.recreate();
        settle();
        // Checks every restored fragment. An empty list passes as well.
        for (Fragment d : screen.get().getSupportFragmentManager().getFragments()) {
            assertFalse(d instanceof CountSelectDialog);
        }
    }

    /**
     * Reads the text of a TextView under any view root, including a dialog's view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
