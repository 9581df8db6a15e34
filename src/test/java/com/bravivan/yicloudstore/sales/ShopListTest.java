/*
 * Drives the goods list screen through Robolectric: a class tapped on the mall opens it, and the
 * tests sort it by price and sales, narrow it with the filter dialog, rebuild it from saved state,
 * add goods to the cart, page through all goods with one failed load, reuse it for a new search
 * and show hot words when nothing matches. titles() is the common read. It waits until the loading
 * dialog is gone and rows or the empty layout are up, then collects the title texts of the
 * laid-out rows. The filter helpers take the SaleMainFilterDialog from the fragment manager. in()
 * waits for one of the dialog's lists to fill before a choice is tapped.
 */
package com.bravivan.yicloudstore.sales;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.SaleMainFilterDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The goods list (ShopListActivity): sort, filter, paging, cart, a new search. */
public class ShopListTest extends MallTestCase {

    /**
     * The rows live in the RecyclerView that RefreshableRecyclerView wraps. Callers read its child
     * views, so only rows that are laid out can be reached.
     */
    static RecyclerView goods(Activity list) {
        return ((RefreshableRecyclerView) list.findViewById(R.id.goods_recycler_view)).getRecyclerView();
    }

    /** The goods titles the list shows, once the page has loaded (its loading dialog is gone). */
    static List<String> titles(final Activity list) {
        // The condition needs the fragment tagged "loading" to be absent or no longer added. It
        // also needs either at least one adapter item or a visible empty layout. Without the
        // empty-layout branch the wait would never end on a search with no results, as in
        // noResultsOfferHotWords.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment loading = ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag("loading");
                return (loading == null || !loading.isAdded()) && (goods(list).getAdapter().getItemCount() > 0
                        || list.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
            }
        });
        settle();
        List<String> out = new ArrayList<>();
        // Only attached children are visited, so the result holds the rows on screen, not every
        // adapter item. Children without a title_view are skipped rather than failing the cast.
        for (int i = 0; i < goods(list).getChildCount(); i++) {
            TextView title = (TextView) goods(list).getChildAt(i).findViewById(R.id.title_view);
            if (title != null) {
                out.add(title.getText().toString());
            }
        }
        return out;
    }

    /**
     * Set by snacks() to the mall screen the list was opened from, so aNewSearchReusesTheList can
     * check that back-home returns to it. noResultsOfferHotWords calls mall() directly and leaves
     * this field untouched.
     */
    private Activity mall;

    /**
     * Taps the class "休闲零食" in the recommendation list of the mall's visible fragment and returns
     * the screen next() gives after the tap. Four of the five tests start here.
     */
    private Activity snacks() {
        mall = mall();
        tap((RecyclerView) visible(mall).getView().findViewById(R.id.class_rec_recycler_view), "休闲零食");
        return next();
    }

    /**
     * Fails the test at once when no SaleMainFilterDialog is among the fragments, so callers never
     * go on with a null dialog.
     */
    private static SaleMainFilterDialog filter(Activity list) {
        click(list, R.id.sx_search_layout);
        SaleMainFilterDialog dialog = dialogOver(list, SaleMainFilterDialog.class);
        if (dialog == null) {
            throw new AssertionError("no filter dialog");
        }
        return dialog;
    }

    /** The dialog of the type over the screen, or null. */
    public static <T extends Fragment> T dialogOver(Activity activity, Class<T> type) {
        // Returns the first fragment of the type in the manager's list without checking isAdded.
        // Null entries fail isInstance and are passed over.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the filter and returns its dialog before the lists it asks the server for have come. */
    private static SaleMainFilterDialog filterBeforeItsLists(Activity list) {
        // executePendingTransactions commits the dialog's show right away and nothing waits after
        // it. The dialog therefore comes back while its brand and class lists may still be empty.
        list.findViewById(R.id.sx_search_layout).performClick();
        ((FragmentActivity) list).getSupportFragmentManager().executePendingTransactions();
        return dialogOver(list, SaleMainFilterDialog.class);
    }

    /** The screen as the system makes it again after a turn of the device, from the state it saved. */
    public static Activity turn(Activity activity) {
        // Saves the instance state into a Bundle, then builds a fresh activity of the same class
        // with the same intent and restores it from that Bundle through setup(state). The old
        // activity is not finished here, so tests must go on with the returned one.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(activity, state);
        Activity turned = Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
        settle();
        return turned;
    }

    private static RecyclerView in(SaleMainFilterDialog dialog, int id) {
        // getAdapter() must already be set when the condition first runs, or the wait throws a
        // NullPointerException instead of waiting.
        final RecyclerView list = (RecyclerView) dialog.getView().findViewById(id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        settle();
        return list;
    }

    @Test
    public void resultsSortAndFilter() {
        Activity list = snacks();
        assertEquals("休闲零食", text(list, R.id.tv_purchase_search));
        // Two titles begin with three ideographic spaces (U+3000). The expected strings keep them
        // because titles() compares the text views exactly.
        String crackers = "\u3000\u3000\u3000好味来 苏打饼干 400g", cookies = "好味来 夹心曲奇 300g",
                nuts = "\u3000\u3000\u3000绿野 每日坚果 25g×30袋", seeds = "绿野 原味瓜子 500g";
        assertEquals(asList(crackers, cookies, nuts, seeds), titles(list));
        click(list, R.id.jg_search_layout);
        assertEquals(asList(crackers, seeds, cookies, nuts), titles(list));
        // A second click on the price header gives the exact reverse of the first price order.
        click(list, R.id.jg_search_layout);
        assertEquals(asList(nuts, cookies, seeds, crackers), titles(list));
        // The sales header brings back the order the list opened with.
        click(list, R.id.xl_search_layout);
        assertEquals(asList(crackers, cookies, nuts, seeds), titles(list));

        // The dialog opens with the list's class in its title. Choosing brand "绿野" and confirming
        // leaves only the two goods whose titles start with that brand.
        SaleMainFilterDialog dialog = filter(list);
        assertEquals("休闲零食", ((TextView) dialog.getView().findViewById(R.id.one_class_title_view)).getText().toString());
        tap(in(dialog, R.id.brand_recycler_view), "绿野");
        dialog.getView().findViewById(R.id.sub_btn).performClick();
        settle();
        assertEquals(asList(nuts, seeds), titles(list));
    }

    @Test
    public void filterTappedBeforeItsListsComeOrWhileTheScreenTurns() {
        Activity list = snacks();
        List<String> snacks = titles(list);
        // confirmed at once, the filter keeps the class the list was opened with
        filterBeforeItsLists(list).getView().findViewById(R.id.sub_btn).performClick();
        assertEquals(snacks, titles(list));
        filterBeforeItsLists(list).getView().findViewById(R.id.reset_btn).performClick();
        settle();

        // the filter open while the screen turns closes; the turned screen opens it again
        list = turn(list);
        assertNull(dialogOver(list, SaleMainFilterDialog.class));
        SaleMainFilterDialog dialog = filter(list);
        tap(in(dialog, R.id.brand_recycler_view), "绿野");
        dialog.getView().findViewById(R.id.sub_btn).performClick();
        settle();
        // Items 2 and 3 of the opening order are the "绿野" goods, so the brand filter still works
        // on the rebuilt screen.
        assertEquals(asList(snacks.get(2), snacks.get(3)), titles(list));
    }

    @Test
    public void resultsAddToCartOpenGoodsAndPage() {
        Activity list = snacks();
        // Called only for its wait, so rows 2 and 3 exist before their cart buttons are clicked.
        titles(list);
        goods(list).getChildAt(2).findViewById(R.id.add_car_btn).performClick();
        waitForToast("成功加入购物车");
        goods(list).getChildAt(3).findViewById(R.id.add_car_btn).performClick();
        // The fourth row's add answers with the out-of-stock toast, not the success one.
        waitForToast("库存不足");
        goods(list).getChildAt(2).performClick();
        // A click on the row itself starts the goods page, with goodsId "303" inside the
        // "fragmentArgs" bundle.
        assertEquals("303", started().getBundleExtra("fragmentArgs").getString("goodsId"));

        // a filter cleared of every class and brand lists all goods, 10 a page
        SaleMainFilterDialog dialog = filter(list);
        tap(in(dialog, R.id.one_class_recycler_view), "休闲零食");
        dialog.getView().findViewById(R.id.sub_btn).performClick();
        settle();
        // With class and brand cleared, the first page holds 10 rows.
        waitForRows(goods(list), 10);
        network(false);   // page 2 fails to load
        // Reaching row 9, the last of page one, asks for page 2 while the network is off.
        row(goods(list), 9);
        network(true);
        // Going back to row 0 and down to row 9 again asks for page 2 once more, now with the
        // network on. The wait for 13 rows means 3 rows came from page 2.
        row(goods(list), 0);
        row(goods(list), 9);
        waitForRows(goods(list), 13);
    }

    @Test
    public void aNewSearchReusesTheList() {
        Activity list = snacks();
        titles(list);
        click(list, R.id.tv_purchase_search);
        Activity search = next();
        waitForText(search, R.id.et_purchase_search);
        // The search screen opens with the list's current keyword filled in.
        assertEquals("休闲零食", text(search, R.id.et_purchase_search));
        type(search, R.id.et_purchase_search, "抽纸");
        ((EditText) search.findViewById(R.id.et_purchase_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // The search hands its keyword back to the existing list activity instead of starting a
        // second one.
        assertSame(list, next());
        assertEquals("抽纸", text(list, R.id.tv_purchase_search));
        assertEquals(asList("洁家 抽纸 3层120抽×24包"), titles(list));

        // Back-home returns to the mall kept by snacks() and finishes the list.
        click(list, R.id.iv_search_back_home);
        assertSame(mall, next());
        assertTrue(list.isFinishing());
    }

    @Test
    public void noResultsOfferHotWords() {
        click(mall(), R.id.search_btn);
        Activity search = next();
        type(search, R.id.et_purchase_search, "巧克力");
        ((EditText) search.findViewById(R.id.et_purchase_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        Activity list = next();
        // asList() with no arguments is an empty List<Object>. List.equals compares elements, so
        // it matches the empty list titles() returns when only the empty layout is shown.
        assertEquals(asList(), titles(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_layout).getVisibility());
        RecyclerView words = (RecyclerView) list.findViewById(R.id.empty_hot_word_recycler_view);
        // The empty layout carries six hot words. Tapping one searches it on the same screen,
        // replacing the keyword and results.
        waitForRows(words, 6);
        tap(words, "抽纸");
        assertEquals("抽纸", text(list, R.id.tv_purchase_search));
        assertEquals(asList("洁家 抽纸 3层120抽×24包"), titles(list));
    }
}
