/*
 * Drives the purchase center: one tab page per commodity type passed as JSON in the "type"
 * argument, each a SalesListFragment keyed by its bcId, plus a filter panel, a search entry and a
 * cart badge. onCreate parses the types, inflates the layout, then initViews builds the
 * FilterController and registerViews attaches the pager adapter and the tabs. The class and brand
 * filter ids are shared by all pages; the FilterController callback and page changes both push
 * them into a SalesListFragment through setTwoType. The cart count is fetched again on every
 * onResume.
 */
package com.bravivan.yicloudstore.sales;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.common.tablayout.SlidingTabLayout;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.inter.HolderGetter;
import com.bravivan.yicloudstore.cart.CartFragment;
import com.bravivan.yicloudstore.cart.model.CartCommodity;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.controller.FilterController;
import com.bravivan.yicloudstore.sales.model.CommodityType;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购中心主界面
 */
public class SaleMainFragment extends BaseNotifyFragment implements View.OnClickListener{

    private SlidingTabLayout saleTab;
    private ViewPager salePager;
    private TextView cartCount;
    private LinearLayout filterBtn;

    /**
     * oneType and mFragments are filled together in init, so index i of one matches index i of the
     * other; the adapter's titles and pages depend on that pairing.
     */
    private List<CommodityType> oneType = new ArrayList<>();
    private ArrayList<SalesListFragment> mFragments = new ArrayList<>();
    /**
     * Updated by onPageSelected; tells the filter button which type's bcId to pass.
     */
    private int currentPosition = 0;
    private void init() {
        if (getArguments() != null) {
            // Without arguments both lists stay empty and the pager has no pages.
            oneType.addAll(JsonUtil.convertList(getArguments().getString("type"), CommodityType.class));
            for (CommodityType commodityType : oneType) {
                mFragments.add(SalesListFragment.getInstance(commodityType.getBcId()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_sale_main);
        initViews();
        registerViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        getCartCount();
    }

    @Override
    protected void initViews() {
        super.initViews();
        saleTab = findView(R.id.sal_tab);
        salePager = findView(R.id.sale_pager);
        cartCount = findView(R.id.goods_detail_cart_count);
        filterBtn = findView(R.id.filter_btn);
        // The holder getter hands the controller this fragment; the Filter callback stores the
        // chosen class id and reapplies it, together with the current brand id, to the page at the
        // given position.
        filterController = new FilterController(findView(R.id.filter_panel), new HolderGetter<SaleMainFragment>() {
            @Override
            public SaleMainFragment getHolder() {
                return SaleMainFragment.this;
            }
        });
        filterController.setFilter(new FilterController.Filter() {
            @Override
            public void filter(int position, String classId) {
                filterClassId = classId;
                mFragments.get(position).setTwoType(filterClassId, filterBrandId);
            }
        });
        // The offscreen limit equals the page count, so every SalesListFragment stays alive while
        // switching tabs.
        salePager.setOffscreenPageLimit(mFragments.size());

        ((TextView) findView(R.id.container_navigation_bar_title_text)).setText("采购中心");
    }

    @Override
    protected void registerViews() {
        super.registerViews();

        filterBtn.setOnClickListener(this);
        findView(R.id.container_navigation_bar_back).setOnClickListener(this);
        findView(R.id.sales_search).setOnClickListener(this);
        findView(R.id.sales_cart).setOnClickListener(this);

        // The child fragment manager is used because the pages are nested inside this fragment.
        PagerAdapter mAdapter = new PagerAdapter(getChildFragmentManager());
        salePager.setAdapter(mAdapter);
        saleTab.setViewPager(salePager);

        salePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages clears both filters and pushes the empty values to the newly
                // shown page, so filters do not carry over from one type to another.
                currentPosition = position;

                filterClassId = "";
                filterBrandId = "";

                SalesListFragment fragment = mFragments.get(position);
                fragment.setTwoType(filterClassId, filterBrandId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.filter_btn:
                // Opens the panel for the current tab with its position, its type's bcId and the
                // current class id.
                filterController.setFilter(currentPosition, oneType.get(currentPosition).getBcId(), filterClassId);
                break;
            case R.id.container_navigation_bar_back:
                ContainerActivity containerActivity = getContainerActivity();
                if (containerActivity != null) {
                    containerActivity.finish();
                    containerActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                break;
            case R.id.sales_search:
                JumpUtil.jump(getContext(), SalesSearchFragment.class.getName(), "");
                break;
            case R.id.sales_cart:
                // A logged-out user gets the visitor login instead of the cart.
                if (!AppUser.isLogin()) {
                    LoginFragment.loginVisitor(getActivity());
                } else {
                    JumpUtil.jump(getActivity(), CartFragment.class.getName(), "购物车");
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.hideNavigationBar();
        }
    }



    /**
     * getItem returns the prebuilt instances from mFragments rather than creating new ones, and
     * each title is the name of the CommodityType at the same index.
     */
    private class PagerAdapter extends FragmentPagerAdapter{

        private PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return mFragments.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return oneType.get(position).getName();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }





    /**
     * The current page's filters; a page change sets them back to empty strings.
     */
    String filterClassId = "";
    String filterBrandId = "";
    /**
     * Created in initViews; the filter button's onClick needs it to be set already.
     */
    private FilterController filterController;

    /**
     * 获取购物车商品数量
     */
    private void getCartCount() {
        // Does nothing when logged out, so the badge keeps its previous state. The badge shows the
        // number of entries in the returned cart list, e.g. three entries show "3", and an empty
        // list hides it; failed or unsuccessful responses leave it unchanged.
        if (AppUser.isLogin()) {
            request(RequestBuilder.get()
                    .url("https://store.example/shopcart/list"), new RequestListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFail(Throwable e) {

                }

                @Override
                public void onSuccess(Response result) {
                    hideLoading();
                    if (result.isSuccess()) {
                        List<CartCommodity> cartList = result.convertDataToList(CartCommodity.class);
                        if (cartList.size() > 0) {
                            cartCount.setVisibility(View.VISIBLE);
                            String countStr = cartList.size() + "";
                            cartCount.setText(countStr);
                        } else {
                            cartCount.setVisibility(View.GONE);
                            cartCount.setText("");
                        }
                    }
                }
            });
        }
    }
}
