/*
 * Opens the frozen funds screen by fragment name after loginStore and checks its balance and trade
 * list against trades seeded in the billing backend. The balance counts only the 冻结账户 trades: 300
 * in minus 100 out gives 200.00, and the 现金账户 top-up of 50 stays out. With no trades the empty
 * picture shows, the trade list is gone and the balance reads 0.00.
 */
package com.bravivan.yicloudstore.money;

import android.app.Activity;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The frozen funds (FreezeHomeFragment), opened by name: nothing in the app opens it. */
public class FrozenFundsTest extends WalletCase {

    private static Activity frozenFunds() {
        loginStore();
        return open(FreezeHomeFragment.class, "冻结资金", null);
    }

    @Test
    public void frozenFundsAndTheirTradesAreShown() {
        backend.billing().addTrade(STORE, "冻结账户", "订单冻结", 300, true);
        backend.billing().addTrade(STORE, "冻结账户", "解冻", 100, false);
        backend.billing().addTrade(STORE, "现金账户", "充值", 50, true);
        Activity freeze = frozenFunds();
        waitForText(freeze, R.id.freeze_balance_content, "200.00");
        List<View> rows = rows(((RefreshableRecyclerView) freeze.findViewById(R.id.refreshable_recycler_view))
                .getRecyclerView(), 2);
        // Rows are newest first, the 100 unfreeze ahead of the 300 freeze, each signed by the
        // boolean given to addTrade.
        assertEquals("-¥100.00", texts(rows.get(0)).get(2));
        assertEquals("+¥300.00", texts(rows.get(1)).get(2));
        assertEquals(View.VISIBLE, freeze.findViewById(R.id.freeze_trade).getVisibility());
        assertEquals(View.GONE, freeze.findViewById(R.id.img_trade_freeze).getVisibility());

        // Tapping a row opens that trade's detail, which shows its type.
        rows.get(1).performClick();
        assertEquals("订单冻结", text(next(), R.id.trade_type));
    }

    @Test
    public void nothingFrozenShowsTheEmptyPicture() {
        final Activity freeze = frozenFunds();
        // Polls because the empty picture appears only after the load finishes.
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return freeze.findViewById(R.id.img_trade_freeze).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, freeze.findViewById(R.id.freeze_trade).getVisibility());
        assertEquals("0.00", text(freeze, R.id.freeze_balance_content));
    }
}
