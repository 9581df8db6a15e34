/*
 * Lets the user pick a start and end date for the income list and returns them to the calling
 * activity. A single inline wheel picker, limited to dates up to today, edits whichever of the two
 * dates timeType selects; tapping either of the two rows switches timeType and highlights the
 * active one. A confirm text button in the container activity fills any date not yet picked with
 * the shown default, puts both dates on the activity's intent under "startTime" and "endTime", and
 * finishes with result code 19.
 */
package com.bravivan.yicloudstore.distributor.income;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.pickerview.builder.TimePickerBuilder;
import com.bravivan.yicloudstore.pickerview.listener.OnTimeSelectChangeListener;
import com.bravivan.yicloudstore.pickerview.view.TimePickerView;
import com.bravivan.yicloudstore.tools.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class SelectTimeFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView tvStartTime;
    private TextView tvEndTime;
    private View bgStartTime;
    private View bgEndTime;

    // 0: editing start time, 1: editing end time
    private int timeType = 0;

    /**
     * Both calendars are taken at creation. todayDate is the picker's upper bound and starting
     * position, and monthDateFirst becomes the first day of the current month in initViews.
     */
    private Calendar todayDate;
    private Calendar monthDateFirst;
    private TimePickerView timePickerView;

    private String startTime;
    private String endTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before findViews, which reads both calendars.
        init();

        setContentView(R.layout.fragment_select_time);
        findViews();
    }

    private void init() {
        todayDate = Calendar.getInstance();
        monthDateFirst = Calendar.getInstance();
    }

    @Override
    protected void findViews() {
        tvStartTime = findViewById(R.id.tv_start_time);
        tvEndTime = findViewById(R.id.tv_end_time);
        bgStartTime = findViewById(R.id.bg_start_time);
        bgEndTime = findViewById(R.id.bg_end_time);

        initViews();
        registerViews();
        // The picker is built last, after the labels are set, and is shown at once inside
        // time_select_layout rather than as a dialog.
        initStartTimePicker();
    }

    @Override
    protected void initViews() {
        monthDateFirst.add(Calendar.MONTH, 0);
        // Moves the calendar to day 1 of the current month while keeping the time of day from
        // creation.
        monthDateFirst.set(Calendar.DAY_OF_MONTH, 1);
        String timeStartStr = DateUtils.formatToString(monthDateFirst.getTime(), "yyyy-MM-dd");
        // startTime and endTime stay null until the picker moves; confirm then uses these shown
        // dates, the first of the month and today, for whichever one is still empty.
        tvStartTime.setText(timeStartStr);
        String timeEndStr = DateUtils.formatToString(todayDate.getTime(), "yyyy-MM-dd");
        tvEndTime.setText(timeEndStr);
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.start_time_layout).setOnClickListener(this);
        findViewById(R.id.end_time_layout).setOnClickListener(this);
        // Without a container activity no confirm button is added, and the screen cannot return a
        // range.
        final ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.addTextButton("确定", Color.parseColor("#E62129"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = activity.getIntent();
                    // Example: if only the end date was changed on the wheel, startTime is still
                    // null and takes the first day of the month shown in its label.
                    if(TextUtils.isEmpty(startTime)){
                        startTime = DateUtils.date2String(monthDateFirst.getTimeInMillis(), "yyyy-MM-dd");
                    }
                    if(TextUtils.isEmpty(endTime)){
                        endTime = DateUtils.date2String(todayDate.getTimeInMillis(), "yyyy-MM-dd");
                    }
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);

                    // 19 is the result code IncomeListFragment checks for, together with request
                    // code 18.
                    activity.setResult(19, intent);
                    activity.finish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // timePickerView is set in findViews during onCreate, so it exists here once onCreate has
        // completed.
        timePickerView.dismissImmediately();
        super.onDestroy();
    }

    private void initStartTimePicker() {
        Calendar startDate = Calendar.getInstance();
        // The wheel's lower bound is a fixed early date, and its upper bound is today.
        startDate.setTime(DateUtils.parseStringToDate("1970-01-01"));
        timePickerView = new TimePickerBuilder(getContext())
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
                        // Each wheel change rewrites only the active field and its label, and the
                        // other field keeps its value. The wheel starts at today whichever field
                        // is being edited.
                        switch (timeType) {
                            case 0:
                                startTime = DateUtils.formatToString(date, "yyyy-MM-dd");
                                tvStartTime.setText(startTime);
                                break;
                            case 1:
                                endTime = DateUtils.formatToString(date, "yyyy-MM-dd");
                                tvEndTime.setText(endTime);
                                break;
                        }
                    }
                })
                .build();
        timePickerView.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_time_layout:
                // Tapping the inactive row makes it the target of the next wheel change and moves
                // the red highlight to it; tapping the active row changes nothing. The wheel
                // itself does not move to that row's date.
                if (timeType != 0) {
                    tvStartTime.setTextColor(Color.parseColor("#E62129"));
                    bgStartTime.setBackgroundColor(Color.parseColor("#E62129"));
                    tvEndTime.setTextColor(Color.parseColor("#888888"));
                    bgEndTime.setBackgroundColor(Color.parseColor("#888888"));
                    timeType = 0;
                }
                break;
            case R.id.end_time_layout:
                if (1 != timeType) {
                    tvEndTime.setTextColor(Color.parseColor("#E62129"));
                    bgEndTime.setBackgroundColor(Color.parseColor("#E62129"));
                    tvStartTime.setTextColor(Color.parseColor("#888888"));
                    bgStartTime.setBackgroundColor(Color.parseColor("#888888"));
                    timeType = 1;
                }
                break;
        }
    }
}
