/*
 * One tab of a bottom menu: a vertical, centered LinearLayout that builds an icon view and a label
 * view in code. It swaps the icon and text color whenever its selected state changes. Each tab
 * also carries the class name of its fragment, which BottomMenuView reads through getFragment to
 * create and show that fragment. The two setters store new resources and repaint at once for the
 * current selected state, so they work before or after selection.
 */
package com.bravivan.yicloudstore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;

public class BottomMenuItemView extends LinearLayout {

    private String label;
    private int image;
    private int imageSelected;
    /**
     * Text color used while selected, read from the menuTextColor attribute.
     */
    private int selectedTextColor;
    /**
     * Text color used while not selected, read from the menuTextSelectColor attribute.
     */
    private int normalTextColor;
    /**
     * Fully qualified Fragment class name. It is null when the menuFragment attribute is missing,
     * and BottomMenuView then falls back to a plain Fragment because Class.forName throws on null.
     */
    private String fragment;
    private ImageView imageView;
    private TextView textView;

    public BottomMenuItemView(Context context) {
        super(context);
        init(null);
    }

    public BottomMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Styled attributes give the two icons, the label, the fragment class name and the two text
     * colors. Built without attributes, the tab uses the shop icons, an empty label and a plain
     * Fragment.
     */
    private void init(AttributeSet attrs) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (attrs != null) {
            TypedArray typedArray = getContext()
                    .obtainStyledAttributes(attrs, R.styleable.BottomMenuItemView);
            // A missing icon attribute yields 0, and setImageResource(0) leaves the image view
            // empty.
            image = typedArray.getResourceId(R.styleable.BottomMenuItemView_menuIcon, 0);
            imageSelected = typedArray.getResourceId(R.styleable.BottomMenuItemView_menuIconSelected, 0);
            label = typedArray.getString(R.styleable.BottomMenuItemView_menuText);
            selectedTextColor = typedArray.getColor(R.styleable.BottomMenuItemView_menuTextColor,
                    ContextCompat.getColor(getContext(), R.color.common_main));
            normalTextColor = typedArray.getColor(R.styleable.BottomMenuItemView_menuTextSelectColor,
                    ContextCompat.getColor(getContext(), R.color.ui_text_second));
            fragment = typedArray.getString(R.styleable.BottomMenuItemView_menuFragment);
            typedArray.recycle();
        } else {
            image = R.mipmap.icon_shop;
            imageSelected = R.mipmap.icon_shop_true;
            selectedTextColor = ContextCompat.getColor(getContext(), R.color.common_main);
            normalTextColor = Color.parseColor("#292929");
            label = "";
            fragment = Fragment.class.getName();
        }

        imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ScreenUtil.dip2px(24), ScreenUtil.dip2px(24));
        imageView.setLayoutParams(layoutParams);
        // FIT_CENTER scales the icon to fit inside the fixed square without cropping.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(image);
        addView(imageView);

        textView = new TextView(getContext());
        LinearLayout.LayoutParams textParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParam);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setText(label);
        // The label starts in this fixed gray whatever colors were configured. The selected and
        // normal colors only take effect once setSelected runs, for example when BottomMenuView
        // makes its first tab selection.
        textView.setTextColor(Color.parseColor("#999999"));
        addView(textView);
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so the view's selected state is updated before the icon and color are
        // swapped to match it.
        super.setSelected(selected);
        imageView.setImageResource(selected ? imageSelected : image);
        textView.setTextColor(selected ? selectedTextColor : normalTextColor);
    }

    public void setImageResource(int image, int imageSelected) {
        this.image = image;
        this.imageSelected = imageSelected;
        // Reads isSelected so a tab that is currently selected shows the new selected icon
        // immediately.
        imageView.setImageResource(isSelected() ? imageSelected : image);
    }

    public void setTextResource(int selectedTextColor, int normalTextColor) {
        this.selectedTextColor = selectedTextColor;
        this.normalTextColor = normalTextColor;
        textView.setTextColor(isSelected() ? selectedTextColor : normalTextColor);
    }

    public String getLabel() {
        return label;
    }

    public String getFragment() {
        return fragment;
    }
}
