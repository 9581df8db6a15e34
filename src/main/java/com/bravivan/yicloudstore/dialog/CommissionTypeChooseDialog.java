/*
 * Presents a bottom sheet with two commission type options and a cancel button. Every click sends
 * a type code to an optional SelectListener and then dismisses: the product option gives 4, the
 * goods option 3, and any other view, including cancel, gives -1. The listener is kept only in a
 * field set by newInstance or the setter, not in the arguments, so with no listener a click just
 * closes the dialog.
 */
package com.bravivan.yicloudstore.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;

public class CommissionTypeChooseDialog extends BaseDialogFragment implements View.OnClickListener {
    private SelectListener selectListener;

    public static CommissionTypeChooseDialog newInstance(SelectListener listener) {
        CommissionTypeChooseDialog fragment = new CommissionTypeChooseDialog();
        fragment.setSelectListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commission_type_choose);
        init();
        findViews();
    }

    private void init() {
    }

    @Override
    protected void findViews() {
        findView(R.id.type_product).setOnClickListener(this);
        findView(R.id.type_goods).setOnClickListener(this);
        findView(R.id.cancel_btn).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The animation is applied on each start, once the dialog exists; a null window is
        // skipped.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.BottomWindowAnimation);
        }
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Unknown ids map to -1, the same code cancel sends.
     */
    private int getTypeNumber(int id) {
        int commissionType;
        switch (id) {
            case R.id.type_product:
                commissionType = 4;
                break;
            case R.id.type_goods:
                commissionType = 3;
                break;
            default:
                commissionType = -1;
                break;
        }
        return commissionType;
    }

    @Override
    public void onClick(View v) {
        if (selectListener != null) {
            selectListener.select(getTypeNumber(v.getId()));
        }
        dismiss();
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public interface SelectListener {
        void select(int type);
    }
}
