/*
 * Exercises withdrawals from the store wallet: the amount form and its limits, paying out to a
 * bound card, the new-card form with its bank and area pickers, and the withdrawal history.
 * Screens are taken with next, which records the request code each was started with. Results then
 * flow back up through returnResult, so each finished screen's result reaches the screen that
 * opened it. This lets the tests check that the whole chain of screens closes after a successful
 * withdrawal.
 */
package com.bravivan.yicloudstore.money;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdraw to a bound card or to a new card, the amount checks, the withdrawal history. */
public class WithdrawTest extends WalletCase {

    /** The withdraw screen opened from a paid wallet, once its limits are shown. */
    private Activity takeOut() {
        // Marks the backend paid before the wallet opens and sets the pay password 123456, which
        // the later keypad entries must match.
        backend.setPaid(true);
        Activity wallet = wallet();
        setPayPassword("123456");
        return takeOut(wallet);
    }

    private static Activity takeOut(Activity wallet) {
        click(wallet, R.id.img_take_out);
        final Activity takeOut = next();
        // The info text is filled only once the limits have arrived. Polling for non-empty text
        // keeps the amount checks from running before then.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(takeOut, R.id.take_out_info).length() > 0;
            }
        });
        return takeOut;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    @Test
    public void withdrawToBoundCardThenSeeItInTheHistory() {
        backend.billing().addCard(STORE, "2", "6217000012345678");
        Activity takeOut = takeOut();
        // The hint gives the withdrawable cap of 9940.35; amountsOutOfLimitsAreRefused probes one
        // cent above it.
        assertEquals("可提现金额9940.35元", ((TextView) takeOut.findViewById(R.id.take_out_amount)).getHint().toString());
        assertEquals("单笔提现最小额10元\n选择T+1日提现：到账时间为一个工作日，并收取提现金额0.6%的手续费。",
                text(takeOut, R.id.take_out_info));
        type(takeOut, R.id.take_out_amount, "100");
        click(takeOut, R.id.take_out_commit);
        Activity cards = next();
        // The card screen shows two rows: the card added above at index 0, and a second row that
        // opens the new-card form, as the QR-code test shows.
        List<View> rows = rows(list(cards), 2);
        assertEquals(Arrays.asList("中国建设银行", "储蓄卡", "**** **** **** 678"), texts(rows.get(0)));

        rows.get(0).performClick();
        // A wrong password only toasts and leaves the card screen open. The same row is then
        // tapped again and paid with 123456, the password set in takeOut.
        payPassword(cards, "654321");
        waitForToast("支付密码错误");
        rows.get(0).performClick();
        payPassword(cards, "123456");
        Activity success = next();
        click(success, R.id.take_out_success_finish);
        // Each finished screen's result is handed to its parent in turn, success to cards and then
        // cards to the withdraw screen. Each parent finishes on that result.
        returnResult(success, cards);
        assertTrue(cards.isFinishing());
        returnResult(cards, takeOut);
        assertTrue(takeOut.isFinishing());

        ((ViewGroup) takeOut.findViewById(R.id.container_navigation_bar_right)).getChildAt(0).performClick();
        // The history screen opens from the withdraw screen's navigation-bar button. Its single
        // row shows the 100.00 just sent to the bound card.
        Activity history = next();
        assertEquals("提现记录", text(history, R.id.container_navigation_bar_title_text));
        RecyclerView historyList = ((RefreshableRecyclerView) history.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
        List<String> row = texts(rows(historyList, 1).get(0));
        assertEquals(Arrays.asList("中国建设银行 6217000012345678", "¥100.00", "普通提现(T+1)", "处理中"), row.subList(0, 4));
        assertEquals("门店提现", row.get(row.size() - 1));
    }

    /**
     * Set by newCardForm, so a test can check that the withdraw screen it started from also
     * finishes once the new-card withdrawal completes.
     */
    private Activity takeOut;

    /** The new-card form: the withdrawal of 50 with no card bound goes straight to it. */
    private Activity newCardForm() {
        // No card is bound here, so committing 50 starts the card screen. That screen at once
        // starts the form and finishes itself, which is why next is called twice, in that order.
        takeOut = takeOut();
        type(takeOut, R.id.take_out_amount, "50");
        click(takeOut, R.id.take_out_commit);
        Activity cards = next();
        Activity form = next();
        assertTrue(cards.isFinishing());
        assertTrue(shown(form) instanceof TakeOutNewCardFragment);
        return form;
    }

    /**
     * Each given row is clicked on the picker in order, one level per row, such as province then
     * city for the area. With no rows, back is pressed instead. Either way the picker's result is
     * handed back to the form.
     */
    private static void pick(Activity form, int field, int... rows) {
        click(form, field);
        Activity picker = next();
        for (int row : rows) {
            clickRow(list(picker), row);
        }
        if (rows.length == 0) {
            picker.onBackPressed();
        }
        returnResult(picker, form);
    }

    @Test
    public void withdrawToNewCardPickingBankAndArea() {
        Activity form = newCardForm();
        type(form, R.id.card_name, "张三");
        type(form, R.id.card_id, "440301199001011234");
        type(form, R.id.card_number, "6222000011112222");
        pick(form, R.id.card_bank, 1);
        assertEquals("中国建设银行", text(form, R.id.bank_text));
        // Rows 0 then 0 pick the first province and its first city, which the form shows joined by
        // a dash.
        pick(form, R.id.card_area, 0, 0);
        assertEquals("广东省-深圳市", text(form, R.id.area_text));
        type(form, R.id.card_bank_info, "深圳南山支行");
        click(form, R.id.card_commit);
        payPassword(form, "123456");
        Activity success = next();
        click(success, R.id.take_out_success_finish);
        returnResult(success, form);
        assertTrue(form.isFinishing());
        assertTrue(takeOut.isFinishing());
    }

    /** The card screens opened by name for the QR-code account: no screen here withdraws from it. */
    @Test
    public void qrCodeAccountWithdrawalsReachTheSuccessScreen() {
        // The card screen is opened by name with amount, account type and days in its arguments.
        // Both of its rows can then be driven for that account type: the bound card pays directly,
        // and the second row leads through the new-card form.
        backend.billing().addCard(STORE, "2", "6217000012345678");
        backend.setPaid(true);
        wallet();
        setPayPassword("123456");
        Bundle args = new Bundle();
        args.putString("amount", "100.00");
        args.putString("accountType", "收款码账户");
        args.putInt("days", 1);
        Activity cards = open(TakeOutCardFragment.class, "余额提现", args);
        rows(list(cards), 2).get(0).performClick();
        payPassword(cards, "123456");
        assertTrue(shown(next()) instanceof TakeOutSuccessFragment);

        rows(list(cards), 2).get(1).performClick();
        Activity form = next();
        type(form, R.id.card_name, "张三");
        type(form, R.id.card_id, "440301199001011234");
        type(form, R.id.card_number, "6222000011112222");
        pick(form, R.id.card_bank, 1);
        pick(form, R.id.card_area, 0, 0);
        type(form, R.id.card_bank_info, "深圳南山支行");
        click(form, R.id.card_commit);
        payPassword(form, "123456");
        assertTrue(shown(next()) instanceof TakeOutSuccessFragment);
    }

    @Test
    public void newCardFormRefusesIncompleteInputAndKeepsItOnBack() {
        // Each commit toasts the first field still missing, in the order name, ID number, card
        // number, bank, area and branch. A four-digit ID is refused with the same toast as a blank
        // one.
        Activity form = newCardForm();
        click(form, R.id.card_commit);
        assertEquals("请输入姓名", lastToast());
        type(form, R.id.card_name, "张三");
        type(form, R.id.card_id, "4403");
        click(form, R.id.card_commit);
        assertEquals("请输入身份证号", lastToast());
        type(form, R.id.card_id, "440301199001011234");
        click(form, R.id.card_commit);
        assertEquals("请输入银行卡号", lastToast());
        type(form, R.id.card_number, "6222000011112222");
        click(form, R.id.card_commit);
        assertEquals("请选择卡片所属银行", lastToast());

        // backing out of the bank picker leaves the form as it was
        pick(form, R.id.card_bank);
        assertFalse(form.isFinishing());
        pick(form, R.id.card_bank, 0);
        click(form, R.id.card_commit);
        assertEquals("请选择开户区域", lastToast());
        pick(form, R.id.card_area, 1, 0);
        click(form, R.id.card_commit);
        assertEquals("请输入开户行信息", lastToast());
    }

    @Test
    public void amountsOutOfLimitsAreRefused() {
        // Before the backend is marked paid, tapping withdraw only toasts the minimum and starts
        // no screen.
        Activity wallet = wallet();
        click(wallet, R.id.img_take_out);
        waitForToast("最小提现金额10元");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        backend.setPaid(true);
        Activity takeOut = takeOut(wallet);
        // 9.99 is one cent below the 10 minimum and 9940.36 one cent above the 9940.35 cap. Both
        // are refused by toast, and no screen is started.
        type(takeOut, R.id.take_out_amount, "9.99");
        click(takeOut, R.id.take_out_commit);
        assertEquals("最小提现金额10元", lastToast());
        type(takeOut, R.id.take_out_amount, "9940.36");
        click(takeOut, R.id.take_out_commit);
        assertEquals("超过最大提现金额", lastToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
