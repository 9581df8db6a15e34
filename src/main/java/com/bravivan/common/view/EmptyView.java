/*
 * Builds a vertical placeholder view in code from a top spacer, an icon, a title, a subtitle and a
 * bottom spacer, added in that order so they stack top to bottom. Both constructors run init,
 * which reads optional XML attributes and creates the children. It then passes the initial image
 * and texts through the public setters, so the same show-or-hide rules apply at build time and
 * later. The setters rely on the child views that init creates, which exist once construction
 * finishes.
 */
package com.bravivan.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.R;
import com.bravivan.common.util.ScreenUtil;

public class EmptyView extends LinearLayout {
    private ImageView imageView;
    private TextView primaryTextView;
    private TextView secondTextView;

    public EmptyView(Context context) {
        super(context);
        init(null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // These defaults apply when there are no attributes or an attribute is absent. A text size
        // of 0 keeps the TextView's own size unless the XML sets one.
        @DrawableRes int imageRes = 0;
        // Width and height of 0 lay the icon out at 0×0 px unless the XML gives sizes, so an image
        // set without them takes no space.
        int imageWidth = 0,
                imageHeight = 0;
        String primaryText = "";
        int primaryTextSize = 0;
        @ColorInt int primaryTextColor = Color.DKGRAY;
        String secondText = "";
        int secondTextSize = 0;
        @ColorInt int secondTextColor = Color.LTGRAY;

        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyView);
            imageRes = typedArray.getResourceId(R.styleable.EmptyView_imageRes, imageRes);
            imageWidth = typedArray.getDimensionPixelSize(R.styleable.EmptyView_imageWidth, imageWidth);
            imageHeight = typedArray.getDimensionPixelSize(R.styleable.EmptyView_imageHeight, imageHeight);

            // getString returns null when the attribute is absent; the setters treat null like an
            // empty string and hide the view.
            primaryText = typedArray.getString(R.styleable.EmptyView_primaryText);
            primaryTextSize = typedArray.getDimensionPixelSize(R.styleable.EmptyView_primaryTextSize, primaryTextSize);
            primaryTextColor = typedArray.getColor(R.styleable.EmptyView_primaryTextColor, primaryTextColor);

            secondText = typedArray.getString(R.styleable.EmptyView_secondText);
            secondTextSize = typedArray.getDimensionPixelSize(R.styleable.EmptyView_secondTextSize, secondTextSize);
            secondTextColor = typedArray.getColor(R.styleable.EmptyView_secondTextColor, secondTextColor);
            typedArray.recycle();
        }

        //----------顶部间隔
        View spaceTop = new View(getContext());
        // Zero size with weight 1 here and 2 below splits the leftover height 1:2 between the
        // spacers: 300 px spare puts 100 above the content and 200 below it.
        LayoutParams spaceTopLp = new LayoutParams(0, 0);
        spaceTopLp.weight = 1;
        spaceTop.setLayoutParams(spaceTopLp);
        addView(spaceTop);

        //----------图标
        imageView = new ImageView(getContext());
        LayoutParams imageLp = new LayoutParams(imageWidth, imageHeight);
        imageView.setLayoutParams(imageLp);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);

        //----------标题
        primaryTextView = new TextView(getContext());
        primaryTextView.setGravity(Gravity.CENTER);
        // Sizes come from getDimensionPixelSize, so they are applied as raw pixels; 0 means unset
        // and leaves the TextView's default size.
        if (0 != primaryTextSize)
            primaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize);
        primaryTextView.setTextColor(primaryTextColor);
        addView(primaryTextView);

        //----------副标题
        LayoutParams secondTextLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Depends on ScreenUtil.init having run earlier; otherwise the gap is 0 px.
        secondTextLp.setMargins(0, ScreenUtil.dip2px(12), 0, 0);
        secondTextView = new TextView(getContext());
        secondTextView.setGravity(Gravity.CENTER);
        secondTextView.setLayoutParams(secondTextLp);
        if (0 != secondTextSize)
            secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondTextSize);
        secondTextView.setTextColor(secondTextColor);
        addView(secondTextView);

        //----------底部间隔
        View spaceBottom = new View(getContext());
        LayoutParams spaceBottomLp = new LayoutParams(0, 0);
        spaceBottomLp.weight = 2;
        spaceBottom.setLayoutParams(spaceBottomLp);
        addView(spaceBottom);

        //----------属性设置
        setImage(imageRes);
        setPrimaryText(primaryText);
        setSecondText(secondText);
    }

    public void setImage(@DrawableRes int image) {
        // Resource id 0 is ignored rather than clearing the icon, so a previously set image stays.
        if (0 != image)
            imageView.setImageResource(image);
    }

    public void setPrimaryText(String primaryText) {
        // Empty or null text makes the title GONE, so it takes no layout space and the spacers
        // recenter the rest.
        if (TextUtils.isEmpty(primaryText)) {
            primaryTextView.setVisibility(GONE);
        } else {
            primaryTextView.setVisibility(VISIBLE);
            primaryTextView.setText(primaryText);
        }
    }

    public void setSecondText(String secondText) {
        // Same rule as the title; while hidden, its 12 dp top margin takes no space either.
        if (TextUtils.isEmpty(secondText)) {
            secondTextView.setVisibility(GONE);
        } else {
            secondTextView.setVisibility(VISIBLE);
            secondTextView.setText(secondText);
        }
    }
}
