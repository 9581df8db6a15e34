/*
 * Shows an area Selector's view in a titleless dialog pinned to the bottom edge, full width and
 * 360 dp tall. The title is removed in the constructor, since that must come before content is
 * set. init then sets the Selector's view and reshapes the window.
 */
package com.bravivan.yicloudstore.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bravivan.yicloudstore.address.library.Selector;

/**
 * A full-width dialog at the bottom of the screen showing an area Selector.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void init(Selector selector) {
        setContentView(selector.getView());
        Window window = getWindow();
        if (window != null) {
            // The transparent background and zero decor padding let the content fill the width
            // edge to edge, without the default dialog frame or inset.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // 360 dp in pixels, e.g. 1080 px at density 3.0.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360,
                    getContext().getResources().getDisplayMetrics());
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.getDecorView().setPadding(0, 0, 0, 0);
        }
    }
}
