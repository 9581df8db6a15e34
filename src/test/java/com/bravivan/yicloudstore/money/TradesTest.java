/*
 * Seeds trades in the billing backend, opens the wallet's transaction list from the wallet, and
 * checks its rows and a trade's detail screen. Of three seeded trades only the two 现金账户 ones are
 * listed, newest first, each with a sign from the addTrade boolean and two decimals. The row's
 * time cell must reappear unchanged on the detail screen, whose order number starts with "TR".
 * With no trades the fragment's empty view shows its message.
 */
package com.bravivan.yicloudstore.money;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wallet's transactions (钱包明细) and a transaction's detail. */
public class TradesTest extends WalletCase {

    private static RecyclerView list(Activity activity) {
        return ((RefreshableRecyclerView) activity.findViewById(R.id.refreshable_recycler_view)).getRecyclerView();
    }

    @Test
    public void tradesListNewestFirstAndOpenTheirDetail() {
        backend.billing().addTrade(STORE, "现金账户", "充值", 500, true);
        backend.billing().addTrade(STORE, "现金账户", "订单支付", 120.5, false);
        backend.billing().addTrade(STORE, "冻结账户", "订单冻结", 80, true);
        click(wallet(), R.id.img_see_detail);
        Activity trades = next();
        assertTrue(shown(trades) instanceof TradeHistoryFragment);
        List<View> rows = rows(list(trades), 2);
        List<String> first = texts(rows.get(0));
        // The expense of 120.5 shows as "-¥120.50": a minus sign and two decimals.
        assertEquals(Arrays.asList("订单支付", "-¥120.50"), Arrays.asList(first.get(0), first.get(2)));
        assertEquals(Arrays.asList("充值", "+¥500.00"), Arrays.asList(texts(rows.get(1)).get(0), texts(rows.get(1)).get(2)));

        rows.get(0).performClick();
        Activity detail = next();
        assertEquals("交易详情", text(detail, R.id.container_navigation_bar_title_text));
        assertEquals("订单支付", text(detail, R.id.trade_type));
        assertEquals("120.50", text(detail, R.id.trade_amount));
        // The row's second cell is the trade time, which the detail must show exactly.
        assertEquals(first.get(1), text(detail, R.id.trade_time));
        assertTrue(text(detail, R.id.trade_order).startsWith("TR"));
    }

    @Test
    public void noTradesShowTheEmptyPage() {
        click(wallet(), R.id.img_see_detail);
        final TradeHistoryFragment trades = (TradeHistoryFragment) shown(next());
        // Polls until the empty view turns visible, which happens only after the load completes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trades.getEmptyView().getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(Arrays.asList("暂无交易记录"), texts(trades.getEmptyView()));
    }
}
