/*
 * Shows sales totals for day, week or month periods using three tab buttons, a three-page
 * ViewPager of summary panels and one shared RecyclerView of entries. Clicking a button only moves
 * the pager; the page-change listener then resizes the panels, restyles the buttons, records the
 * tab in actPosition and requests that period's data. The response fills the totals on the current
 * page's panel and replaces the list, whose date labels are formatted according to actPosition.
 * The first request is posted to the pager so that it runs after the panels are laid out.
 */
package com.bravivan.yicloudstore.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.main.model.SalesReport;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.view.ColorDivider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 销售额
 */
public class SalesReportFragment extends BaseNotifyFragment implements View.OnClickListener {

    private TextView dayBtn;
    private TextView weekBtn;
    private TextView monthBtn;
    private ViewPager mViewPager;
    private MViewPagerAdapter mViewPagerAdapter;
    private RecyclerView salesRecyclerView;
    /**
     * Ordered day, week, month, so a button's index matches both its page index and the type sent
     * to the server minus one.
     */
    private List<TextView> btns;
    private SalesReportAdapter recViewAdapter;

    /**
     * Selected tab index (0 day, 1 week, 2 month), shared by the request, the response check and
     * list-row formatting.
     */
    private int actPosition = 0;

    /**
     * Panel titles indexed by page position.
     */
    String[] tabNames = new String[]{"日", "周", "月"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sales_report);
        findViews();
    }

    @Override
    protected void findViews() {
        dayBtn = findView(R.id.day_btn);
        weekBtn = findView(R.id.week_btn);
        monthBtn = findView(R.id.month_btn);
        mViewPager = findView(R.id.view_pager);
        salesRecyclerView = findView(R.id.sales_recycler_view);

        initViews();
    }

    @Override
    protected void initViews() {
        btns = new ArrayList<>();
        recViewAdapter = new SalesReportAdapter(getContext());
        salesRecyclerView.addItemDecoration(new ColorDivider(Color.parseColor("#f1f1f1"), getResources().getDimensionPixelSize(R.dimen.y1)));
        salesRecyclerView.setAdapter(recViewAdapter);
        // The limit covers all three pages, so every panel stays attached; the code treats a pager
        // child's index as its page position.
        mViewPager.setOffscreenPageLimit(3);
        salesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        salesRecyclerView.setNestedScrollingEnabled(false);
        salesRecyclerView.setHasFixedSize(true);
        registerViews();
    }

    @Override
    protected void registerViews() {
        btns.add(dayBtn);
        btns.add(weekBtn);
        btns.add(monthBtn);

        dayBtn.setOnClickListener(this);
        weekBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        // The page count equals the number of buttons, three.
        mViewPagerAdapter = new MViewPagerAdapter(btns.size());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every panel is shrunk to y142 and the selected one is enlarged to y156, matching
                // the taller first page set in instantiateItem.
                reSetViewPager(mViewPager);
                setViewHeight(mViewPager.getChildAt(position).findViewById(R.id.container_view), getResources().getDimensionPixelSize(R.dimen.y156));
                switchView(btns.get(position), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Posting defers the first load until the pager has created its panels, which the response
        // handler looks up with getChildAt.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                getSalesData();
            }
        });
    }

    /**
     * Applies the normal height to every attached panel.
     */
    protected void reSetViewPager(ViewPager viewPager) {
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewPager.getChildAt(i).findViewById(R.id.container_view);
            setViewHeight(view, getResources().getDimensionPixelSize(R.dimen.y142));
        }
    }

    /**
     * Reuses the view's existing layout params, so the view must already have them, as inflated
     * layout children do.
     */
    private void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * All buttons are reset to grey text with no background before the chosen one is highlighted.
     * actPosition is set before refreshData so the request goes out for the new tab.
     */
    private void switchView(TextView textView, int position) {
        for (TextView view : btns) {
            view.setTextColor(getResources().getColor(R.color.color_888888));
            view.setBackgroundColor(0);
        }
        textView.setBackgroundResource(R.drawable.corner_btn_bg);
        textView.setTextColor(getResources().getColor(R.color.white));
        actPosition = position;
        refreshData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.day_btn:
                mViewPager.setCurrentItem(0, true);
                break;
            case R.id.week_btn:
                mViewPager.setCurrentItem(1, true);
                break;
            case R.id.month_btn:
                mViewPager.setCurrentItem(2, true);
                break;
        }
    }

    void refreshData() {
        getSalesData();
    }

    /**
     * The tab index is captured so a late response can be compared against the tab shown when it
     * arrives. Type is the index plus one: day 1, week 2, month 3. onStart and onFail do nothing,
     * so failures do not surface on screen.
     */
    private void getSalesData() {
        final int position = actPosition;
        request(RequestBuilder.get()
                        .url("https://cloud.example/report/findSalesAmount")
                        .addParameter("userId", AppUser.getUser().getId())
                        .addParameter("type", "" + (position + 1))
                        .addParameter("pageSize", "100")
                , new RequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable e) {
                    }

                    @Override
                    public void onSuccess(Response result) {
                        if (position != actPosition) {
                            // An answer for a tab left since is dropped; the tab shown asked again.
                            return;
                        }
                        if (result.isSuccess()) {
                            SalesReport salesReport = result.convertDataToObject(SalesReport.class);
                            // Looks up the current tab's panel by child index to fill in its
                            // totals.
                            TextView totalNumView = mViewPager.getChildAt(actPosition).findViewById(R.id.total_num_view);
                            TextView totalMoneyView = mViewPager.getChildAt(actPosition).findViewById(R.id.total_money_view);
                            totalNumView.setText("" + salesReport.getNowData().getNum());
                            totalMoneyView.setText(Utils.getMoneyString(salesReport.getNowData().getAmount()));

                            // setData appends rather than replaces, so the clear is what keeps
                            // entries from earlier tabs out of the list.
                            recViewAdapter.clearData();
                            recViewAdapter.setData(salesReport.getListData());
                            recViewAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Pager adapter that recycles removed panel views in a queue instead of inflating each time.
     */
    class MViewPagerAdapter extends PagerAdapter {
        private int mCount;
        private LinkedList<View> recycledViews;

        MViewPagerAdapter(int count) {
            recycledViews = new LinkedList<>();
            this.mCount = count;
        }

        public int getCount() {
            return this.mCount;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // A recycled view keeps whatever height and totals it last had; only the title is
            // always rewritten, and the height only when this is page zero.
            if (null != recycledViews && recycledViews.size() > 0) {
                view = recycledViews.getFirst();
                recycledViews.removeFirst();
            } else {
                view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_sales_panel, container, false);
            }
            if(position == 0) {
                setViewHeight(view.findViewById(R.id.container_view), getResources().getDimensionPixelSize(R.dimen.y156));
            }

            TextView titleView = view.findViewById(R.id.tab_title_view);
            titleView.setText(tabNames[position]);

            container.addView(view);
            return view;
        }

        /**
         * The removed view is queued for reuse by the next instantiateItem.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (null != object) {
                recycledViews.addLast((View) object);
            }
        }

        /**
         * Pages are the views themselves, so identity comparison matches a page to its key.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * List adapter for the period rows; its label format follows the fragment's current
     * actPosition rather than anything stored in the row.
     */
    class SalesReportAdapter extends EasyAdapter {
        private List<SalesReport.ListDataBean> mList = new ArrayList<>();

        SalesReportAdapter(Context mContext) {
            super(mContext);
        }

        public void setData(List<SalesReport.ListDataBean> mList) {
            // Appends to the existing rows; callers clear first to replace them.
            this.mList.addAll(mList);
        }

        public void clearData() {
            mList.clear();
        }

        @Override
        public int getItemLayout(int viewType) {
            return R.layout.item_sales_report;
        }

        @Override
        public void onBindViewHolder(EasyViewHolder holder, int position) {
            SalesReport.ListDataBean dataBean = mList.get(position);
            String timeStr = "";
            // Start and end dates are in seconds and are multiplied by 1000L into milliseconds,
            // with the long literal keeping the product from overflowing int. Day rows show the
            // date, week rows show a start–end range in MM.dd form, and month rows show yyyy-MM.
            switch (actPosition) {
                case 0:
                    timeStr = DateUtils.getDateString(dataBean.getStartDate() * 1000L);
                    break;
                case 1:
                    timeStr = DateUtils.getStringByFormat(dataBean.getStartDate() * 1000L, "MM.dd")
                            + "—" + DateUtils.getStringByFormat(dataBean.getEndDate() * 1000L, "MM.dd");
                    break;
                case 2:
                    timeStr = DateUtils.getStringByFormat(dataBean.getStartDate() * 1000L, "yyyy-MM");
                    break;
            }
            holder.getTextView(R.id.time_view).setText(timeStr);
            holder.getTextView(R.id.num_view).setText("" + dataBean.getNum());
            holder.getTextView(R.id.money_view).setText(Utils.getMoneyString((dataBean.getAmount())));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
