/*
 * Lets the user set a cart item's quantity by typing it or tapping minus and plus, starting from
 * the item's current number. Every change goes through setCount, which clamps the value against
 * the item's stock and writes it back into the field. Submit hands the held count to an optional
 * CountInputListener. The cart item and the listener are fields set by newInstance, which is why a
 * restored instance closes itself.
 */
package com.bravivan.yicloudstore.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.cart.model.NewCartListData;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;

public class CountInputDialog extends BaseDialogFragment implements View.OnClickListener {
    private CountInputListener countInputListener;
    private EditText etvCount;
    private NewCartListData.ShoplistBean cartInfo;
    private int count;

    public static CountInputDialog newInstance(NewCartListData.ShoplistBean cart, CountInputListener listener) {
        CountInputDialog fragment = new CountInputDialog();
        fragment.setCartData(cart);
        fragment.setCountInputListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored by the system: the cart item and listener given to newInstance are gone.
            dismiss();
            return;
        }
        setContentView(R.layout.dialog_count_input);
        init();
        findViews();
    }

    private void init() {
        // cartInfo must already be set through newInstance or setCartData, since it is
        // dereferenced here.
        count = cartInfo.getNum();
    }

    @Override
    protected void findViews() {
        etvCount = (EditText) findViewById(R.id.etv_count);
        findViewById(R.id.iv_del_btn).setOnClickListener(this);
        findViewById(R.id.iv_add_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.sub_btn).setOnClickListener(this);
        registerViews();
    }

    @Override
    protected void registerViews() {
        // The text is written before the watcher is attached, so the starting value skips
        // setCount.
        etvCount.setText(count + "");
        etvCount.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is allowed while editing; count keeps its last value, and submit
                // stays blocked until a digit is typed.
                if (s.length() > 0) {
                    int tmpData;
                    try {
                        tmpData = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        // More digits than an int holds: more than any stock.
                        tmpData = Integer.MAX_VALUE;
                    }
                    // setCount writes the clamped value back, which re-enters this watcher, and
                    // this equality check ends the loop. With stock 5, typing 9 calls setCount(9),
                    // the field becomes 5, and the rerun parses 5, which equals count.
                    if (tmpData != count) {
                        setCount(tmpData);
                    }
                }
            }
        });
        YiStoreApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openInputMethod(getContext(), etvCount);
            }
        }, 500);
        // With the whole number selected, the first keystroke replaces it.
        Selection.selectAll(etvCount.getText());
    }

    public void setCartData(NewCartListData.ShoplistBean cart) {
        cartInfo = cart;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del_btn:
                setCount(count - 1);
                break;
            case R.id.iv_add_btn:
                setCount(count + 1);
                break;
            case R.id.cancel_btn:

                dismiss();
                break;
            case R.id.sub_btn:
                // Submit needs non-empty text and a listener; with no listener the dialog stays
                // open.
                if (etvCount.getText().length() > 0) {
                    if (countInputListener != null) {
                        countInputListener.getCount(count);
                        dismiss();
                    }
                }
                break;
        }
    }

    private void setCount(int tmpCount) {
        // With stock below 1 nothing changes apart from the toast.
        if (cartInfo.getStock() >= 1) {
            if (tmpCount <= 0) {
                // Only a value of zero or less is raised. It becomes the first getCrubprice
                // entry's minimum when crub is 1, the list is non-null and stock exceeds that
                // minimum; otherwise it becomes 1. Values from 1 up to stock pass unchanged.
                if (cartInfo.getCrub() == 1 && cartInfo.getCrubprice() != null && cartInfo.getStock() > cartInfo.getCrubprice().get(0).getMin()) {
                    tmpCount = cartInfo.getCrubprice().get(0).getMin();
                } else {
                    tmpCount = 1;
                }
            } else if (tmpCount > cartInfo.getStock()) {
                tmpCount = cartInfo.getStock();
                ToastUtil.show("没有更多库存了");

            }
            count = tmpCount;
            etvCount.setText(count + "");
            // Keeps the cursor after the last digit once the text is replaced.
            etvCount.setSelection((count + "").length());

        } else {
            ToastUtil.show("库存不足");
        }

    }

    public void setCountInputListener(CountInputListener countInputListener) {
        this.countInputListener = countInputListener;
    }

    public interface CountInputListener {
        void getCount(int count);
    }
}
