/*
 * Seeds bank cards in the test billing backend for STORE, opens the card list from the wallet, and
 * checks how rows show bank, card type and masked number. The first test unbinds a card through a
 * row click and the confirm dialog, after which the list reloads to one row. The second resumes
 * the screen with the network down and expects the list emptied. The third opens the card's own
 * screen with a parcelled Card, unbinds through the same dialog, and expects the screen to finish.
 */
package com.bravivan.yicloudstore.money;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.entity.Card;
import com.bravivan.yicloudstore.tools.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bank cards (我的银行卡), unbinding from the list and from the card's own screen. */
public class CardsTest extends WalletCase {

    @Test
    public void cardsAreListedAndOneIsUnbound() {
        // Bank ids "1" and "4" show as 中国工商银行 and 招商银行; masking keeps the last three digits, so
        // "6222020000001234" shows "234" while the two-digit "62" shows whole.
        backend.billing().addCard(STORE, "1", "6222020000001234");
        backend.billing().addCard(STORE, "4", "62");
        click(wallet(), R.id.card_manage_layout);
        Activity cards = next();
        assertEquals("我的银行卡", text(cards, R.id.container_navigation_bar_title_text));
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.my_bank_cards);
        List<View> rows = rows(list, 2);
        assertEquals(Arrays.asList("中国工商银行", "储蓄卡", "**** **** **** 234"), texts(rows.get(0)));
        assertEquals("**** **** **** 62", texts(rows.get(1)).get(2));

        // A row click opens the confirm dialog; settle lets it show before dialog() looks it up.
        rows.get(0).performClick();
        settle();
        TwoButtonDialog dialog = dialog(cards, TwoButtonDialog.class);
        assertEquals(Arrays.asList("确定要解绑此银行卡吗？", "好", "取消"), texts(dialog.getView()));
        clickIn(dialog, R.id.dialog_positive_button);
        waitForToast("解绑成功");
        // After unbinding, the reloaded list holds one row, the card seeded with bank id 4.
        assertEquals("招商银行", texts(rows(list, 1).get(0)).get(0));
    }

    @Test
    public void cardsThatCannotBeReloadedOnReturnAreNotShown() {
        backend.billing().addCard(STORE, "1", "6222020000001234");
        click(wallet(), R.id.card_manage_layout);
        Activity cards = next();
        RecyclerView list = (RecyclerView) cards.findViewById(R.id.my_bank_cards);
        rows(list, 1);
        // the user comes back to the screen while the network is down
        network(false);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(cards);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(cards);
        settle();
        rows(list, 0);
    }

    @Test
    public void cardScreenUnbindsItsCard() {
        backend.billing().addCard(STORE, "2", "6217000012345678");
        wallet();
        Bundle args = new Bundle();
        // Gson reads the unquoted keys and single quotes leniently; the number ending in 678 and
        // bank id 2 match the card seeded above, so the backend has a card to unbind.
        args.putParcelable("card", JsonUtil.newGson().fromJson("{banknumber:'6217000012345678',cardType:'储蓄卡',"
                + "bank:{id:'2',name:'中国建设银行',icon:'',backGround:'#0066b3'}}", Card.class));
        Activity manage = open(MyCardManageFragment.class, "银行卡管理", args);
        assertEquals(Arrays.asList("中国建设银行", "储蓄卡", "**** **** **** 678"),
                Arrays.asList(text(manage, R.id.card_bank), text(manage, R.id.card_type), text(manage, R.id.card_number)));
        click(manage, R.id.card_delete);
        clickIn(dialog(manage, TwoButtonDialog.class), R.id.dialog_positive_button);
        waitForToast("解绑成功");
        // The card screen finishes itself once the unbind succeeds.
        assertTrue(manage.isFinishing());
    }
}
