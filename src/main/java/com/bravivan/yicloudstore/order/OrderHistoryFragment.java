/*
 * Provides the order search screen that shows previously used keywords as tappable tags and starts
 * an order search. init reads the arguments and loads the saved history, which is one comma-joined
 * string stored in SharedPreferences under a key that includes isWholesale. findViews then calls
 * registerViews, which fills the search box and builds the tag list from that history. A search
 * comes from the keyboard's search action or from a tag tap. Either way goSearch moves the keyword
 * to the front of historyList, saves the list, opens OrderSearchFragment and finishes the hosting
 * activity.
 */
package com.bravivan.yicloudstore.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.SharedPreferenceUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 订单搜索历史
 */
public class OrderHistoryFragment extends BaseNotifyFragment implements View.OnClickListener,
        TextView.OnEditorActionListener,
        View.OnTouchListener,
        TagFlowLayout.OnTagClickListener {

    private EditText etvSearch;
    private LinearLayout historyLayout;
    private TagFlowLayout historyTagView;
    private List<String> historyList;
    private TagAdapter<String> historySearchAdapter;
    /**
     * Built in init as "order_search_history" plus isWholesale, so callers passing 0 and 1 keep
     * two separate histories.
     */
    private String orderStorageKey;
    private String keyWords;  //搜索关键词
    private int isWholesale;

    /**
     * The "isWholesale" and "keyWords" bundle keys must match the ones init reads back with
     * getArguments().
     */
    public static void showThisView(Context context, int isWholesale, String keyWords) {
        Bundle bundle = new Bundle();
        bundle.putInt("isWholesale", isWholesale);
        bundle.putString("keyWords", keyWords);
        JumpUtil.jump(context, OrderHistoryFragment.class.getName(), "", bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_order_history);
        // init must run before findViews, because registerViews reads keyWords and historyList,
        // which init sets.
        init();
        findViews();
    }

    private void init() {
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.hideNavigationBar();
        }
        isWholesale = getArguments().getInt("isWholesale");
        keyWords = getArguments().getString("keyWords");
        orderStorageKey = "order_search_history" + isWholesale;
        historyList = new ArrayList<>();
        String historyStr = SharedPreferenceUtil.getStringContent(getContext(), orderStorageKey, "");
        if (!TextUtils.isEmpty(historyStr)) {
            // An empty stored string is skipped; otherwise "a,b" gives the two entries a and b.
            List<String> list = Arrays.asList(historyStr.split(","));
            historyList.addAll(list);
        }
    }

    @Override
    protected void findViews() {
        etvSearch = findView(R.id.etv_search);
        historyLayout = findView(R.id.history_layout);
        historyTagView = findView(R.id.history_tag_view);
        registerViews();
    }

    @Override
    protected void registerViews() {
        etvSearch.setText(keyWords);
        etvSearch.setSelection(etvSearch.length());
        findView(R.id.back_btn).setOnClickListener(this);
        etvSearch.setOnEditorActionListener(this);
        etvSearch.setOnTouchListener(this);

        // The adapter and the clear-button listener are only set up when history exists, so
        // historySearchAdapter is non-null whenever clearHistoryData reaches notifyDataChanged.
        if (historyList.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_del_btn).setOnClickListener(this);
            historyTagView.setOnTagClickListener(this);

            historySearchAdapter = new TagAdapter<String>(historyList) {
                @Override
                public View getView(FlowLayout flowLayout, int i, String s) {
                    TextView tagTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_purchase_search, null);
                    tagTextView.setText(historyList.get(i));
                    return tagTextView;
                }
            };
            historyTagView.setAdapter(historySearchAdapter);
        }

        // The keyboard is opened 500 ms later on the app handler instead of right away, which
        // gives the screen time to lay out first.
        YiStoreApp.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Utils.openInputMethod(getContext(), etvSearch);
            }
        }, 500);
    }

    /**
     * The trim only decides whether the input is blank; a non-blank keyword is stored and passed
     * on untrimmed.
     */
    private void goSearch(String keyWords) {
        if (!TextUtils.isEmpty(keyWords.trim())) {
            // Any earlier copy of the keyword is removed first, so a repeated search moves it to
            // the front. For example, [a, b, c] searched with b becomes [b, a, c].
            Iterator<String> iterator = historyList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().equals(keyWords)) {
                    iterator.remove();
                }
            }
            // The oldest (last) entry is dropped when the list is full, so it never grows past 10.
            // Ten entries plus a new keyword give 9 plus 1.
            if (historyList.size() >= 10) {
                historyList.remove(historyList.size() - 1);
            }
            historyList.add(0, keyWords);
            SharedPreferenceUtil.saveStringContent(getContext(), orderStorageKey, StringUtils.join(historyList, ","));
        } else {
            // Blank or whitespace-only input is not saved and is sent to the search as "".
            keyWords = "";
        }
        OrderSearchFragment.showThisView(getContext(), isWholesale, keyWords);
        getActivity().finish();
    }

    private void clearHistoryData() {
        if (historyList.size() > 0) {
            TwoButtonDialog dialog = TwoButtonDialog.newInstance("确定清除搜索记录？", "取消", "确认", 1);
            dialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {

                }

                @Override
                public void clickNegativeButton() {
                    // The stored key, the in-memory list and the tag view are all emptied, and the
                    // history block is hidden.
                    SharedPreferenceUtil.removeContent(getContext(), orderStorageKey);
                    historyList.clear();
                    historySearchAdapter.notifyDataChanged();
                    historyLayout.setVisibility(View.GONE);
                }
            });
            dialog.show(getFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_del_btn:
                clearHistoryData();
                break;
            case R.id.back_btn:
                getActivity().finish();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-side drawable. A touch released inside its
        // width from the right edge, padding included, clears the text.
        Drawable drawable = etvSearch.getCompoundDrawables()[2];
        if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() > etvSearch.getWidth() - etvSearch.getPaddingRight() - drawable.getIntrinsicWidth()) {
                etvSearch.setText("");
            }
        }
        // Returning false lets the EditText still handle the touch, for example cursor placement.
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_SEARCH is consumed; other editor actions return false and fall through
        // to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            goSearch(etvSearch.getText().toString());
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onTagClick(View view, int i, FlowLayout flowLayout) {
        // i indexes historyList directly, since the adapter was built on that same list.
        String keyWords = historyList.get(i);
        etvSearch.setText(keyWords);
        etvSearch.setSelection(keyWords.length());
        goSearch(keyWords);
        return false;
    }

}
