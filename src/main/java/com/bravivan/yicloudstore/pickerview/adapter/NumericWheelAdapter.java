/*
 * Feeds a wheel consecutive integers from minValue to maxValue inclusive, mapping each position to
 * minValue plus that position and back.
 */
package com.bravivan.yicloudstore.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    /** 最小值*/
    private int minValue;
    /**最大值*/
    private int maxValue;

    /**
     * Default constructor
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return minValue + index;
        }
        return 0;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count: minValue 1 and maxValue 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public int indexOf(Object o) {
        try {
            // Inverse of getItem; a non-Integer or null argument yields -1.
            return (int) o - minValue;
        } catch (Exception e) {
            return -1;
        }
    }
}
