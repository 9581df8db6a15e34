/*
 * A bottom-sheet date picker offering year, month and day wheels, ranging from the epoch start up
 * to today and preset to today. Every wheel change updates selectDate. Confirm passes selectDate
 * to the listener and closes, while cancel just closes. The listener is held only in a field set
 * by newInstance or setTimePickerListener.
 */
package com.bravivan.yicloudstore.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseDialogFragment;
import com.bravivan.yicloudstore.pickerview.builder.TimePickerBuilder;
import com.bravivan.yicloudstore.pickerview.listener.OnTimeSelectChangeListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Starts as the current instant from init and is replaced on each wheel change. Confirm
     * delivers this value.
     */
    private Date selectDate;
    /**
     * Read once at creation and used both as the upper bound of the range and as the initially
     * shown date.
     */
    private Calendar todayDate;
    private TimePickerListener timePickerListener;
    public static TimePickerDialog newInstance(TimePickerListener listener) {
        TimePickerDialog fragment = new TimePickerDialog();
        fragment.setTimePickerListener(listener);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_time_picker);
        this.init();
        this.findViews();
        // The picker is built last because it needs todayDate from init and the time_select_layout
        // container from the content view set above.
        this.initStartTimePicker();
    }

    private void init() {
        todayDate = Calendar.getInstance();
        selectDate = todayDate.getTime();
    }

    @Override
    protected void findViews() {
        //取消
        this.findView(R.id.cancel_btn).setOnClickListener(this);
        //确定
        this.findView(R.id.sub_btn).setOnClickListener(this);
    }

    /**
     * 开始时间选择器
     */
    private void initStartTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // Date(0) is the Unix epoch start, which becomes the earliest selectable date.
        startDate.setTime(new Date(0));

        new TimePickerBuilder(getContext())
                .setDecorView((FrameLayout) findViewById(R.id.time_select_layout))
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCyclic(true)
                .setContentTextSize(20)
                .setTextColorCenter(Color.parseColor("#292929"))
                .setLineSpacingMultiplier(1.8f)
                .setDividerColor(Color.parseColor("#D1D1D1"))
                .setRangDate(startDate, todayDate)
                .setDate(todayDate)
                .isDialog(false)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        selectDate = date;
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window animation is set in onStart, once the dialog and its window exist.
        Window window = this.getDialog().getWindow();
        if (window != null) window.setWindowAnimations(R.style.BottomWindowAnimation);
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.sub_btn:
                // With no listener, confirm behaves like cancel and just closes.
                if (timePickerListener != null) {
                    timePickerListener.getTime(selectDate);
                }
                dismiss();
                break;
        }
    }
    /**
     * 设置时间选择监听器
     */
    public void setTimePickerListener(TimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
    }

    public interface TimePickerListener {
        void getTime(Date date);
    }

}
