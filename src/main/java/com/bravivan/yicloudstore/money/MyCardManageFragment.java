/*
 * Shows a single bank card passed in the arguments under the key "card" and lets the user unbind
 * it. onCreate reads the card and fills the same view ids the card list uses, masking the number
 * with MyCardFragment.getCardNumber. The delete button opens a confirmation dialog, and only its
 * positive button triggers deleteCard. deleteCard posts the card number as bankid and closes the
 * hosting activity when the server reports success.
 */
package com.bravivan.yicloudstore.money;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.entity.Card;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.view.CardContainerLayout;

/**
 * 我的银行卡管理 Fragment
 */
public class MyCardManageFragment extends BaseNotifyFragment implements View.OnClickListener {

    private Card card;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Parcelable Card under "card"; every following line
        // dereferences it.
        card = getArguments().getParcelable("card");
        setContentView(R.layout.fragment_money_my_card_manage);
        ((TextView) findView(R.id.card_bank)).setText(card.getBank().getName());
        ((TextView) findView(R.id.card_type)).setText(card.getCardType());
        ((TextView) findView(R.id.card_number)).setText(MyCardFragment.getCardNumber(card.getBanknumber()));
        ImageLoadUtils.loadImage(getContext(), card.getBank().getIcon(), (ImageView) findView(R.id.card_icon));
        ((CardContainerLayout) findView(R.id.card_container)).setColor(card.getBank().getBackGround());
        // This is the only view wired to onClick, so onClick does not check which view was tapped.
        findView(R.id.card_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定要解绑此银行卡吗？");
        dialog.setOperator(new TwoButtonDialog.Operator() {
            @Override
            public void clickPositiveButton() {
                deleteCard();
            }

            @Override
            public void clickNegativeButton() {

            }
        });
        dialog.show(getFragmentManager(), null);
    }

    // 删除银行卡
    private void deleteCard() {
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
                        // The loading indicator is hidden before the result is checked, so it goes
                        // away on both server success and server error.
                        hideLoading();
                        if (result.isSuccess()) {
                            ToastUtil.show("解绑成功");
                            // Finishing the activity leaves this screen once the card is unbound;
                            // on a server error the screen stays and shows the message.
                            getActivity().finish();
                        } else {
                            ToastUtil.show(result.getMsg());
                        }
                    }
                });
    }

}
