/*
 * A compound navigation item: it inflates view_navigation into this LinearLayout and sets up its
 * image and label from XML attributes. The one- and two-argument constructors both delegate to the
 * three-argument one. It reads image resource, image size, label text, text size and color from
 * the NavigationView styleable, with fallbacks for each, then applies them to the child views.
 */
package com.bravivan.yicloudstore.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;

public class NavigationView extends LinearLayout {
    private ImageView mNavigationImage;
    private TextView mNavigationText;

    /**
     * These defaults are resolved only in the constructor; changing them afterwards is not applied
     * to the image or text.
     */
    private int defaultResourceId;
    private int defaultResourceSize;
    private float defaultTextSize;
    private int defaultTextColor;
    private String defaultText;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_navigation, this, true);
        mNavigationImage = view.findViewById(R.id.navigation_image);
        mNavigationText = view.findViewById(R.id.navigation_text);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NavigationView, defStyleAttr, 0);
        if (ta != null) {
            // 获取所有自定义属性的设置
            defaultResourceId = ta.getResourceId(R.styleable.NavigationView_image_resource, R.mipmap.icon_main_scan);
            // The fallback size is 35 dp converted to pixels, used for both width and height.
            defaultResourceSize = ta.getDimensionPixelSize(R.styleable.NavigationView_image_size, ScreenUtil.dip2px(35));
            defaultText = ta.getString(R.styleable.NavigationView_navigation_text);
            // The fallback is 14 sp converted with the display metrics, so it follows the user's
            // font scale.
            defaultTextSize = ta.getDimension(R.styleable.NavigationView_navigation_text_size,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
            defaultTextColor = ta.getColor(R.styleable.NavigationView_navigation_text_color, Color.parseColor("#333333"));
            // 释放
            ta.recycle();
        } else {
            // In this branch defaultText stays null, so the label is empty, and the text size is
            // 14 converted by dip2px rather than as sp.
            defaultResourceId = R.mipmap.icon_main_scan;
            defaultResourceSize = ScreenUtil.dip2px(35);
            defaultTextSize = ScreenUtil.dip2px(14);
            defaultTextColor = Color.parseColor("#333333");
        }

        // 操作默认属性
        setGravity(Gravity.CENTER);
        mNavigationImage.setImageResource(defaultResourceId);
        // LayoutParams here is LinearLayout's inner class; it gives the image a square of
        // defaultResourceSize pixels and replaces the width and height from the layout file.
        mNavigationImage.setLayoutParams(new LayoutParams(defaultResourceSize, defaultResourceSize));
        mNavigationText.setText(defaultText);
        // defaultTextSize is in pixels, like the attribute's dimension.
        mNavigationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        mNavigationText.setTextColor(defaultTextColor);
    }
}
