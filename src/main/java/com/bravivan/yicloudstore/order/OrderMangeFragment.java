/*
 * Shows five order lists for different order states in a ViewPager that is kept in step with a
 * CommonTabLayout. Each page is a CommonOrderFragment created with a state code: -3, 0, 1, 2 and
 * 3. Every page reports changes back through orderStateChange, which only records the state
 * string. The next page switch then refreshes the newly shown page if that string is "cancel",
 * "receive" or "delete". The search button opens OrderHistoryFragment and passes an isWholesale
 * flag taken from the hosting activity's type.
 */
package com.bravivan.yicloudstore.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivan.common.tablayout.CommonTabLayout;
import com.bravivan.common.tablayout.listener.CustomTabEntity;
import com.bravivan.common.tablayout.listener.OnTabSelectListener;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.goods.model.TabEntity;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.LogUtil;

import java.util.ArrayList;
import java.util.List;

/*
 订单管理
*/
public class OrderMangeFragment extends BaseNotifyFragment implements CommonOrderFragment.OnOrderStateChangeListener,View.OnClickListener{
    private CommonTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private List<CommonOrderFragment> mFragmentList;
    /**
     * This is a pending-refresh marker. It is set by child pages through orderStateChange and
     * reset to "" once a page switch has used it.
     */
    private String orderState = "";
    /**
     * This is a ViewPager index: 0 is 全部, 1 is 待付款, 2 is 待发货, 3 is 待收货 and 4 is 已收货. It defaults
     * to 0 when the argument is absent.
     */
    private int tabPosition;

    public static void openTab(Context context, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabPosition", position);
        JumpUtil.jump(context, OrderMangeFragment.class.getName(), "门店零售订单", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs before setContentView and findViews, because initViews ends by selecting
        // tabPosition.
        init();
        setContentView(R.layout.fragment_sales_order);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            //是否包含该key
            if (bundle.containsKey("tabPosition")) {
                tabPosition = bundle.getInt("tabPosition");
            }
        }
    }

    @Override
    protected void findViews() {
        TextView tvTitle = findViewById(R.id.container_navigation_bar_title_text);
        tvTitle.setText("门店零售订单");
        findViewById(R.id.container_navigation_bar_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);

        mTabLayout = findView(R.id.rv_sales_order_tab);
        mViewPager = findView(R.id.vp_sales_order);

        FragmentActivity fragmentActivity = getActivity();
        // Inside a ContainerActivity the container's bar is hidden and the layout's own
        // order_navigation_layout is shown in its place. That layout holds the title, back and
        // search controls wired above.
        if (fragmentActivity != null && fragmentActivity instanceof ContainerActivity) {
            hideNavigationBar();
            RelativeLayout orderNavigationLayout = findViewById(R.id.order_navigation_layout);
            orderNavigationLayout.setVisibility(View.VISIBLE);
        }
        initViews();
    }

    @Override
    protected void initViews() {
        mFragmentList = new ArrayList<>();
        final List<String> title = new ArrayList<>();
        // The position in mFragmentList, mTabEntities and title must stay the same for each page,
        // because the adapter and the tab layout both use the shared index.
        CommonOrderFragment allOrderFragment = CommonOrderFragment.newInstance(-3);
        mFragmentList.add(allOrderFragment);
        mTabEntities.add(new TabEntity("全部", 0, 0));
        title.add("全部");

        CommonOrderFragment unpaidOrderFragment = CommonOrderFragment.newInstance(0);
        mFragmentList.add(unpaidOrderFragment);
        mTabEntities.add(new TabEntity("待付款", 0, 0));
        title.add("待付款");

        CommonOrderFragment unshippedOrderFragment = CommonOrderFragment.newInstance(1);
        mFragmentList.add(unshippedOrderFragment);
        mTabEntities.add(new TabEntity("待发货", 0, 0));
        title.add("待发货");

        CommonOrderFragment unreceivedOrderFragment = CommonOrderFragment.newInstance(2);
        mFragmentList.add(unreceivedOrderFragment);
        mTabEntities.add(new TabEntity("待收货", 0, 0));
        title.add("待收货");

        CommonOrderFragment receivedOrderFragment = CommonOrderFragment.newInstance(3);
        mFragmentList.add(receivedOrderFragment);
        mTabEntities.add(new TabEntity("已收货", 0, 0));
        title.add("已收货");

        mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title.get(position);
            }

            // The empty override skips the base class's detaching, so pages that leave the
            // offscreen range keep their fragments and loaded lists.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // 不销毁页面
            }

        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the tab strip in step when the user swipes; onTabSelect below handles
                // the other direction.
                mTabLayout.setCurrentTab(position);
                CommonOrderFragment commonOrderFragment = mFragmentList.get(position);
                if (null == commonOrderFragment) return;
                // Only the newly shown page is refreshed, and only once. After a cancel on 待付款,
                // swiping to 全部 refreshes 全部 and clears the marker, so later switches do not
                // refresh. Any other state string leaves the marker as it was.
                switch (orderState) {
                    case "cancel":
                    case "receive":
                    case "delete":
                        LogUtil.logInfo("hz", "调用接口，刷新订单状态");
                        commonOrderFragment.refresh();
                        orderState = "";
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout.setTabData(mTabEntities);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Every page reports to this fragment, so a change on any tab marks the next page switch
        // for a refresh.
        allOrderFragment.setOnOrderStateChangeListener(this);
        unpaidOrderFragment.setOnOrderStateChangeListener(this);
        unshippedOrderFragment.setOnOrderStateChangeListener(this);
        unreceivedOrderFragment.setOnOrderStateChangeListener(this);
        receivedOrderFragment.setOnOrderStateChangeListener(this);

        // This opens the page the caller asked for; openTab(context, 2) lands on 待发货.
        mViewPager.setCurrentItem(tabPosition);
    }
    // 订单状态改变接口，以设置修改选项卡时是否刷新订单状态
    @Override
    public void orderStateChange(String state) {
        orderState = state;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.container_navigation_bar_back:
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.finish();
                }

                break;

            case R.id.search_btn:
                FragmentActivity fragmentActivity = getActivity();
                // The flag stays 0 when there is no activity or the host is a ContainerActivity,
                // and is 1 for any other host. OrderHistoryFragment then keeps a separate saved
                // history per value.
                int isWholesale = 0;
                if (fragmentActivity != null) {
                    if (fragmentActivity instanceof ContainerActivity) {
                        isWholesale = 0;
                    } else {
                        isWholesale = 1;
                    }
                }
                OrderHistoryFragment.showThisView(getContext(), isWholesale, "");
                break;
        }
    }
}
