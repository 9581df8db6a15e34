/*
 * Builds a horizontal settings-style row in code: an icon, a label that takes the remaining width,
 * and a trailing pointer image. The icon, label text and pointer come from layout attributes, and
 * built-in images are used when an image attribute is missing. All sizes and padding are given
 * through ScreenUtil.dip2px.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;

public class UserItemView extends LinearLayout {

    public UserItemView(Context context) {
        super(context);
        init(null);
    }

    public UserItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet set) {
        // These defaults apply when no attributes are passed or when the icon or pointer attribute
        // is absent. The text keeps its empty default only when attrs is null.
        int iconResId = R.mipmap.icon_loading;
        String text = "";
        int pointerResId = R.mipmap.img_common_next;

        if (set != null) {
            TypedArray array = getContext().obtainStyledAttributes(set, R.styleable.UserItemView);
            iconResId = array.getResourceId(R.styleable.UserItemView_userIcon, iconResId);
            // Unlike the two resource ids, this has no fallback, so a missing attribute leaves
            // text null.
            text = array.getString(R.styleable.UserItemView_userText);
            pointerResId = array.getResourceId(R.styleable.UserItemView_userPointer, pointerResId);
            array.recycle();
        }

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(ScreenUtil.dip2px(12), 0, ScreenUtil.dip2px(12), 0);
        ImageView iconImageView = new ImageView(getContext());
        iconImageView.setLayoutParams(new LayoutParams(ScreenUtil.dip2px(19), ScreenUtil.dip2px(19)));
        iconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImageView.setImageResource(iconResId);
        addView(iconImageView);
        TextView textView = new TextView(getContext());
        // Zero width with weight 1 lets the label fill whatever space the two fixed-size images
        // leave, which pushes the pointer to the right end.
        LayoutParams textViewLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.leftMargin = textViewLayoutParams.rightMargin = ScreenUtil.dip2px(12);
        textViewLayoutParams.weight = 1f;
        textView.setLayoutParams(textViewLayoutParams);
        // Keeps long labels on one line so the row height does not grow.
        textView.setSingleLine(true);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Color.parseColor("#111111"));
        textView.setText(text);
        addView(textView);
        ImageView pointerImageView = new ImageView(getContext());
        pointerImageView.setLayoutParams(new LayoutParams(ScreenUtil.dip2px(16), ScreenUtil.dip2px(16)));
        pointerImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pointerImageView.setImageResource(pointerResId);
        addView(pointerImageView);
    }
}
