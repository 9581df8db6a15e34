/*
 * Tests the purchase mall screen opened from the store home. tab() clicks the purchase_tab
 * children directly and visible() reports which tab fragment shows. The tests cover the tabs and
 * where the search button leads on each, the mall home's sections and the intents its entries
 * start, and the category screen's class, brand and banner links. They also cover the search
 * screen's hot words, history and blank input. Intents are read with started(); screens that must
 * be inspected come from next(), which reuses a running singleTask activity or a singleTop one on
 * top.
 */
package com.bravivan.yicloudstore.sales;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.cart.CartFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.order.OrderHistoryFragment;
import com.bravivan.yicloudstore.order.OrderMangeFragment;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.jicaihui.JiCaiHuiMainFragment;
import com.bravivan.yicloudstore.web.WebViewFragment;
import com.stx.xhb.xbanner.XBanner;

import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The purchase mall: its tabs, the mall home, the categories and the goods search. */
public class PurchaseMallTest extends MallTestCase {

    /**
     * Clicks a tab view by index and settles, so the fragment switch is done before visible() is
     * called.
     */
    private static void tab(Activity mall, int position) {
        ((ViewGroup) mall.findViewById(R.id.purchase_tab)).getChildAt(position).performClick();
        settle();
    }

    @Test
    public void mallTabsSwitchScreens() {
        Activity mall = mall();
        assertTrue(visible(mall) instanceof ShopMainFragment);
        assertEquals("商城", text(mall, R.id.container_navigation_bar_title_text));

        tab(mall, 1);
        assertTrue(visible(mall) instanceof ClassifyFragment);
        assertEquals("商品分类", text(mall, R.id.container_navigation_bar_title_text));
        // The categories tab hides the search button. On the orders tab it opens order history
        // instead of goods search.
        assertEquals(View.GONE, mall.findViewById(R.id.search_btn).getVisibility());
        tab(mall, 2);
        assertTrue(visible(mall) instanceof CartFragment);
        tab(mall, 3);
        assertTrue(visible(mall) instanceof OrderMangeFragment);
        assertEquals("我的采购订单", text(mall, R.id.container_navigation_bar_title_text));
        click(mall, R.id.search_btn);
        assertTrue(shown(next()) instanceof OrderHistoryFragment);

        // Back on the home tab the same button opens PurchaseSearchFragment, so its target follows
        // the current tab.
        tab(mall, 0);
        click(mall, R.id.search_btn);
        assertTrue(shown(next()) instanceof PurchaseSearchFragment);
        click(mall, R.id.container_navigation_bar_back);
        assertTrue(mall.isFinishing());
    }

    @Test
    public void mallHomeShowsItsSectionsAndOpensEntries() {
        Activity mall = mall();
        View home = visible(mall).getView();
        RecyclerView list = ((RefreshableRecyclerView) home.findViewById(R.id.refreshable_view)).getRecyclerView();
        // 11 rows cover the header and the first page of goods before any section is read.
        waitForRows(list, 11);
        RecyclerView classes = (RecyclerView) home.findViewById(R.id.class_rec_recycler_view);
        assertEquals(asList("休闲零食", "酒水饮料", "日用百货", "更多"), texts(classes));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ads_banner).getVisibility());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.jch_ads_recycler_view)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.theme_rec_recycler_view)).getAdapter().getItemCount());
        // Some titles start with three U+3000 ideographic spaces, exactly as the list renders
        // them, and the expected strings keep them.
        assertEquals(asList("\u3000\u3000\u3000清泉 饮用天然水 550ml×24瓶", "¥19.00", "\u3000\u3000\u3000好味来 苏打饼干 400g",
                "¥7.00", "洁家 抽纸 3层120抽×24包", "¥39.90"), texts(home.findViewById(R.id.hot_recycler_view)));
        assertEquals(asList("\u3000\u3000\u3000清泉 饮用天然水 550ml×24瓶", "集采", "¥19.00", "2310人付款"), texts(row(list, 1)));

        // A class tap starts a goods list with search type oneclassId and that class's id as the
        // value.
        tap(classes, "酒水饮料");
        Intent intent = started();
        assertEquals("oneclassId", intent.getStringExtra("seaType"));
        assertEquals("2", intent.getStringExtra("seaValue"));
        home.findViewById(R.id.hot_rec_img).performClick();
        assertEquals("102", started().getStringExtra("seaValue"));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.ads_banner)).getChildAt(0)).getChildAt(0).performClick();
        // The ads banner's first page, reached through two nested ViewGroups, opens goods 305, the
        // same id row 1 opens below.
        assertEquals("305", started().getBundleExtra("fragmentArgs").getString("goodsId"));
        ((RecyclerView) home.findViewById(R.id.jch_ads_recycler_view)).getChildAt(0).performClick();
        // The JiCaiHui entry starts an intent whose fragmentName is JiCaiHuiMainFragment; the
        // theme entry's names WebViewFragment.
        assertEquals(JiCaiHuiMainFragment.class.getName(), started().getStringExtra("fragmentName"));
        ((RecyclerView) home.findViewById(R.id.theme_rec_recycler_view)).getChildAt(0).performClick();
        assertEquals(WebViewFragment.class.getName(), started().getStringExtra("fragmentName"));
        row(list, 1).performClick();
        assertEquals("305", started().getBundleExtra("fragmentArgs").getString("goodsId"));
        // Scrolling to row 10 loads the next page, for 14 rows, and row 12 is one of the newly
        // loaded goods.
        row(list, 10);
        waitForRows(list, 14);
        assertEquals(asList("绿野 原味瓜子 500g", "¥9.90", "75人付款"), texts(row(list, 12)));
        // Scrolls to the top so the class list in the header is attached again before tap looks
        // for its rows.
        row(list, 0);

        tap(classes, "更多");
        // More starts the mall itself. next() hands back the same running activity through
        // onNewIntent, and that activity then shows the categories tab.
        assertSame(mall, next());
        assertTrue(visible(mall) instanceof ClassifyFragment);
    }

    @Test
    public void categoriesOpenTheGoodsOfAClassOrBrand() {
        Activity mall = mall();
        tab(mall, 1);
        View view = visible(mall).getView();
        RecyclerView first = (RecyclerView) view.findViewById(R.id.first_class_recycler_view);
        RecyclerView brands = (RecyclerView) view.findViewById(R.id.brand_recycler_view);
        RecyclerView second = (RecyclerView) view.findViewById(R.id.sec_class_recycler_view);
        // The 4 brand rows are waited for before the other lists are read; the second-class
        // adapter holds 6 entries, whether or not all of them are shown.
        waitForRows(brands, 4);
        assertEquals(asList("休闲零食", "酒水饮料", "日用百货"), texts(first));
        assertEquals(asList("好味来", "清泉", "绿野", "洁家"), texts(brands));
        assertEquals(6, second.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ads_banner).getVisibility());

        ((XBanner) view.findViewById(R.id.ads_banner)).getViewPager().getChildAt(0).performClick();
        // The banner's first page starts a goods list with value 3; a first-class tap starts one
        // with 2.
        assertEquals("3", started().getStringExtra("seaValue"));
        tap(first, "酒水饮料");
        assertEquals("2", started().getStringExtra("seaValue"));
        // Second-class and brand taps open lists whose titles are read from the next screen with
        // ShopListTest.titles.
        tap(second, "果汁茶饮");
        assertEquals(asList("绿野 鲜榨橙汁 1L", "\u3000\u3000\u3000好味来 柠檬茶 500ml×15瓶"), ShopListTest.titles(next()));
        tap(brands, "清泉");
        assertEquals(asList("\u3000\u3000\u3000清泉 饮用天然水 550ml×24瓶", "清泉 苏打水 350ml×15瓶"), ShopListTest.titles(next()));
    }

    /**
     * Types the words and sends the IME search action as the keyboard would, then settles so the
     * started screen is ready for next().
     */
    private static void search(Activity screen, String words) {
        type(screen, R.id.et_purchase_search, words);
        ((EditText) screen.findViewById(R.id.et_purchase_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    @Test
    public void searchKeepsHistoryAndOpensResults() {
        Activity mall = mall();
        click(mall, R.id.search_btn);
        Activity search = next();
        final RecyclerView hot = (RecyclerView) search.findViewById(R.id.rv_hot_search);
        waitForRows(hot, 6);
        // With no stored history the history block is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, search.findViewById(R.id.search_history_layout).getVisibility());
        tap(hot, "天然水");
        assertEquals("天然水", started().getStringExtra("seaValue"));
        search(search, "饼干");
        Activity list = next();
        assertEquals("饼干", text(list, R.id.tv_purchase_search));
        assertEquals(asList("\u3000\u3000\u3000好味来 苏打饼干 400g", "好味来 夹心曲奇 300g"), ShopListTest.titles(list));
        // The result list is finished, and the next search_btn click opens a fresh search screen
        // that shows the stored history.
        list.finish();

        click(mall, R.id.search_btn);
        search = next();
        // The earlier search was stored and now shows as the single history tag.
        assertEquals(asList("饼干"), texts(search.findViewById(R.id.tag_history_search)));
        ((ViewGroup) search.findViewById(R.id.tag_history_search)).getChildAt(0).performClick();
        assertEquals("饼干", started().getStringExtra("seaValue"));
        click(search, R.id.iv_search_del);
        // The confirm dialog is the second fragment in the search activity's manager. Here its
        // negative button clears history, leaving the layout GONE and the keyOfHistory preference
        // empty.
        TwoButtonDialog dialog = (TwoButtonDialog) ((FragmentActivity) search).getSupportFragmentManager().getFragments().get(1);
        dialog.getView().findViewById(R.id.dialog_negative_button).performClick();
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.search_history_layout).getVisibility());
        assertEquals("", SharedPreferenceUtil.getStringContent(search, "keyOfHistory", ""));

        // a blank box searches for the hint, a hot word
        waitForRows((RecyclerView) search.findViewById(R.id.rv_hot_search), 6);
        String hint = ((EditText) search.findViewById(R.id.et_purchase_search)).getHint().toString();
        search(search, " ");
        assertEquals(hint, text(next(), R.id.tv_purchase_search));

        // with no hot word to set the hint, a blank box asks for words
        backend.stop();
        click(mall, R.id.search_btn);
        search(next(), " ");
        assertEquals("请输入搜索的关键字", lastToast());
    }
}
