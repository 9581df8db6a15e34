/*
 * Drives the wallet overview the way a user reaches it from the home screen, for a store account
 * and an agent account. It checks the figures, the total formula and the linked description page
 * for each. The store sees a red-bag line and the store page; the agent sees neither. Both tests
 * go through walletFromHome, which logs in, follows the home's purse button and checks that the
 * opened screen hosts MoneyHomeFragment.
 */
package com.bravivan.yicloudstore.money;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.web.WebViewFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet overview (钱袋子) from the home, and its explanation page. */
public class WalletHomeTest extends WalletCase {

    /**
     * Unlike loginStore, this does not drop the home that login starts. It takes the home with
     * startNext, so the purse button can be clicked on it as a user would.
     */
    private Activity walletFromHome(String phone, String password) {
        login(phone, password);
        Activity home = startNext();
        click(home, R.id.go_purse_view);
        Activity wallet = startNext();
        assertTrue(shown(wallet) instanceof MoneyHomeFragment);
        return wallet;
    }

    @Test
    public void storeSeesItsFundsAndTheirExplanation() {
        backend.setPaid(true);
        backend.billing().addTrade(STORE, "冻结账户", "订单冻结", 200, true);
        Activity wallet = walletFromHome("13800000001", "store123");
        // With the backend paid and one frozen trade of 200 added, the total is polled until it
        // reads 10200.00. The next assertions split that into 10000.00 usable, 200.00 frozen and
        // 0.00 red bag, which matches the formula the screen shows.
        waitForText(wallet, R.id.tv_total_money, "10200.00");
        assertEquals("10000.00", text(wallet, R.id.tv_usable_cash));
        assertEquals("200.00", text(wallet, R.id.tv_freeze_cash));
        assertEquals("0.00", text(wallet, R.id.tv_red_cash));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.red_bag_money_layout).getVisibility());
        assertEquals("总资产=可用资金+冻结资金+抵扣红包", text(wallet, R.id.purse_desc_view));

        // The description opens as a web screen at the backend URL plus the store page path. The
        // wallet stays open behind it, so the wallet's back button can still be clicked
        // afterwards.
        click(wallet, R.id.red_bag_desc);
        Activity page = startNext();
        assertTrue(shown(page) instanceof WebViewFragment);
        assertEquals("钱袋子资产说明", text(page, R.id.container_navigation_bar_title_text));
        WebView web = (WebView) page.findViewById(R.id.web_view);
        assertEquals(backend.url() + "/desc/moneyBagStore.html", shadowOf(web).getLastLoadedUrl());

        click(wallet, R.id.iv_money_back);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void agentWalletHasNoRedBag() {
        Activity wallet = walletFromHome("13800000002", "agent123");
        assertEquals(View.GONE, wallet.findViewById(R.id.red_bag_money_layout).getVisibility());
        assertEquals("总资产=可用资金+冻结资金", text(wallet, R.id.purse_desc_view));
        click(wallet, R.id.red_bag_desc);
        WebView web = (WebView) startNext().findViewById(R.id.web_view);
        assertEquals(backend.url() + "/desc/moneyBagAgent.html", shadowOf(web).getLastLoadedUrl());
    }
}
