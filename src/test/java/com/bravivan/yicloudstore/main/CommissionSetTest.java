/*
 * Tests the commission settings screen and its dialogs: the default ratio and its allowed range,
 * editing and deleting the per-item rules the backend keeps, adding rules from the goods and
 * series pickers, and how the screens behave when the ratio range hasn't loaded or the picker is
 * refreshed by a pull. The helpers build on one another: row scrolls a list and waits for a bound
 * holder, rules renders every row as text, ratio fills and confirms the input dialog, pick opens a
 * picker, and set confirms a ratio and hands the picker's result back through back. drawScreens
 * turns on real drawing for the pull tests, and the @After method turns it off again.
 */
package com.bravivan.yicloudstore.main;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.AppTestCase;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.CommissionInputDialog;
import com.bravivan.yicloudstore.dialog.CommissionTypeChooseDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Commission settings (CommissionSetFragment), its dialogs and CommissionGoodFragment. */
public class CommissionSetTest extends AppTestCase {

    /**
     * Runs pending work first, so a dialog that was just shown is already committed when the
     * fragments are scanned.
     */
    private static View dialog(Activity activity, Class<?> type) {
        settle();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // fail always throws. The return after it exists only to satisfy the compiler.
        fail("no " + type.getSimpleName());
        return null;
    }

    /** Types the ratio into the open input dialog and confirms it. */
    private static void ratio(Activity activity, String value) {
        // The input dialog must already be open, or dialog() fails the test.
        View dialog = dialog(activity, CommissionInputDialog.class);
        ((EditText) dialog.findViewById(R.id.commission_input)).setText(value);
        dialog.findViewById(R.id.commission_input_confirm).performClick();
        settle();
    }

    private static RecyclerView list(Activity activity, int id) {
        return ((RefreshableRecyclerView) activity.findViewById(id)).getRecyclerView();
    }

    /**
     * Scrolls to the position and waits until a holder is bound there, because rows are created
     * lazily and may not exist right after scrolling.
     */
    private static View row(final Activity activity, final int id, final int position) {
        list(activity, id).scrollToPosition(position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity, id).findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list(activity, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rules shown, each as the texts of its row. */
    private static String rules(final Activity activity, final int count) {
        // Waits for the exact count first, so rows are not read while the list is still loading.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(activity, R.id.commission_set_recycler).getAdapter().getItemCount() == count;
            }
        });
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A row's texts are joined with spaces, so a ratio split over separate views reads as
            // "8 . 00%": integer part, point, then decimals with %.
            out.add(String.join(" ", texts(row(activity, R.id.commission_set_recycler, i))));
        }
        // List.toString gives the "[a, b]" form the assertions compare against.
        return out.toString();
    }

    /** Closes the screen and hands its result to the screen that opened it, as Android does. */
    private static void back(Activity from, Activity to) {
        from.finish();
        // The finished screen's own intent is passed back with its result code and no data, which
        // is what the opener's result handling receives.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), null);
        settle();
    }

    private static Activity settings() {
        StoreHomeTest.login();
        // Opens the settings directly with its title, skipping the home and distribution screens.
        return open(CommissionSetFragment.class, "佣金设置", null);
    }

    @Test
    public void editsDefaultRatioWithinRangeAndShowsItOnReturn() {
        Activity home = StoreHomeTest.storeHome();
        click(home, R.id.main_go_sal_view);
        Activity distribution = startNext();
        click(distribution, R.id.commission_set_layout);
        Activity set = startNext();
        waitForText(set, R.id.tv_ratio_range);
        // The allowed range is 5% to 50%, shown once it has loaded.
        assertEquals("5%~50%", text(set, R.id.tv_ratio_range));
        assertEquals("10", text(set, R.id.commission_store_start));
        // The default of 10 is split as "10" and "00%", the decimal part carrying the percent
        // sign.
        assertEquals("00%", text(set, R.id.commission_store_end));

        click(set, R.id.edit_default_commission);
        View dialog = dialog(set, CommissionInputDialog.class);
        ((EditText) dialog.findViewById(R.id.commission_input)).setText("60");
        // 60 is above the 50% limit, so confirm is disabled.
        assertFalse(dialog.findViewById(R.id.commission_input_confirm).isEnabled());
        ratio(set, "15.5");
        waitForToast("修改成功");
        assertEquals("15", text(set, R.id.commission_store_start));
        // 15.5 shows as "15" and "50%" once the backend accepts it.
        assertEquals("50%", text(set, R.id.commission_store_end));

        back(set, distribution);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the result comes back, the distribution screen shows the new ratio with
                // two decimals, 15.50.
                return "15.50".equals(text(distribution, R.id.commission_store));
            }
        });
        click(distribution, R.id.commission_set_layout);
        Activity again = startNext();
        waitForText(again, R.id.commission_store_start);
        // Reopening the settings reads the saved ratio back from the backend.
        assertEquals("15", text(again, R.id.commission_store_start));
    }

    @Test
    public void editsAndDeletesRulesKeptByTheBackend() {
        Activity set = settings();
        assertEquals("[商品 清泉 饮用天然水 550ml×24瓶 零售：32.00 批发：22.00 佣金比例： 8 . 00%, 产品系列 洁家 佣金比例： 12 . 00%]",
                rules(set, 2));
        // Row 1 is the series rule. Its edit button opens the same input dialog that ratio()
        // fills.
        row(set, R.id.commission_set_recycler, 1).findViewById(R.id.commission_good_edit).performClick();
        ratio(set, "20");
        waitForToast("修改成功");
        row(set, R.id.commission_set_recycler, 0).findViewById(R.id.commission_good_delete).performClick();
        // In the delete prompt the negative button carries the confirm label, which is why its
        // text is checked before clicking.
        TextView sure = (TextView) dialog(set, TwoButtonDialog.class).findViewById(R.id.dialog_negative_button);
        assertEquals("确定", sure.getText().toString());
        sure.performClick();
        waitForToast("删除成功");
        assertEquals("[产品系列 洁家 佣金比例： 20 . 00%]", rules(set, 1));
        // Opening a fresh settings screen reloads from the backend, showing that the edit and the
        // delete were stored.
        assertEquals("[产品系列 洁家 佣金比例： 20 . 00%]", rules(settings(), 1));
    }

    private static void tick(Activity goods, int position) {
        // Ticking toggles a row's check layout, so ticking the same row twice would undo it.
        row(goods, R.id.commission_good_recycler, position).findViewById(R.id.commission_good_check_layout).performClick();
    }

    /**
     * Opens the chooser, picks goods or series by the given view id, and waits until the picker
     * holds the given number of rows.
     */
    private static Activity pick(Activity set, int type, int rows) {
        click(set, R.id.add_commission_good);
        dialog(set, CommissionTypeChooseDialog.class).findViewById(type).performClick();
        final Activity goods = startNext();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(goods, R.id.commission_good_recycler).getAdapter().getItemCount() == rows;
            }
        });
        return goods;
    }

    /**
     * Confirms ratio 9 for the ticked items. The picker finishes itself on success, and back hands
     * its result to the settings screen.
     */
    private static void set(Activity goods, Activity set) {
        click(goods, R.id.set_commission);
        ratio(goods, "9");
        waitForToast("设置成功");
        assertTrue(goods.isFinishing());
        back(goods, set);
    }

    @Test
    public void addsRulesForPickedGoodsAndSeries() {
        Activity set = settings();
        // Waits for the two existing rules so the list is loaded before the picker is opened.
        rules(set, 2);
        Activity goods = pick(set, R.id.type_goods, 10);
        click(goods, R.id.set_commission);
        // With nothing ticked, confirming only shows a toast.
        assertEquals("未选择", lastToast());
        tick(goods, 1);
        type(goods, R.id.commission_good_search, "苏打");
        ((EditText) goods.findViewById(R.id.commission_good_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(goods, R.id.commission_good_recycler).getAdapter().getItemCount() == 2;
            }
        });
        tick(goods, 1);
        set(goods, set);
        // Three rules means exactly one rule was added, the soda water at 9%.
        assertTrue(rules(set, 3).endsWith("商品 清泉 苏打水 350ml×15瓶 零售：45.00 批发：30.00 佣金比例： 9 . 00%]"));

        Activity series = pick(set, R.id.type_product, 3);
        tick(series, 0);
        tick(series, 1);
        set(series, set);
        // Two series are ticked but the count grows by one, and the existing series rule keeps its
        // 12%.
        assertTrue(rules(set, 4).endsWith("产品系列 洁家 佣金比例： 12 . 00%, 商品 清泉 苏打水 350ml×15瓶 零售：45.00 批发：30.00 佣金比例： 9 . 00%, 产品系列 清泉 佣金比例： 9 . 00%]"));
    }

    /** Pulls the list down as a finger does and lets the screen draw until the spinner has run. */
    private static void pull(Activity activity, int id) {
        // The touches go to the SwipeRefreshLayout inside the refreshable view, which is what
        // starts a refresh.
        View swipe = ((RefreshableRecyclerView) activity.findViewById(id)).getSwipeRefreshLayout();
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Ten moves, 60 px apart, from y = 70 to 610, timed to match their distance, drag well
        // past the refresh trigger.
        for (int y = 70; y <= 610; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 610, 0));
        // A second of looper time plus settle lets the spinner run and the refreshed list arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /**
     * The draw settings are static on ShadowView, so this flag records whether they must be reset
     * after the test, before they carry over to later tests.
     */
    private boolean drawing;

    /** The pull's spinner runs only where the screens are drawn and animated as on a device. */
    private void drawScreens(boolean on) {
        ShadowView.setUseRealDrawTraversals(on);
        ShadowView.setUseRealViewAnimations(on);
        drawing = on;
    }

    @After
    public void stopDrawing() {
        // Resets only when a test turned drawing on, leaving other tests' settings untouched.
        if (drawing) {
            drawScreens(false);
        }
    }

    /**
     * Like dialog(), but reports absence instead of failing, for checks that a dialog did not
     * open.
     */
    private static boolean shows(Activity activity, Class<?> type) {
        settle();
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratioDialogsWaitForTheRatioRange() {
        // Real drawing needs the NATIVE graphics mode set on the test method.
        drawScreens(true);
        StoreHomeTest.login();
        // the servers can't be reached while the screens open
        network(false);
        Activity set = open(CommissionSetFragment.class, "佣金设置", null);
        click(set, R.id.edit_default_commission);
        // Without a range, editing the default ratio opens no input dialog.
        assertFalse(shows(set, CommissionInputDialog.class));
        click(set, R.id.add_commission_good);
        dialog(set, CommissionTypeChooseDialog.class).findViewById(R.id.type_goods).performClick();
        Activity goods = startNext();
        // Network comes back only after the picker is open, so the range is still missing there.
        network(true);
        // the list comes with a pull, the ratio range doesn't
        pull(goods, R.id.commission_good_recycler);
        tick(goods, 0);
        click(goods, R.id.set_commission);
        // Even with a loaded list and a tick, setting a ratio opens no dialog while the range is
        // missing.
        assertFalse(shows(goods, CommissionInputDialog.class));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void refreshedPickerStartsUntickedAndKeepsNewTicks() {
        drawScreens(true);
        Activity set = settings();
        rules(set, 2);
        Activity goods = pick(set, R.id.type_goods, 10);
        // a tick made before the pull goes with the old list
        tick(goods, 7);
        // Scrolls back to the top first, because a swipe refresh starts only when the list cannot
        // scroll further up.
        row(goods, R.id.commission_good_recycler, 0);
        pull(goods, R.id.commission_good_recycler);
        click(goods, R.id.set_commission);
        // The tick on row 7 was dropped by the refresh, so confirming finds nothing selected.
        assertEquals("未选择", lastToast());
        // a tick made after it stays while its row scrolls away and back
        tick(goods, 1);
        // Scrolling to row 7 and back lets row 1's view be recycled and bound again, and its tick
        // must survive that.
        row(goods, R.id.commission_good_recycler, 7);
        row(goods, R.id.commission_good_recycler, 1);
        set(goods, set);
        // The one added rule is the row 1 goods at 9%, so only the tick made after the refresh
        // counted.
        assertTrue(rules(set, 3).endsWith("商品 好味来 夹心曲奇 300g 零售：15.00 批发：10.00 佣金比例： 9 . 00%]"));
    }
}
