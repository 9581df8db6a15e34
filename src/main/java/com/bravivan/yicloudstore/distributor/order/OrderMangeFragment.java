/*
 * Hosts the distributor's order lists as five tabs over a ViewPager, each tab a
 * CommonOrderFragment created with one status value. It opens on the tab index passed in through
 * openTab. onCreate reads the index, inflates the layout, binds the TabLayout and ViewPager and
 * then builds the pages, in that order.
 */
package com.bravivan.yicloudstore.distributor.order;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.tools.JumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrderMangeFragment extends BaseNotifyFragment {
    private int tabPosition;
    private List<CommonOrderFragment> mFragmentList;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Starts this fragment under the title 下级门店订单 with the index in its arguments; e.g.
     * openTab(ctx, 2) opens on 待发货.
     */
    public static void openTab(Context context, int tabPosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("tabPosition", tabPosition);
        JumpUtil.jump(context, OrderMangeFragment.class.getName(), "下级门店订单", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_distributor_order);
        findViews();
        initViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        // Without the key, tabPosition keeps its default of 0, which is the 全部 tab.
        if (bundle != null && bundle.containsKey("tabPosition"))
            tabPosition = bundle.getInt("tabPosition");
    }

    @Override
    protected void findViews() {
        mTabLayout = findView(R.id.distribution_order_tl);
        mViewPager = findView(R.id.distribution_order_vp);
    }

    @Override
    protected void initViews() {
        mFragmentList = new ArrayList<>();
        final List<String> title = new ArrayList<>();

        // The page list and the title list are filled in step, so index i of one matches index i
        // of the other: -1 全部, 0 待付款, 1 待发货, 2 待收货, 3 已收货.
        mFragmentList.add(CommonOrderFragment.newInstance(-1));
        title.add("全部");
        mFragmentList.add(CommonOrderFragment.newInstance(0));
        title.add("待付款");
        mFragmentList.add(CommonOrderFragment.newInstance(1));
        title.add("待发货");
        mFragmentList.add(CommonOrderFragment.newInstance(2));
        title.add("待收货");
        mFragmentList.add(CommonOrderFragment.newInstance(3));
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

            // Left empty so that pages scrolled out of range are not detached by
            // FragmentPagerAdapter.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

            }

            @Override
            public CharSequence getPageTitle(int position) {
                return title.get(position);
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);
        // getTabAt returns null for an index outside 0–4, and then the tab the pager set up for
        // its current item stays selected.
        TabLayout.Tab tab = mTabLayout.getTabAt(tabPosition);
        if (tab != null) tab.select();
    }
}
