/*
 * Builds six WheelViews side by side from a TimePickerBuilder, fills them with numeric adapters
 * for the allowed range, and adds the row to a decor view on show. The year and month wheels drive
 * the others: when either settles, updateRanges rebuilds the month and day adapters to what that
 * year and month allow, and then the change listener gets a Date read from all wheels. The
 * constructor sets year, then month, then day, because each range depends on the values above it.
 */
package com.bravivan.yicloudstore.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.bravivan.yicloudstore.pickerview.adapter.NumericWheelAdapter;
import com.bravivan.yicloudstore.pickerview.builder.TimePickerBuilder;
import com.bravivan.yicloudstore.pickerview.lib.WheelView;
import com.bravivan.yicloudstore.pickerview.utils.PickerViewAnimateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Wheels for year, month, day, hour, minute and second (as the builder's type says) drawn into
 * the decor view. The day range follows the builder's start and end dates; each time a wheel
 * settles the listener gets the selected date.
 */
public class TimePickerView {

    /**
     * These indexes address wheels and the builder's type and labels arrays alike.
     */
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final TimePickerBuilder builder;
    private final ViewGroup decorView;
    private final LinearLayout rootView;
    private final WheelView[] wheels = new WheelView[6];
    /**
     * start and end are new calendars at midnight of their days, so later changes to the builder's
     * calendars do not move the range.
     */
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        Context context = builder.context;
        if (builder.decorView != null) {
            decorView = builder.decorView;
        } else {
            // Without a decor view from the builder, the context must be an Activity; its content
            // view is used.
            decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        }

        start = copyOrDefault(builder.startDate, 1900, Calendar.JANUARY, 1);
        end = copyOrDefault(builder.endDate, 2100, Calendar.DECEMBER, 31);
        // Because the ends are midnights, a date later on the end day counts as after end and
        // becomes that midnight: 15:00 on the last day opens with hour 0.
        Calendar selected = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        if (selected.before(start)) {
            selected = (Calendar) start.clone();
        } else if (selected.after(end)) {
            selected = (Calendar) end.clone();
        }

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setGravity(Gravity.CENTER);
        rootView.setBackgroundColor(Color.WHITE);
        // A clickable row consumes touches on its background, so they don't reach the views
        // beneath it.
        rootView.setClickable(true);
        for (int i = 0; i < wheels.length; i++) {
            final WheelView wheel = new WheelView(context);
            wheel.setCyclic(builder.cyclic);
            wheel.setTextSize(builder.textSizeContent);
            wheel.setTextColorCenter(builder.textColorCenter);
            wheel.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
            wheel.setDividerColor(builder.dividerColor);
            wheel.setLabel(builder.labels[i]);
            final int field = i;
            wheel.setOnItemSelectedListener(new WheelView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Only year and month change the other wheels' ranges; every settle then
                    // reports the new date.
                    if (field == YEAR || field == MONTH) {
                        updateRanges();
                    }
                    notifyChange();
                }
            });
            // Hidden wheels are GONE but still hold adapters and values, so all six can be read.
            boolean shown = builder.type != null && i < builder.type.length && builder.type[i];
            wheel.setVisibility(shown ? View.VISIBLE : View.GONE);
            // Width 0 with weight 1 shares the row equally among the visible wheels.
            rootView.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            wheels[i] = wheel;
        }

        wheels[YEAR].setAdapter(new NumericWheelAdapter(start.get(Calendar.YEAR), end.get(Calendar.YEAR)));
        select(YEAR, selected.get(Calendar.YEAR));
        // The first call sizes the month wheel for the selected year, the month is then selected,
        // and the second call sizes the day wheel for that month.
        updateRanges();
        select(MONTH, selected.get(Calendar.MONTH) + 1);
        updateRanges();
        select(DAY, selected.get(Calendar.DAY_OF_MONTH));
        wheels[HOUR].setAdapter(new NumericWheelAdapter(0, 23));
        select(HOUR, selected.get(Calendar.HOUR_OF_DAY));
        wheels[MINUTE].setAdapter(new NumericWheelAdapter(0, 59));
        select(MINUTE, selected.get(Calendar.MINUTE));
        wheels[SECOND].setAdapter(new NumericWheelAdapter(0, 59));
        select(SECOND, selected.get(Calendar.SECOND));
    }

    private static Calendar copyOrDefault(Calendar calendar, int year, int month, int day) {
        Calendar copy = Calendar.getInstance();
        if (calendar != null) {
            copy.setTimeInMillis(calendar.getTimeInMillis());
        } else {
            // A default date keeps the current time of day until the lines below clear it.
            copy.set(year, month, day);
        }
        // Only the day counts for the range.
        copy.set(Calendar.HOUR_OF_DAY, 0);
        copy.set(Calendar.MINUTE, 0);
        copy.set(Calendar.SECOND, 0);
        copy.set(Calendar.MILLISECOND, 0);
        return copy;
    }

    private void select(int field, int value) {
        NumericWheelAdapter adapter = (NumericWheelAdapter) wheels[field].getAdapter();
        int index = adapter.indexOf(value);
        // The index is clamped to the adapter's rows before it is selected.
        wheels[field].setCurrentItem(Math.max(0, Math.min(index, adapter.getItemsCount() - 1)));
    }

    private int value(int field) {
        WheelView wheel = wheels[field];
        // The item at the selected row, read as an Integer.
        return (Integer) wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    private int shownValue(int field) {
        // A hidden wheel counts as 0.
        return wheels[field].getVisibility() == View.VISIBLE ? value(field) : 0;
    }

    /**
     * Fits the month and day wheels to the selected year and month, keeping their values where
     * they are still allowed.
     */
    private void updateRanges() {
        int year = value(YEAR);
        // The month adapter is null only on the first call from the constructor, which then starts
        // from month 1.
        int month = wheels[MONTH].getAdapter() == null ? 1 : value(MONTH);
        // With a start of 15 March 2020, year 2020 allows months 3 to 12.
        int minMonth = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        month = Math.max(minMonth, Math.min(month, maxMonth));
        wheels[MONTH].setAdapter(new NumericWheelAdapter(minMonth, maxMonth));
        select(MONTH, month);

        int day = wheels[DAY].getAdapter() == null ? 1 : value(DAY);
        Calendar monthStart = Calendar.getInstance();
        monthStart.clear();
        monthStart.set(year, month - 1, 1);
        // A cleared calendar at the first of the month gives its length: February 2024 has 29
        // days.
        int daysInMonth = monthStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        int minDay = startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = endMonth ? Math.min(daysInMonth, end.get(Calendar.DAY_OF_MONTH)) : daysInMonth;
        // Keeps the day where still allowed: day 31 in a move to April becomes 30.
        day = Math.max(minDay, Math.min(day, maxDay));
        wheels[DAY].setAdapter(new NumericWheelAdapter(minDay, maxDay));
        select(DAY, day);
    }

    private void notifyChange() {
        if (builder.timeSelectChangeListener != null) {
            builder.timeSelectChangeListener.onTimeSelectChanged(getSelectedDate());
        }
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        // Clearing first leaves milliseconds at 0 in the result.
        calendar.clear();
        // Hidden time wheels count as 0.
        calendar.set(value(YEAR), value(MONTH) - 1, value(DAY), shownValue(HOUR), shownValue(MINUTE), shownValue(SECOND));
        return calendar.getTime();
    }

    /**
     * Adds the wheels to the decor view, sliding them in.
     */
    public void show() {
        // A second show while the row is attached does nothing.
        if (rootView.getParent() != null) {
            return;
        }
        decorView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int animation = PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true);
        // -1 means no animation resource, so the row appears without sliding.
        if (animation != -1) {
            Animation in = AnimationUtils.loadAnimation(builder.context, animation);
            rootView.startAnimation(in);
        }
    }

    /**
     * Removes the wheels at once, without animation.
     */
    public void dismissImmediately() {
        rootView.clearAnimation();
        // Removes the row only while it is attached, so dismissing twice is harmless.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
