/*
 * Shows the user's bound bank cards in a vertical list and lets the user unbind one. The adapter
 * is built before the layout so findViews can attach it, and each onResume clears the list and
 * reloads it from the server through getMyCards. Tapping a row reads the position stored as its
 * view tag and asks for confirmation in a TwoButtonDialog. On confirmation, deleteCard posts the
 * card number as bankid and reloads the list when the server reports success. The cards field is
 * the adapter's only data source, so whatever list it points to is what gets drawn.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.entity.Card;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.view.CardContainerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的银行卡 Fragment
 */
public class MyCardFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Backing list for the adapter; getMyCards may swap in a new list object, which works because
     * the adapter reads this field on every call rather than holding its own reference.
     */
    private List<Card> cards;
    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, which attaches the adapter to the RecyclerView; a null
        // adapter there would leave the list with no data source.
        initAdapter();
        setContentView(R.layout.fragment_my_bank_cards);
        setEmptyLayoutId(R.layout.fragment_money_my_cards_empty);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the fragment returns to the foreground, not
        // only on first display.
        getMyCards();
    }

    private void initAdapter() {
        cards = new ArrayList<>();
        adapter = new EasyAdapter(getContext()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Card card = cards.get(position);
                holder.getTextView(R.id.card_bank).setText(card.getBank().getName());
                holder.getTextView(R.id.card_type).setText(card.getCardType());
                holder.getTextView(R.id.card_number).setText(getCardNumber(card.getBanknumber()));
                ImageLoadUtils.loadImage(getContext(), card.getBank().getIcon(), holder.getImageView(R.id.card_icon));
                ((CardContainerLayout) holder.getView(R.id.card_container)).setColor(card.getBank().getBackGround());
                // The position is kept as the tag so onClick can find the card; it is set on every
                // bind so recycled rows carry their current position.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(MyCardFragment.this);
            }

            @Override
            public int getItemCount() {
                return cards.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_money_bank_card;
            }
        };
    }

    @Override
    protected void findViews() {
        RecyclerView recyclerView = findViewById(R.id.my_bank_cards);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    // 掩码显示银行卡号，只保留末三位
    public static String getCardNumber(String number) {
        // Only the last three characters are shown: "6222021234567890" gives "**** **** **** 890".
        // Input shorter than four characters is appended whole, so "12" gives "**** **** **** 12",
        // and null or empty gives a fully masked placeholder.
        return TextUtils.isEmpty(number) ? "**** **** **** ***" : number.length() < 4 ? "**** **** **** " + number : "**** **** **** " + number.substring(number.length() - 3);
    }

    // 获取我的银行卡
    private void getMyCards() {
        // Clearing and notifying first removes the old rows while the request is in flight, so a
        // failed reload leaves an empty list rather than stale cards.
        cards.clear();
        adapter.notifyDataSetChanged();
        request(RequestBuilder.post()
                        .url("https://pay.shop.example/user/bank/listbindbankcard")
                        .useCookie("https://pay.shop.example")
                        .addParameter("v", "3.0.01")
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFail(Throwable e) {
                        loadingEmpty("");
                    }

                    @Override
                    public void onSuccess(QDZResponse result) {
                        if (result.isSuccess()) {
                            // The converted list replaces the field; an empty result switches to
                            // the empty layout, and the adapter is notified in both cases.
                            cards = result.convertList(Card.class);
                            if (cards.isEmpty()) loadingEmpty("");
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(final View v) {
        final int position = (int) v.getTag();
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定要解绑此银行卡吗？");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                // The card is looked up when the user confirms, using the position captured at
                // click time.
                deleteCard(cards.get(position));
            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    // 删除银行卡
    private void deleteCard(final Card card) {
        request(RequestBuilder.post()
                        .url("https://pay.shop.example/user/bank/unbindbankcard")
                        .useCookie("https://pay.shop.example")
                        .addParameter("bankid", card.getBanknumber())
                , new QDZRequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(QDZResponse result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            getMyCards();
                            ToastUtil.show("解绑成功");
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

}
