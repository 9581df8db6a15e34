/*
 * Hosts the purchase store. A bottom menu swaps fragments into the purchase_fragment container,
 * while the shared title bar changes its text and search-button visibility to suit the selected
 * tab. The static curPosition is set by openShopMain before launch and by every menu selection,
 * and onResume reselects it, so each return to the activity restores the last tab. Leaving through
 * the bar's back button or the back key finishes the activity with a reverse slide animation.
 */
package com.bravivan.yicloudstore.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseActivity;
import com.bravivan.yicloudstore.order.OrderHistoryFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.view.BottomMenuItemView;
import com.bravivan.yicloudstore.view.BottomMenuView;

/**
 * 采购商城Activity
 */
public class PurchaseActivity extends BaseActivity implements BottomMenuView.OnMenuItemSelectListener, View.OnClickListener {
    private TextView title;
    private BottomMenuView tabLayout;
    private ImageView seaBtn;

    /**
     * Static, so the value outlives a single activity instance and is shared by every instance. It
     * is not passed through the Intent.
     */
    private static int curPosition = 0;

    /**
     * The tab is stored before startActivity so that onResume, which runs after onCreate has set
     * up tabLayout, can select it.
     */
    public static void openShopMain(Context context, int position) {
        curPosition = position;
        context.startActivity(new Intent(context, PurchaseActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        tabLayout.selectMenuItem(curPosition);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);//设置打开页面的动画效果

        setContentView(R.layout.activity_purchase);

        findViews();
    }

    @Override
    protected void findViews() {
        title = findViewById(R.id.container_navigation_bar_title_text);
        title.setText("商城");

        FragmentManager fragmentManager = getSupportFragmentManager();
        tabLayout = findViewById(R.id.purchase_tab);
        // The menu view receives the fragment manager and container id and does the fragment
        // switching itself.
        tabLayout.setFragmentManager(fragmentManager, R.id.purchase_fragment);
        seaBtn = findViewById(R.id.search_btn);
        tabLayout.setOnMenuItemSelectListener(this);
        seaBtn.setOnClickListener(this);
        findViewById(R.id.container_navigation_bar_back).setOnClickListener(this);
    }

    /**
     * 切换右侧搜索按钮的显示
     */
    public void toggleSeaBtn(boolean isShow) {
        seaBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onMenuItemSelected(BottomMenuItemView itemView) {
        // Each menu item's tag must hold its index as an Integer, otherwise this cast fails. The
        // index is later compared with 3 to decide which search opens.
        curPosition = (Integer) itemView.getTag();
        String label = itemView.getLabel();

        //导航复用searchbtn
        toggleSeaBtn(true);
        // The search button starts out visible and is hidden only for the category tab and the
        // cart tab. For example, the category label sets the title to "商品分类" and hides the button.
        // Labels other than the first two checked become the title unchanged.
        if ("我的采购".equals(label)) {
            title.setText("我的采购订单");
        } else if ("分类".equals(label)) {
            title.setText("商品分类");
            toggleSeaBtn(false);
        } else {
            title.setText(label);
        }

        if ("购物车".equals(label)) {//购物车页面不显示搜索按钮
            toggleSeaBtn(false);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_navigation_bar_back:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.search_btn:
                // Position 3 is treated as the order tab, where search opens the order history
                // with arguments 1 and an empty string. Every other position opens the goods
                // search page.
                if (curPosition == 3) {//订单搜索
                    OrderHistoryFragment.showThisView(this, 1, "");
                } else {//商品搜索
                    JumpUtil.jump(this, PurchaseSearchFragment.class.getName(), "商品搜索");
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean isBack;
        // The back key is consumed here, and true is returned so the default handling never runs.
        // Every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 判断用户是否按下的是返回键

            finish();

            // Plays the reverse of the slide-in animation that onCreate set when the activity
            // opened.
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);//Activity返回页面的动画

            isBack = true;
        } else {

            isBack = super.onKeyDown(keyCode, event);
        }
        return isBack;
    }
}
