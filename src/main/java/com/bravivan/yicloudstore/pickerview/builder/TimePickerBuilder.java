/*
 * Gathers the look and range settings of a date and time picker in public fields through setters
 * that each return the builder, so calls can be chained. build passes the builder itself to a new
 * TimePickerView. That view reads most fields once while it is being built, but looks up the
 * change listener each time a wheel settles, so only a later listener change takes effect on an
 * already built picker.
 */
package com.bravivan.yicloudstore.pickerview.builder;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.bravivan.yicloudstore.pickerview.listener.OnTimeSelectChangeListener;
import com.bravivan.yicloudstore.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Collects the settings of a TimePickerView.
 */
public class TimePickerBuilder {

    /**
     * Unless setDecorView is called, TimePickerView casts this context to an Activity to find the
     * content view to draw in.
     */
    public final Context context;
    public ViewGroup decorView;
    /** Which wheels are shown: year, month, day, hour, minute, second. */
    public boolean[] type = new boolean[]{true, true, true, false, false, false};
    /**
     * Index i labels wheel i; an empty string draws no label, since WheelView draws a label only
     * when it is non-empty.
     */
    public String[] labels = new String[]{"", "", "", "", "", ""};
    public boolean cyclic = false;
    public int textSizeContent = 18;
    public int textColorCenter = Color.parseColor("#2A2A2A");
    public float lineSpacingMultiplier = 1.6f;
    public int dividerColor = Color.parseColor("#D5D5D5");
    /**
     * When null, TimePickerView uses 1 January 1900 for the start, 31 December 2100 for the end,
     * and the current time for the date.
     */
    public Calendar startDate;
    public Calendar endDate;
    public Calendar date;
    public OnTimeSelectChangeListener timeSelectChangeListener;

    public TimePickerBuilder(Context context) {
        this.context = context;
    }

    /**
     * The view the picker is shown in.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    public TimePickerBuilder setType(boolean[] type) {
        // Index i shows wheel i; TimePickerView hides any wheel whose entry is false or lies past
        // the array's end, and hidden hour, minute and second wheels count as 0 in the reported
        // date.
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        this.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    /**
     * @param textSize in sp
     */
    public TimePickerBuilder setContentTextSize(int textSize) {
        this.textSizeContent = textSize;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        this.textColorCenter = color;
        return this;
    }

    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        this.dividerColor = color;
        return this;
    }

    /**
     * The first and last day that can be chosen.
     */
    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        // TimePickerView clears the time of day from both ends, so a date later on the end day is
        // clamped to that day's midnight.
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * The date selected at first.
     */
    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    /**
     * Only the in-view form (false) is offered: the picker is always drawn in the decor view.
     */
    public TimePickerBuilder isDialog(boolean isDialog) {
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        this.timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerView build() {
        // Each call creates a separate picker with its own wheels.
        return new TimePickerView(this);
    }
}
