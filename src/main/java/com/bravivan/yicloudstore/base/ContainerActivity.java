/*
 * Hosts a single fragment, named by class in the launching intent, under a navigation bar with a
 * title, a back button and a row of right-side buttons. onCreate inflates the layout, keeps the
 * bar views and sets the title. It sets a back click that finishes, then adds the fragment only on
 * first creation, tagged by its class name. The hosted fragment then uses the public methods to
 * hide the bar, replace the back action, add or clear right buttons, or see key presses before the
 * activity does.
 */
package com.bravivan.yicloudstore.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;

/**
 * Hosts one fragment screen under a title bar. Extras: "fragmentName" (the fragment's class
 * name), "fragmentTitle" and "fragmentArgs" (a Bundle given to the fragment as its arguments).
 */
public class ContainerActivity extends BaseActivity {

    /**
     * Found once in onCreate; the public methods use them without a null check, so calling any of
     * them before onCreate throws.
     */
    private View navigationBar;
    private View backButton;
    private TextView titleText;
    private LinearLayout rightButtons;
    /**
     * Optional; while null, onKeyDown goes straight to the default handling.
     */
    private OnKeyDownListener onKeyDownListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        navigationBar = findViewById(R.id.container_navigation_bar);
        backButton = findViewById(R.id.container_navigation_bar_back);
        titleText = findViewById(R.id.container_navigation_bar_title_text);
        rightButtons = findViewById(R.id.container_navigation_bar_right);

        Intent intent = getIntent();
        titleText.setText(intent.getStringExtra("fragmentTitle"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String fragmentName = intent.getStringExtra("fragmentName");
            Bundle args = intent.getBundleExtra("fragmentArgs");
            // instantiate loads the named class reflectively; when there is no fragmentArgs extra,
            // the fragment is left without arguments.
            Fragment fragment = Fragment.instantiate(this, fragmentName, args);
            // The tag is the class name, so findFragmentByTag(fragmentName) finds the fragment
            // later.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_fragment, fragment, fragmentName)
                    .commit();
        }
    }

    public void hideNavigationBar() {
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * Replaces the back button's default action (finish).
     */
    public void onBackButtonClick(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        this.onKeyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is asked first: returning true consumes the key (back included), so the
        // activity never handles it; false passes it on.
        if (onKeyDownListener != null && onKeyDownListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void addTextButton(String text, View.OnClickListener listener) {
        addTextButton(text, 0xFF333333, listener);
    }

    /**
     * Each call appends one more button after those already added; the size is in sp, so it
     * follows the user's font scale.
     */
    public void addTextButton(String text, int color, View.OnClickListener listener) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setGravity(Gravity.CENTER);
        int padding = dp(12);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(listener);
        rightButtons.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * The tag is both the view tag, so the button can be found with findViewWithTag, and the
     * accessibility description.
     */
    public void addImageButton(@DrawableRes int imageRes, String tag, View.OnClickListener listener) {
        ImageView button = new ImageView(this);
        button.setImageResource(imageRes);
        button.setTag(tag);
        button.setContentDescription(tag);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = dp(12);
        button.setPadding(padding, 0, padding, 0);
        button.setOnClickListener(listener);
        // A fixed 48 dp width with 12 dp padding on each side leaves 24 dp, into which
        // CENTER_INSIDE shrinks the image without cropping.
        rightButtons.addView(button, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void clearTitleButton() {
        rightButtons.removeAllViews();
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 2.625, dp(12) = (int)(31.5 + 0.5) =
     * 32.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
