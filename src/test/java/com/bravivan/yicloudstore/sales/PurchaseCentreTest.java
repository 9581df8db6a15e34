/*
 * Tests the purchase centre, shown as SaleMainFragment with a class list passed as JSON under the
 * type argument. Each class becomes a tab and a pager page. page() finds a page's fragment by the
 * pager tag, and names() reads the goods names of that page's shown rows. The tests cover paging,
 * the second-class filter panel, a page keeping its class across recreate, and the search screen
 * with a failed page load and blank input.
 */
package com.bravivan.yicloudstore.sales;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.ContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** The purchase centre (SaleMainFragment), its class drop-down and its search. */
public class PurchaseCentreTest extends MallTestCase {

    /**
     * The two drinks that remain after both the second-class filter and the name search below.
     */
    private static final String WATER = "清泉 饮用天然水 550ml×24瓶", SODA = "清泉 苏打水 350ml×15瓶";

    /** The classes MainFragment.getSaleType hands the centre. */
    private static Bundle classes() {
        Bundle args = new Bundle();
        // Four classes in tab order, whose names become the tab labels; the first has an empty
        // bcId and type 1, unlike the other three.
        args.putString("type", "[{\"name\":\"全部\",\"bcId\":\"\",\"type\":1},{\"bcId\":\"1\",\"name\":\"休闲零食\"},"
                + "{\"bcId\":\"2\",\"name\":\"酒水饮料\"},{\"bcId\":\"3\",\"name\":\"日用百货\"}]");
        return args;
    }

    /** Opens the centre by name with its classes. */
    private Activity centre() {
        storeHome();
        return open(SaleMainFragment.class, "采购中心", classes());
    }

    /**
     * Tab views sit one level down inside sal_tab, so the strip's first child is the parent whose
     * children get clicked.
     */
    private static void tab(Activity centre, int position) {
        ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.sal_tab)).getChildAt(0)).getChildAt(position).performClick();
    }

    private static RecyclerView page(Activity centre, int position) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // page n is found in the shown fragment's child manager without going through the adapter.
        Fragment page = shown(centre).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.sale_pager + ":" + position);
        return ((RefreshableRecyclerView) page.getView().findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    private static List<String> names(RecyclerView list) {
        // Only children attached to the RecyclerView are read, so the result is the visible rows,
        // not the adapter's full count.
        settle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.goods_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void centreListsGoodsByClassAndFiltersBySecondClass() {
        Activity centre = centre();
        assertEquals("采购中心", text(centre, R.id.container_navigation_bar_title_text));
        assertEquals(asList("全部", "休闲零食", "酒水饮料", "日用百货"), texts(centre.findViewById(R.id.sal_tab)));
        // The cart badge is filled by its own request, so its text is waited for before comparing.
        waitForText(centre, R.id.goods_detail_cart_count);
        assertEquals("3", text(centre, R.id.goods_detail_cart_count));
        // The all-class page first shows 10 rows; scrolling to row 9, the last of them, loads more
        // until there are 12.
        waitForRows(page(centre, 0), 10);
        row(page(centre, 0), 9);
        waitForRows(page(centre, 0), 12);

        // Index 2 is the third class from classes(), the drinks tab, whose page holds 4 goods.
        tab(centre, 2);
        waitForRows(page(centre, 2), 4);
        assertEquals(asList(WATER, SODA, "绿野 鲜榨橙汁 1L", "好味来 柠檬茶 500ml×15瓶"), names(page(centre, 2)));
        centre.findViewById(R.id.filter_btn).performClick();   // opened and closed before its list arrives
        centre.findViewById(R.id.filter_btn).performClick();
        click(centre, R.id.filter_btn);
        RecyclerView classes = (RecyclerView) centre.findViewById(R.id.filter_rey);
        // The second-class list arrives after the third open. Asserting the adapter count as
        // exactly 3 also shows the earlier quick open and close added no entries.
        waitForRows(classes, 3);
        settle();
        assertEquals(3, classes.getAdapter().getItemCount());
        assertEquals(asList("所有", "饮用水", "果汁茶饮"), texts(classes));
        tap(classes, "饮用水");
        // Picking a second class closes the panel and reloads the page, which narrows from 4 goods
        // to 2.
        assertEquals(View.GONE, centre.findViewById(R.id.filter_panel).getVisibility());
        waitForRows(page(centre, 2), 2);
        assertEquals(asList(WATER, SODA), names(page(centre, 2)));
    }

    @Test
    public void restoredPagesKeepTheirClass() {
        storeHome();
        // ContainerActivity is built directly from the extras fragmentName, fragmentTitle and
        // fragmentArgs, so the controller itself can recreate it.
        ActivityController<ContainerActivity> screen = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("fragmentName", SaleMainFragment.class.getName())
                        .putExtra("fragmentTitle", "采购中心").putExtra("fragmentArgs", classes())).setup();
        tab(screen.get(), 2);
        waitForRows(page(screen.get(), 2), 4);
        // After recreate, the restored pager page must list the drinks class again, not the first
        // class.
        screen.recreate();
        waitForRows(page(screen.get(), 2), 4);
        assertEquals(asList(WATER, SODA, "绿野 鲜榨橙汁 1L", "好味来 柠檬茶 500ml×15瓶"), names(page(screen.get(), 2)));
    }

    @Test
    public void centreSearchFindsGoodsByName() {
        click(centre(), R.id.sales_search);
        Activity search = next();
        RecyclerView list = ((RefreshableRecyclerView) search.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        waitForRows(list, 10);
        network(false);   // page 2 fails to load
        // Scrolling to row 9 asks for page 2 while loading fails. After the network returns,
        // scrolling away and back to row 9 asks again and the list grows to 12.
        row(list, 9);
        network(true);
        row(list, 0);
        row(list, 9);
        waitForRows(list, 12);
        // A lone space counts as empty: the search is refused with a toast.
        type(search, R.id.sales_search_input, " ");
        ((EditText) search.findViewById(R.id.sales_search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入商品名称", lastToast());
        type(search, R.id.sales_search_input, "清泉");
        ((EditText) search.findViewById(R.id.sales_search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A name search replaces the list with the two matching goods.
        waitForRows(list, 2);
        assertEquals(asList(WATER, SODA), names(list));
    }
}
