/*
 * Maps a gravity position to the slide animation resource used when a picker enters or leaves.
 */
package com.bravivan.yicloudstore.pickerview.utils;

import android.view.Gravity;

import com.bravivan.yicloudstore.R;

/**
 * PickerView动画工具类
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    public static int getAnimationResource(int position, boolean isInAnimation) {
        int resource = INVALID;
        // Only Gravity.BOTTOM is mapped; any other position returns INVALID (-1).
        switch (position) {
            case Gravity.BOTTOM:
                resource = isInAnimation ? R.anim.pickerview_slide_in_bottom
                        : R.anim.pickerview_slide_out_bottom;
                break;
        }
        return resource;
    }
}
