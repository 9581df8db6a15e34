/*
 * Lets the user pick a bank from a server list and returns it to the calling activity. An optional
 * Bank passed as the "bank" argument marks the current choice, whose row is drawn orange by id
 * match while the others are grey. Banks load once on creation. Tapping a row ends the activity
 * with result code 19 and the tapped Bank in the "bank" extra.
 */
package com.bravivan.yicloudstore.money;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.money.entity.Bank;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.ToastUtil;

import java.util.List;

public class CardBankFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Null until the list response arrives; getItemCount counts null as no rows.
     */
    private List<Bank> banks;
    private EasyAdapter adapter;
    /**
     * The current choice from the arguments, or null when none was passed; used only for
     * highlighting.
     */
    private Bank selectionBank;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        setEmptyLayoutId(R.layout.fragment_money_my_cards_empty);
        // Arguments must be set, since containsKey is called on the bundle without a null check;
        // only the bank key is optional.
        Bundle bundle = getArguments();
        if (bundle.containsKey("bank")) {
            selectionBank = bundle.getParcelable("bank");
        }
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Bank bank = banks.get(position);
                holder.getTextView(R.id.selection_text).setText(bank.getName());
                // Matching is by id, so a separately parcelled copy of the same bank still
                // highlights; #ff7200 marks the match and #555555 the rest.
                holder.getTextView(R.id.selection_text).setTextColor(selectionBank != null && bank.getId().equals(selectionBank.getId()) ? Color.parseColor("#ff7200") : Color.parseColor("#555555"));
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(CardBankFragment.this);
            }

            @Override
            public int getItemCount() {
                return banks == null ? 0 : banks.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_selection;
            }
        };
        RecyclerView recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        getBanks();
    }

    private void getBanks() {
        request(RequestBuilder.post().url("https://pay.example/user/bank/listbankname")
                .useCookie("https://pay.example"), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // A failed request shows the empty layout, the same as an empty list.
                loadingEmpty("");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    banks = result.convertList(Bank.class);
                    // An empty list switches to the empty layout; the notify below still runs so
                    // the adapter reflects the new list.
                    if (banks.isEmpty()) {
                        loadingEmpty("");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The tag holds the row index set in onBindViewHolder.
        int position = (int) view.getTag();
        Intent intent = new Intent();
        // The Bank goes back as a Parcelable extra under the same "bank" key that onCreate reads.
        intent.putExtra("bank", banks.get(position));
        getActivity().setResult(19, intent);
        getActivity().finish();
    }
}
