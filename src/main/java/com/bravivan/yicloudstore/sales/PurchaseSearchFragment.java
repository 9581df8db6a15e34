/*
 * Runs the purchase search screen: a text box, a horizontal row of hot keywords fetched from the
 * server, and a tag cloud of past searches kept in shared preferences under "keyOfHistory" as one
 * comma-joined string. onCreate builds both adapters in init, inflates the layout, then findViews
 * attaches the adapters, registers listeners, loads history and requests hot keywords. Picking a
 * keyword in any way (typing and pressing search, tapping a hot item or tapping a history tag)
 * opens ShopListActivity with that word and finishes the container activity. A blank box at search
 * time falls back to the hint, which the hot-keyword response fills with a random keyword.
 */
package com.bravivan.yicloudstore.sales;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.request.PageData;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.HotSearch;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 采购搜索界面
 */

public class PurchaseSearchFragment extends BaseNotifyFragment
        implements View.OnClickListener, TextView.OnEditorActionListener,
                   View.OnTouchListener, TagFlowLayout.OnTagClickListener {

    /**
     * init must run before setContentView and findViews, because findViews hands hotSearchAdapter
     * and historySearchAdapter to their views and both are created in init.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_purchase_search);
        findViews();
    }

    private void init() {
        containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.hideNavigationBar();
        }

        // 热门搜索adapter
        hotSearchList = new ArrayList<>();
        // Binds rows of hotSearchList; a tap puts the keyword in the box with the cursor at its
        // end, opens the shop list for it and finishes the container, without calling
        // addHistoryData.
        hotSearchAdapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_purchase_search;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                final String name = hotSearchList.get(position).getKeyName();
                holder.getTextView(R.id.tv_purchase_search).setText(name);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        etPurchaseSearch.setText(name);
                        int length = name.length();
                        etPurchaseSearch.setSelection(length);
                        ShopListActivity.openShopList(getContext(), name, "name", name);
                        if (containerActivity != null) {
                            containerActivity.finish();
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return hotSearchList.size();
            }
        };

        // 历史搜索adapter
        historySearchList = new ArrayList<>();
        // The tag adapter is built over the same list instance that showHistoryData and
        // addHistoryData change, so calling notifyDataChanged is enough to redraw after those
        // changes.
        historySearchAdapter = new TagAdapter<String>(historySearchList) {
            @Override
            public View getView(FlowLayout flowLayout, int i, String s) {
                TextView tagTextView = (TextView)LayoutInflater
                        .from(getContext()).inflate(R.layout.item_purchase_search, null);
                tagTextView.setText(historySearchList.get(i));
                return tagTextView;
            }
        };

        // 获取传入的搜索词参数
        Bundle bundle = getArguments();
        // seaName is only put into the box later, when isNoRandom is 1 and hot keywords arrive;
        // without arguments isNoRandom stays 0.
        if (bundle != null) {
            seaName = bundle.getString("seaName");
            isNoRandom = bundle.getInt("isNoRandom", 0);
        }
    }

    @Override
    protected void findViews() {
        etPurchaseSearch = findViewById(R.id.et_purchase_search);
        RecyclerView rvHotSearch = findViewById(R.id.rv_hot_search);
        searchLineLayout = findViewById(R.id.search_line_layout);
        searchHistoryLayout = findViewById(R.id.search_history_layout);

        // Gives each hot keyword 11 px on the left and right and 24 px above; Rect offsets are
        // plain pixel values.
        rvHotSearch.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left  = 11;
                outRect.right = 11;
                outRect.top   = 24;
            }
        });
        historySearchTag = findViewById(R.id.tag_history_search);
        historySearchTag.setOnTagClickListener(this);

        // 热门搜索 RecyclerView设置
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Horizontal and auto-measured so the row sizes to its content; nested scrolling is turned
        // off so the list does not take part in a parent's nested scroll.
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvHotSearch.setLayoutManager(linearLayoutManager);
        rvHotSearch.setHasFixedSize(true);
        rvHotSearch.setNestedScrollingEnabled(false);

        rvHotSearch.setAdapter(hotSearchAdapter);
        historySearchTag.setAdapter(historySearchAdapter);

        // Listeners are registered only after both adapters are attached, and cached history is
        // shown before the network request so the tags appear without waiting for it.
        registerViews();

        // 显示缓存的历史搜索
        showHistoryData();

        // 获取热门搜索
        getHotSearchList();
    }

    @Override
    protected void registerViews() {
        etPurchaseSearch.setOnEditorActionListener(this);
        etPurchaseSearch.setOnTouchListener(this);
        findViewById(R.id.iv_search_del).setOnClickListener(this);
        findViewById(R.id.tv_search_cancel).setOnClickListener(this);
        // The keyboard is opened through the app-wide handler 500 ms later, so it runs after
        // onCreate has returned and the EditText is in place.
        YiStoreApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openInputMethod(getContext(), etPurchaseSearch);
            }
        }, 500);
    }

    // 请求热门搜索数据
    private void getHotSearchList() {
        // Asks for page 1 with 10 hot keywords; onStart and onFail are empty, so a failed request
        // leaves the row empty and the hint unchanged.
        request(RequestBuilder.get()
                .url("https://store.example/keyword/findKeyWord")
                .addParameter("pageNo", "1")
                .addParameter("pageSize", "10"), new RequestListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFail(Throwable e) {

            }

            @Override
            public void onSuccess(Response result) {
                if (result.isSuccess()) {
                    PageData data = result.convertDataToObject(PageData.class);
                    // New results are appended to the list the adapter reads rather than replacing
                    // it.
                    hotSearchList.addAll(data.convertData(HotSearch.class));
                    if (!hotSearchList.isEmpty()) {
                        hotSearchAdapter.notifyDataSetChanged();
                        // When isNoRandom is 1 the passed seaName is shown in the box with the
                        // cursor at its end; the hint is set in either case.
                        if (1 == isNoRandom) {
                            etPurchaseSearch.setText(seaName);
                            int length = seaName.length();
                            etPurchaseSearch.setSelection(length);

                        }
                        // nextInt(size) picks an index from 0 to size-1, e.g. 0 to 9 for a full
                        // page; that keyword becomes the hint, which onEditorAction uses as the
                        // query when the box is blank.
                        Random random = new Random();
                        int size = hotSearchList.size();
                        int randomIndex = random.nextInt(size);
                        String randomName = hotSearchList.get(randomIndex).getKeyName();
                        etPurchaseSearch.setHint(randomName);
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    // 处理搜索
    private void purchaseSearch(String searchWords) {
        // Empty input only shows a toast; otherwise the word is recorded in history before the
        // shop list opens.
        if (TextUtils.isEmpty(searchWords)) {
            ToastUtil.show("请输入搜索的关键字");
        } else {
            // 添加历史搜索
            addHistoryData(searchWords);

            // 打开列表
            ShopListActivity.openShopList(getContext(), searchWords, "name", searchWords);
            // The container is finished 200 ms after the shop list is started, not at once.
            YiStoreApp.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (containerActivity != null) {
                        containerActivity.finish();
                    }
                }
            }, 200);
        }
    }

    // 显示历史搜索
    private void showHistoryData() {
        // Splits the stored string on commas; String.split drops trailing empty strings, so "b,a,"
        // yields two tags. With no history the three history views become INVISIBLE and keep their
        // space, whereas clearing uses GONE.
        String historyStr = SharedPreferenceUtil.getStringContent
                (getContext(), "keyOfHistory", "");
        if (!TextUtils.isEmpty(historyStr)) {
            String[] strArray = historyStr.split(",");
            for (String keyword : strArray) {
                historySearchList.add(keyword);
            }
        }
        if (!historySearchList.isEmpty()) {
            searchLineLayout.setVisibility(View.VISIBLE);
            searchHistoryLayout.setVisibility(View.VISIBLE);
            historySearchTag.setVisibility(View.VISIBLE);
            historySearchAdapter.notifyDataChanged();
        } else {
            searchLineLayout.setVisibility(View.INVISIBLE);
            searchHistoryLayout.setVisibility(View.INVISIBLE);
            historySearchTag.setVisibility(View.INVISIBLE);
        }
    }

    // 添加历史搜索记录
    private void addHistoryData(String searchWords) {
        // If the word already appears among the stored entries the method returns at once, so a
        // repeat is neither added again nor moved to the front: with "b,a," stored, searching "a"
        // changes nothing.
        String oldHistoryStr = SharedPreferenceUtil.getStringContent
                (getContext(), "keyOfHistory", "");
        String[] strArray = oldHistoryStr.split(",");
        for (String str : strArray) {
            if (str.equals(searchWords)) {
                return;
            }
        }

        // 如果搜索历史已有10条及以上，删除第10条历史数据
        if (historySearchList.size() > 9) {
            Iterator<String> ite = historySearchList.iterator();
            while (ite.hasNext()) {
                String originStr = ite.next();
                String deleteStr = historySearchList.get(9);
                if (originStr.equals(deleteStr)) {
                    ite.remove();
                    break;
                }
            }
            historySearchList.add(0, searchWords);
            String[] tmpStrArray = historySearchList.toArray(new String[historySearchList.size()]);
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : tmpStrArray) {
                String tmpStr = s + ",";
                stringBuilder.append(tmpStr);
            }
            oldHistoryStr = stringBuilder.toString();
            SharedPreferenceUtil.saveStringContent
                    (getContext(), "keyOfHistory", oldHistoryStr);
        } else {
            // Below ten tags the new word is prepended to the stored string: "a," becomes "c,a,",
            // and an empty store becomes "c,".
            SharedPreferenceUtil.saveStringContent
                    (getContext(), "keyOfHistory", searchWords + "," + oldHistoryStr);
        }

        historySearchAdapter.notifyDataChanged();
    }

    // 清除历史搜索
    private void clearHistoryData() {
        // The dialog is shown only when at least one tag exists. The clearing is done in
        // clickNegativeButton, which removes the preference key, empties the list and sets the
        // history views GONE; clickPositiveButton does nothing.
        int size = historySearchList.size();
        if (size > 0) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定清除搜索记录？", "取消", "确认",
                    1);
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {

                }

                @Override
                public void clickNegativeButton() {
                    SharedPreferenceUtil.removeContent(getContext(), "keyOfHistory");
                    historySearchList.clear();
                    searchLineLayout.setVisibility(View.GONE);
                    searchHistoryLayout.setVisibility(View.GONE);
                    historySearchTag.setVisibility(View.GONE);
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_search_cancel:
                if (containerActivity != null) {
                    containerActivity.finish();
                }
                break;
            case R.id.iv_search_del:
                clearHistoryData();
                break;
        }
    }

    /**
     * Only the IME search action is handled and consumed by returning true; other actions return
     * false so default handling runs. The text is trimmed, and a blank box searches the current
     * hint instead.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            String searchWords = etPurchaseSearch.getText().toString().trim();
            if (searchWords.length() < 1) {
                searchWords = etPurchaseSearch.getHint().toString();
            }
            // 采购搜索
            purchaseSearch(searchWords);
            flag = true;
        }
        return flag;
    }

    /**
     * Index 2 of getCompoundDrawables is the right-side drawable. On finger lift inside its area
     * the text is cleared: with width 600, right padding 20 and a 40 px icon, any x above 540
     * clears. Returning false lets the EditText still handle the touch for focus and cursor.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Drawable drawable = etPurchaseSearch.getCompoundDrawables()[2];
        if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > etPurchaseSearch.getWidth()
                    - etPurchaseSearch.getPaddingRight()
                    - drawable.getIntrinsicWidth()) {
                etPurchaseSearch.setText("");
            }
        }
        return false;
    }

    /**
     * Works like tapping a hot keyword: fills the box, opens the shop list and finishes the
     * container without calling addHistoryData.
     */
    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        String name = historySearchList.get(position);
        etPurchaseSearch.setText(name);
        int length = name.length();
        etPurchaseSearch.setSelection(length);
        ShopListActivity.openShopList(getContext(), name, "name", name);
        if (containerActivity != null) {
            containerActivity.finish();
        }
        return false;
    }

    /**
     * isNoRandom and seaName come from the arguments and are read only when the hot keywords load.
     */
    private int isNoRandom;
    private String seaName;
    private RecyclerView.Adapter hotSearchAdapter;
    private List<HotSearch> hotSearchList;

    private RelativeLayout searchHistoryLayout;
    private View searchLineLayout;
    private TagAdapter historySearchAdapter;
    private TagFlowLayout historySearchTag;
    private List<String> historySearchList;
    /**
     * Looked up once in init and possibly null, which each finish call checks.
     */
    private ContainerActivity containerActivity;
    private EditText etPurchaseSearch;
}
