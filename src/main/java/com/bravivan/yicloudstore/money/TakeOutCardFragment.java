/*
 * Lists the user's bound bank cards plus a trailing "new card" row. Once a card is picked and the
 * pay password entered, it submits a withdrawal using the amount, account type and day count
 * received as fragment arguments. onViewCreated loads the cards into the cards field, which the
 * adapter reads on every bind. A tap on a card row opens the password dialog, whose callback calls
 * takeOut, while the last row opens the new-card screen with request code 18. A successful
 * withdrawal opens the success screen with request code 19, and onActivityResult turns either
 * return into result code 21 for the host activity before finishing it.
 */
package com.bravivan.yicloudstore.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.PasswordDialog;
import com.bravivan.yicloudstore.money.entity.Card;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.MD5;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.view.CardContainerLayout;

import java.util.ArrayList;
import java.util.List;

public class TakeOutCardFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Set in onClick before the password dialog opens; takeOut reads its bank number and province
     * and city names, so it must be set before the callback fires.
     */
    private Card card;
    private List<Card> cards;
    private String amount;
    private String accountType;
    /**
     * Sent as numOfDays and signed; it stays 0 when no arguments bundle is given.
     */
    private int days;

    private RecyclerView.Adapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init creates the adapter, so it must run before setAdapter below or a null adapter would
        // be attached.
        init();

        setContentView(R.layout.fragment_recycler_view);

        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18 comes from useNewCard and is passed up only when the new-card screen returns
        // 21. Request 19 comes from takeOut's success screen and always ends with result 21,
        // whatever that screen returned.
        switch (requestCode) {
            case 18:
                switch (resultCode) {
                    case 21:
                        getActivity().setResult(resultCode);
                        getActivity().finish();
                        break;
                }
                break;
            case 19:
                getActivity().setResult(21);
                getActivity().finish();
                break;
        }
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            amount = bundle.getString("amount");
            accountType = bundle.getString("accountType");
            days = bundle.getInt("days");
        }

        cards = new ArrayList<>();

        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // The adapter position is stored as the row's tag so onClick can map a tap back to
                // cards. With 3 cards, rows 0 to 2 are cards and row 3 (tag 3 == cards.size()) is
                // the new-card row.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(TakeOutCardFragment.this);
                // Only type-1 rows are filled with card data; the type-2 row keeps its layout as
                // inflated.
                if (getItemViewType(position) == 1) {
                    Card card = cards.get(position);
                    holder.getTextView(R.id.card_bank).setText(card.getBank().getName());
                    holder.getTextView(R.id.card_type).setText(card.getCardType());
                    holder.getTextView(R.id.card_number).setText(MyCardFragment.getCardNumber(card.getBanknumber()));

                    ImageLoadUtils.loadImage(getContext(), card.getBank().getIcon(), holder.getImageView(R.id.card_icon));

                    ((CardContainerLayout) holder.getView(R.id.card_container))
                            .setColor(card.getBank().getBackGround());
                }
            }

            @Override
            public int getItemCount() {
                // One extra row beyond the cards holds the new-card entry, so the count is 1 even
                // while the list is empty.
                return cards.size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                return position == getItemCount() - 1 ? 2 : 1;
            }

            @Override
            public int getItemLayout(int viewType) {
                return viewType == 2 ? R.layout.item_money_bank_card_new : R.layout.item_money_bank_card;
            }
        };
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();
        // Equality with cards.size() identifies the trailing new-card row that getItemViewType
        // gives type 2.
        if (position == cards.size()) useNewCard();
        else {
            card = cards.get(position);
            PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
                @Override
                public void onFinishInput(String pwd) {
                    takeOut(pwd);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMyCards();
    }

    private void useNewCard() {
        // The fragment's own arguments are forwarded unchanged, so the new-card screen receives
        // the same amount, account type and days.
        JumpUtil.jumpForResult(this, TakeOutNewCardFragment.class.getName(),
                "使用新卡提现", getArguments(), 18);
    }

    // 获取我的银行卡列表
    private void getMyCards() {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/bank/listbindbankcard")
                .useCookie("https://pay.example")
                .addParameter("v", "3.0.01");

        request(requestBuilder, new QDZRequestListener() {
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
                    // The field is replaced with the server's list; the adapter still sees it
                    // because it reads the field on each call, not a captured list.
                    cards = result.convertList(Card.class);
                    // With no bound cards, the new-card screen is opened and this screen finished
                    // at once, so the card list is never shown empty.
                    if (cards.isEmpty()) {
                        useNewCard();
                        getActivity().finish();
                    } else adapter.notifyDataSetChanged();
                } else ToastUtil.show(result.getMsg());
            }
        });
    }

    private void takeOut(String pwd) {
        // The signature input is each parameter sent below as key=value in ascending key order,
        // joined without separators, followed by the account's seckey; its MD5 goes out as sn. A
        // change to any parameter value here must be mirrored in the request, and the reverse, or
        // the two will disagree.
        String sn = "accountType=" + accountType
                + "amount=" + amount
                + "area=" + card.getProvinceName() + "-" + card.getCityName()
                + "bankcardid=" + card.getBanknumber()
                + "desc=" + ("收款码账户".equals(accountType) ? "收款码提现" : "门店提现")
                + "numOfDays=" + days
                + "paypassword=" + pwd
                + WalletUser.getAccount().getSeckey();

        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.example/user/account/deposit")
                .useCookie("https://pay.example")
                .addParameter("accountType", accountType)
                .addParameter("amount", amount)
                .addParameter("area", card.getProvinceName() + "-" + card.getCityName())
                .addParameter("bankcardid", card.getBanknumber())
                .addParameter("desc", "收款码账户".equals(accountType) ? "收款码提现" : "门店提现")
                .addParameter("numOfDays", "" + days)
                .addParameter("paypassword", pwd)
                .addParameter("sn", MD5.GetMD5Code(sn));

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                ToastUtil.show("提现失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    // A null accountType is mapped to an empty string because switching on a null
                    // String throws NullPointerException. Every account type reaches the same
                    // success screen.
                    switch (accountType == null ? "" : accountType) {
                        case "现金账户":
                        default:
                            JumpUtil.jumpForResult(TakeOutCardFragment.this, TakeOutSuccessFragment.class.getName(),
                                    "提现成功", 19);
                            break;
                    }
                } else ToastUtil.show(result.getMsg());
            }
        });
    }
}
