/*
 * Opens the JiCaiHui home from the store home and checks its header (banner, brand title,
 * preferred goods, brand banner) and its goods rows. It then checks that taps start goods screens
 * by id and that the cart and back buttons work. Login, next and the row helpers come from
 * MallTestCase.
 */
package com.bravivan.yicloudstore.sales;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.cart.CartFragment;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The JiCaiHui home (JiCaiHuiMainFragment), opened from the store home. */
public class JiCaiHuiTest extends MallTestCase {

    @Test
    public void jiCaiHuiHomeShowsBannersBrandAndGoods() {
        click(storeHome(), R.id.go_jch_btn);
        Activity jch = next();
        RecyclerView list = ((RefreshableRecyclerView) jch.findViewById(R.id.refreshable_view)).getRecyclerView();
        // Seven rows, header included, are waited for before the header and row 5 are read.
        waitForRows(list, 7);
        View head = row(list, 0);
        assertEquals(View.VISIBLE, head.findViewById(R.id.banner_view).getVisibility());
        assertEquals("清泉", texts(head.findViewById(R.id.brand_rec_title)).get(0));
        RecyclerView pref = (RecyclerView) head.findViewById(R.id.pref_rec_recycler_view);
        assertEquals(asList("清泉 饮用天然水 550ml×24瓶", "¥19.00", "优惠3.00元", "好味来 苏打饼干 400g", "¥7.00", "优惠1.50元",
                "洁家 洗衣液 3kg", "¥25.50", "优惠3.50元", "绿野 每日坚果 25g×30袋", "¥52.00", "优惠7.00元"), texts(pref));
        assertEquals(asList("清泉 饮用天然水 550ml×24瓶", "¥19.00", "¥22.00"), texts(head.findViewById(R.id.brand_banner)));
        assertEquals(asList("好味来 柠檬茶 500ml×15瓶", "¥32.00", "280人付款"), texts(row(list, 5)));
        // Scrolls back to the top so the header and its preferred list are attached again, since
        // tap only searches rows that are shown.
        row(list, 0);
        tap(pref, "清泉 饮用天然水 550ml×24瓶");
        assertEquals("305", started().getBundleExtra("fragmentArgs").getString("goodsId"));
        ((XBanner) head.findViewById(R.id.banner_view)).getViewPager().getChildAt(0).performClick();
        // The banner's first page, reached through XBanner's view pager, opens a different goods
        // id than the preferred list did.
        assertEquals("308", started().getBundleExtra("fragmentArgs").getString("goodsId"));

        click(jch, R.id.go_car_btn);
        // The cart button starts a screen showing CartFragment, while the back button finishes the
        // JiCaiHui screen itself.
        assertTrue(shown(next()) instanceof CartFragment);
        click(jch, R.id.back_btn);
        assertTrue(jch.isFinishing());
    }
}
