package com.bravivan.yicloudstore.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravivan.common.util.ScreenUtil;

/**
 * A dialog without title whose content is inflated by setContentView (called in the subclass's
 * onCreate). Subclasses place the window with getGravity and size it with getLayoutParams; the
 * window background is transparent, so the layout draws its own.
 */
public class BaseDialogFragment extends DialogFragment {

    protected View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    public void setContentView(@LayoutRes int layoutId) {
        contentView = LayoutInflater.from(getActivity()).inflate(layoutId, null, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView != null && contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ViewGroup.LayoutParams params = getLayoutParams();
            window.setLayout(params.width, params.height);
            window.setGravity(getGravity());
        }
    }

    public int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * The window size; by default 80% of the screen width and as high as the content.
     */
    public ViewGroup.LayoutParams getLayoutParams() {
        int width = ScreenUtil.getScreenWidth() * 4 / 5;
        return new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    public View findViewById(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    protected void findViews() {
    }

    protected void initViews() {
    }

    protected void registerViews() {
    }
}
