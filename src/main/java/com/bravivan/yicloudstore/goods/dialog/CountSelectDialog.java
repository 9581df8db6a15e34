/*
 * A full-width dialog pinned to the bottom of the screen, for choosing how many units of a
 * commodity to buy. show stores the commodity as JSON in the arguments and keeps the callback in a
 * field. onCreate restores the commodity, builds a StepPrice from its prices and wires the views.
 * The count starts at StepPrice's minimum, and the +/- buttons change it and refresh the button
 * states and the total. Confirm checks the count against stock, reports it through the callback
 * and closes.
 */
package com.bravivan.yicloudstore.goods.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.cart.model.StepPrice;
import com.bravivan.yicloudstore.goods.model.Commodity;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;

public class CountSelectDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The commodity is carried as Gson JSON in the arguments. The callback is held only in a
     * field, so a dialog that Android re-creates without it closes itself.
     */
    public static void show(FragmentManager fragmentManager, Commodity commodity, Callback callback) {
        CountSelectDialog dialog = new CountSelectDialog();
        Bundle bundle = new Bundle();
        bundle.putString("commodity", JsonUtil.newGson().toJson(commodity));
        dialog.setArguments(bundle);
        dialog.setCallback(callback);
        dialog.show(fragmentManager, null);
    }

    private Commodity commodity;
    private StepPrice stepPrice;

    private void init() {
        commodity = JsonUtil.newGson().fromJson(getArguments().getString("commodity"), Commodity.class);
        // StepPrice supplies both the minimum buy count and the unit price for a given count.
        stepPrice = new StepPrice(commodity.getPrices());
    }

    private TextView totalMoneyTextView;
    private TextView countTextView;
    private View addCountButton;
    private View deleteCountButton;

    private int buyCount = 0;

    private Callback callback = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Dismissing does not end onCreate, so the rest below still runs and needs the
            // commodity argument.
            dismiss();
        }
        // Must come before initViews, which reads commodity and stepPrice.
        init();
        setContentView(R.layout.dialog_count_select);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        totalMoneyTextView = findView(R.id.goods_total_money);
        countTextView = findView(R.id.goods_count);
        addCountButton = findView(R.id.goods_count_add);
        deleteCountButton = findView(R.id.goods_count_delete);
        // Shows the commodity's first image at medium size.
        ImageLoadUtils.loadImage(getActivity(), Utils.getMiddleImageUrl(commodity.getImageArrayList().getImage(0)), (ImageView) findView(R.id.goods_image));
        ((TextView) findView(R.id.goods_name)).setText(commodity.getName());
        buyCount = stepPrice.getMinBuyCount();
        // Delete starts disabled because the count equals the minimum. Add is disabled when the
        // minimum already reaches stock: with a minimum of 5 and stock of 3, both buttons are off.
        deleteCountButton.setEnabled(buyCount > stepPrice.getMinBuyCount());
        addCountButton.setEnabled(buyCount < commodity.getStock());
        countTotalMoney();
    }

    @Override
    protected void registerViews() {
        addCountButton.setOnClickListener(this);
        deleteCountButton.setOnClickListener(this);
        findView(R.id.goods_count_confirm).setOnClickListener(this);
        findView(R.id.goods_close).setOnClickListener(this);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void countTotalMoney() {
        countTextView.setText("" + buyCount);
        // The total is the unit price for this count times the count; for example, a unit price of
        // 2.5 at count 10 gives 25.
        totalMoneyTextView.setText(Utils.getRMBMoneyString(stepPrice.getStepPrice(buyCount) * buyCount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_count_confirm:
                // The buttons stop the count at stock, but a minimum above stock (for example, 5
                // against 3) still reaches here, so the check shows "库存不足" (out of stock) instead
                // of confirming.
                if (buyCount > commodity.getStock()) {
                    ToastUtil.show("库存不足");
                    return;
                }
                callback.onConfirm(buyCount);
                dismiss();
                return;
            case R.id.goods_close:
                dismiss();
                return;
            case R.id.goods_count_delete:
                // The count cannot fall below the minimum only because this button is disabled
                // there.
                buyCount--;
                break;
            case R.id.goods_count_add:
                buyCount++;
                break;
            default:
                // Other ids return without refreshing.
                return;
        }
        // count changed: refresh buttons and totals
        deleteCountButton.setEnabled(buyCount > stepPrice.getMinBuyCount());
        addCountButton.setEnabled(buyCount < commodity.getStock());
        countTotalMoney();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the confirmed count, which never exceeds stock.
     */
    public interface Callback {
        void onConfirm(int count);
    }
}
