/*
 * Shows one commodity's detail screen: the commodity is fetched by goodsId once the view exists,
 * and showDetail then fills the image/video pager, prices, stock, wholesale tiers and the HTML
 * description page. The chosen quantity lives in the count field, and setCount is the single place
 * that clamps it to stock and tier minimums; the EditText watcher, the +/- buttons and focus loss
 * all route through it. Price lookup walks the wholesale tiers from the highest minimum down, both
 * in getPrice and in the static getCart used to build a single-item Cart for CartBuyFragment.
 * Playback uses one TXLivePlayer bound to the video page at pager position 0; isPlayOver, driven
 * by player events, decides whether the control button starts a new playback or toggles pause and
 * resume.
 */
package com.bravivan.yicloudstore.goods;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.bravivan.common.tablayout.CommonTabLayout;
import com.bravivan.common.tablayout.listener.CustomTabEntity;
import com.bravivan.common.tablayout.listener.OnTabSelectListener;
import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.base.OnKeyDownListener;
import com.bravivan.yicloudstore.cart.CartBuyFragment;
import com.bravivan.yicloudstore.cart.CartFragment;
import com.bravivan.yicloudstore.cart.model.Cart;
import com.bravivan.yicloudstore.cart.model.CartCommodity;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.goods.model.TabEntity;
import com.bravivan.yicloudstore.goods.model.VodInfo;
import com.bravivan.yicloudstore.goods.view.ScrollPager;
import com.bravivan.yicloudstore.goods.view.ScrollableWebView;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.sales.model.Commodity;
import com.bravivan.yicloudstore.share.ShareDialog;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.NetworkUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.LoginFragment;
import com.bravivan.yicloudstore.view.GridSpacingItemDecoration;
import com.bravivan.yicloudstore.view.badgeview.Badge;
import com.bravivan.yicloudstore.view.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:商品详情
 */

public class GoodsDetailFragment extends BaseNotifyFragment implements View.OnClickListener {

    private View rootView;
    private String goodsId;

    /**
     * Opens this screen through JumpUtil; the id travels in the arguments under the key "goodsId",
     * which init reads back.
     */
    public static void showGoodsDetail(Context context, String goodsId) {
        Bundle bundle = new Bundle();
        bundle.putString("goodsId", goodsId);
        JumpUtil.jump(context, GoodsDetailFragment.class.getName(), "", bundle);
    }

    //跳转购买界面
    public static void buy(Context context, Commodity commodity, int count) {
        // Static so that other screens can also send a commodity and quantity straight to
        // checkout; CART_BY_SINGLE marks the cart as one directly bought item.
        CartBuyFragment.cartBuy(context, getCart(commodity, count), CartBuyFragment.CART_BY_SINGLE);
    }

    //获取购物车对象
    public static Cart getCart(Commodity commodity, int count) {
        List<Cart.Commodity> commodities = new ArrayList<>();
        double singlePrice = commodity.getTradeprice();
        //计算批发价，有批发价时直接传批发价
        if (commodity.getCrub() == 1 && commodity.getCrubprice() != null) {
            // The tiers are walked from the last entry back to the first, so the first tier whose
            // min is at or below count wins; this assumes the tiers are ordered by ascending min.
            // With tiers (min 10, price 8.0) and (min 50, price 7.0): count 60 gives 7.0, count 20
            // gives 8.0, and count 5 matches none and keeps the trade price.
            for (int i = commodity.getCrubprice().size() - 1; i >= 0; i--) {
                if (count >= commodity.getCrubprice().get(i).getMin()) {
                    singlePrice = commodity.getCrubprice().get(i).getMinprice();
                    break;
                }
            }
        }
        // The cart total is count times the chosen unit price, so in the example above count 20
        // gives 20 × 8.0 = 160.0.
        commodities.add(new Cart.Commodity(commodity.getId(), commodity.getName(),
                singlePrice, count, commodity.getImage()));
        //构成购买用的购物车对象
        return new Cart(count * singlePrice, commodities);
    }

    private LinearLayout deadLayout;
    private RelativeLayout detailLayout;
    private View backButton;
    private View cartButton;
    private TextView addCartButton;
    private TextView buyButton;
    private ScrollPager scrollPager;
    private ScrollableWebView webView;
    private View disableView;
    private ViewPager imagePager;
    private TextView indicatorView;
    private TextView nameTextView;
    private TextView priceTextView;
    private TextView whosaleTextView;
    private ImageView countDel;
    private TextView stockTextView;
    private EditText countNum;
    private LinearLayout countAdd;
    private ImageView iconJc;//加同图标
    private LinearLayout jcPriceLayout;
    private LinearLayout normalLayout;
    private RecyclerView jcpRecyclerView;
    private TextView totalMoneyView;
    private ImageView controlBtn;//播放器控制按钮

    private TXCloudVideoView videoView;//云通讯播放器
    private ImageView coverView;//封面图

    private CommonTabLayout tabLayout;
    /**
     * Filled in init before setContentView, because findViews passes this list to
     * tabLayout.setTabData; each title gets the same icon for its selected and unselected states.
     */
    private ArrayList<CustomTabEntity> tabs = new ArrayList<>();
    private String[] titles = {"商品", "详情"};

    /**
     * Stays null until getGoodsDetail succeeds; onClick and the pager listener check for null so
     * that nothing acts on a commodity that has not loaded yet.
     */
    private Commodity commodity;
    /**
     * The quantity the user has chosen; only setCount changes it, and addCart, buy and the total
     * price all read it.
     */
    private int count = 1;
    private Badge carBadge;
    /**
     * Created once in onCreate and shared by the video page, the pager listener and the control
     * buttons; onDestroy stops it.
     */
    private TXLivePlayer player;

    /**
     * True while nothing is playing; the player's start event clears it and its end event sets it,
     * so the control button starts playback when true and otherwise toggles pause and resume.
     */
    private boolean isPlayOver = true;
    /**
     * Empty until getVodUrl succeeds; playVideo fetches it on demand when it is still empty.
     */
    private String videoUrl;
    private boolean haveVideo = false;//是否有视频


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before findViews, because findViews hands the tab list that init fills to
        // the tab layout.
        init();
        setContentView(R.layout.fragment_goods_detail);

        player = new TXLivePlayer(getActivity());
        player.setRenderMode(0);

        findViews();
        initViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            goodsId = bundle.getString("goodsId");
        }
        //初始化Tab数据
        for (String title : titles) {
            // One tab entry per title, so the tab layout gets as many tabs as the ScrollPager has
            // pages: goods and details.
            tabs.add(new TabEntity(title, R.mipmap.icon_cart_disabled, R.mipmap.icon_cart_disabled));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The request is started here, not in onCreate, because its callbacks change views that
        // findViews has just looked up.
        super.onViewCreated(view, savedInstanceState);
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            containerActivity.hideNavigationBar();
            // The back key closes the whole host activity through finish and returns true, so the
            // activity does not also handle it.
            containerActivity.setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        result = true;
                    }
                    return result;
                }
            });
        }
        getGoodsDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the badge also reflects changes made elsewhere,
        // such as in the cart screen.
        getCartCount();
    }

    @Override
    public void onDestroy() {
        // The player is stopped and its view released with the screen, so no video plays on
        // after it.
        player.stopPlay(true);
        // videoView is only set once the video page has been created, so it stays null for
        // commodities without video.
        if (videoView != null) {
            videoView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        deadLayout = findView(R.id.dead_layout);//已下架布局
        detailLayout = findView(R.id.detail_layout);//商品详情布局
        backButton = findView(R.id.goods_detail_back);
        cartButton = findView(R.id.goods_detail_car);
        addCartButton = findView(R.id.goods_detail_add_cart);
        buyButton = findView(R.id.goods_detail_buy);
        scrollPager = findView(R.id.goods_detail_content);

        webView = findView(R.id.webview);//图文详情布局
        disableView = findView(R.id.goods_detail_disable);//不可操作按钮视图
        imagePager = findView(R.id.goods_detail_images);//图片轮播
        indicatorView = findView(R.id.goods_detail_images_indicator);
        tabLayout = findView(R.id.common_tab);//tab标签
        // The tab data is set here rather than in initViews, so the tabs exist before any listener
        // can select one.
        tabLayout.setTabData(tabs);

        nameTextView = findView(R.id.goods_detail_name);//名称
        priceTextView = findView(R.id.goods_detail_market_price);//市场价
        whosaleTextView = findView(R.id.goods_detail_whosale_price);//批发价
        countDel = findView(R.id.num_del_img);//减少
        // The decrement icon is shown as enabled from the start; setCount, not the icon, keeps the
        // count from going below its minimum.
        countDel.setImageResource(R.mipmap.icon_cart_del_enable);
        countAdd = findView(R.id.goods_detail_num_add);//增加
        countNum = findView(R.id.goods_detail_num);//数量
        // Not restored after a re-creation, where count starts again at 1 as the field does: a
        // restored text would run the watcher's setCount before the commodity is loaded.
        countNum.setSaveEnabled(false);
        stockTextView = findView(R.id.goods_detail_stock);//库存

        iconJc = findView(R.id.icon_jc);
        jcPriceLayout = findView(R.id.jc_price_layout);
        normalLayout = findView(R.id.normal_layout);
        jcpRecyclerView = findView(R.id.jcp_recycler_view);
        totalMoneyView = findView(R.id.total_money_view);
        rootView = findView(R.id.linear_layout);
    }

    @Override
    protected void initViews() {
        //处理图片View的高度
        int width = ScreenUtil.getScreenWidth();
        int height = ScreenUtil.getScreenHeight();
        // The image area is sized to the full screen width and half the screen height, e.g. 1080 ×
        // 1920 gives a 1080 × 960 area.
        findView(R.id.goods_detail_images_layout).setLayoutParams(
                new FrameLayout.LayoutParams(width, height / 2));
        //通知修改Tab
        scrollPager.setOnPagerChangedListener(new ScrollPager.OnPagerChangedListener() {
            @Override
            public void onPagerChanged(ScrollPager view, int position) {
                // Keeps the tab in step with the page when the user scrolls the ScrollPager rather
                // than tapping a tab.
                tabLayout.setCurrentTab(position);
                //如果是到了详情页，加载商品详情图片
                if (position == 1 && commodity != null) {
                    // The description is loaded again each time page 1 is reached; the style
                    // prefix stretches every image to the full WebView width, and the viewport
                    // meta turns off user zoom.
                    String detail = commodity.getDescribe();
                    detail = "<style>img{width:100%!important;height:auto;}</style><meta name=\"viewport\"content=\"maximum-scale=1.0,user-scalable=0\">"
                            + detail;
                    webView.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
                }
            }
        });
        backButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        addCartButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        countDel.setOnClickListener(this);
        countAdd.setOnClickListener(this);
        findView(R.id.goods_detail_num_del).setOnClickListener(this);
        findView(R.id.goods_detail_share).setOnClickListener(this);
        findView(R.id.goods_call).setOnClickListener(this);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tapping a tab scrolls the ScrollPager, which then calls onPagerChanged and loads
                // the description when the details page is reached.
                scrollPager.scrollToChildAt(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        //数量输入框失去焦点且为空时置为0
        countNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Leaving the box empty becomes "0", which the text watcher passes to setCount, so the
            // count is raised to the first tier minimum or to 1.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (countNum.getText().length() == 0)
                        countNum.setText("0");
                }

            }
        });
        // The click listener lets onClick select all the digits when the box is tapped, so a new
        // number replaces the old one.
        countNum.setOnClickListener(this);
        //输入框内容改变时更新价格及库存数据
        countNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is skipped so parseInt is not given an empty string; setCount is only
                // called when the number differs from count, which stops the setText inside
                // setCount from calling it again without end.
                if (editable.length() > 0) {
                    int inputCount = Integer.parseInt(editable.toString());
                    if (inputCount != count) {
                        setCount(inputCount);
                    }
                }
            }
        });
        //解决edittext无法失去焦点功能
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch outside the box moves focus to the root layout, which makes the EditText
                // lose focus and runs its focus rule, then hides the keyboard.
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                InputMethodManager manager = ((InputMethodManager) (getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)));
                if (manager != null)
                    manager.hideSoftInputFromWindow(countNum.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the views under the root still
                // receive it.
                return false;
            }
        });

        //购物车按钮添加Badge
        carBadge = new QBadgeView(getContext()).bindTarget(findViewById(R.id.goods_detail_car));
        // The badge is bound to the cart button, and getCartCount later sets its number.
        carBadge.setBadgePadding(getResources().getDimension(R.dimen.x3), false);
        carBadge.setBadgeTextSize(getResources().getDimension(R.dimen.x10), false);
        carBadge.setGravityOffset(getResources().getDimension(R.dimen.x10), getResources().getDimension(R.dimen.y2), false);
        carBadge.setShowShadow(false);
    }

    //获取售价
    private double getPrice(Commodity commodity, int count) {
        //有批发价时，根据数量获取售价
        if (commodity.getCrub() == 1) {
            // Uses the same top-down tier walk as getCart, so the shown total and the cart price
            // agree; with no tier matching, the trade price is used.
            for (int i = commodity.getCrubprice().size() - 1; i >= 0; i--) {
                if (count >= commodity.getCrubprice().get(i).getMin()) {
                    return commodity.getCrubprice().get(i).getMinprice();
                }
            }
        }
        return commodity.getTradeprice();
    }

    /**
     * Only acts when at least one item is in stock, otherwise it shows a toast and leaves count
     * alone. A value of zero or less becomes the first tier minimum when tiers exist and stock
     * exceeds that minimum, else 1; a value above stock becomes the stock. Example with stock 30
     * and a first tier minimum of 10: setCount(0) gives 10, setCount(45) gives 30 with a toast.
     */
    private void setCount(int tmpCount) {
        if (commodity.getStock() >= 1) {
            if (tmpCount <= 0) {
                if (commodity.getCrub() == 1 && commodity.getCrubprice() != null && commodity.getStock() > commodity.getCrubprice().get(0).getMin()) {//库存大于商品下限时
                    tmpCount = commodity.getCrubprice().get(0).getMin();
                } else {
                    tmpCount = 1;
                }
            } else if (tmpCount > commodity.getStock()) {//超过库存时取库存数量
                tmpCount = commodity.getStock();
                ToastUtil.show("没有更多库存了");
            }
            count = tmpCount;
            String countStr = count + "";
            // This setText runs the text watcher again, but it then finds the parsed number equal
            // to count and stops.
            countNum.setText(countStr);
            // Puts the cursor after the last digit, so further typing adds to the end of the
            // number.
            countNum.setSelection(countStr.length());
            // The total uses the tier price for the new count, e.g. count 20 at 8.0 shows 160.0.
            totalMoneyView.setText(Utils.getRMBMoneyString(getPrice(commodity, count) * count));
        } else {//库存小于1
            ToastUtil.show("库存不足");
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {
            // Back and the quantity box are handled before the commodity null check, so they work
            // while the commodity is still loading.
            case R.id.goods_detail_back:
                finish();
                break;
            case R.id.goods_detail_num:
                //点击edittext全选
                Selection.selectAll(countNum.getText());
                break;
            default:
                // Every other button needs the loaded commodity, so their clicks do nothing until
                // getGoodsDetail has succeeded.
                if (commodity == null) {
                    return;
                }
                switch (id) {
                    case R.id.goods_detail_share:
                        // The share uses the first entry of the image list as its picture and the
                        // retail price.
                        ShareDialog.shareGoods(getFragmentManager(), goodsId, AppUser.getUser().getId(), commodity.getName(), commodity.getImageList().get(0), commodity.getRetailprice());
                        break;
                    case R.id.goods_call:
                        // The dialog's action, placing the call, runs from clickNegativeButton;
                        // clickPositiveButton does nothing.
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance("400-000-0000", "取消", "呼叫", Gravity.NO_GRAVITY);
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {
                            }

                            @Override
                            public void clickNegativeButton() {
                                Utils.call(getContext(), "400-000-0000");
                            }
                        });
                        dialog.show(getFragmentManager(), null);
                        break;
                    case R.id.goods_detail_car:
                        //购物车
                        if (!AppUser.isLogin()) {
                            LoginFragment.loginVisitor(getActivity());
                        } else {
                            JumpUtil.jump(getActivity(), CartFragment.class.getName(), "购物车");
                        }
                        break;
                    case R.id.goods_detail_add_cart:
                        //加入购物车
                        if (!AppUser.isLogin()) {
                            LoginFragment.loginVisitor(getActivity());
                        } else {
                            // A count above the current stock is refused with a toast before any
                            // request is made.
                            if (count > commodity.getStock()) {
                                ToastUtil.show("没有更多库存了");
                            } else {
                                addCart(count);
                            }
                        }
                        break;
                    case R.id.goods_detail_buy:
                        //购买
                        if (!AppUser.isLogin()) {
                            LoginFragment.loginVisitor(getActivity());
                        } else {
                            // Buying is also refused when the stock is zero, since count is never
                            // below 1 once set.
                            if (count > commodity.getStock() || commodity.getStock() == 0) {
                                ToastUtil.show("没有更多库存了");
                            } else {
                                buy(getContext(), commodity, count);
                            }
                        }
                        break;
                    case R.id.goods_detail_video_control:
                        // With nothing playing, playback starts only after a connectivity check
                        // and, off Wi-Fi, the user's consent; during a playback the same button
                        // toggles pause and resume.
                        if (isPlayOver) {//没有在播放
                            if (isConnected()) {
                                //提示用户非wifi
                                checkNetwork();
                            } else {
                                ToastUtil.show("暂时无网络，请检查网络设置");
                            }
                        } else {//在播放
                            if (player.isPlaying()) {
                                pause();
                            } else {
                                resume();
                            }
                        }
                        break;
                    // Both the decrement icon and its surrounding view step the count down by one;
                    // setCount then applies the minimum.
                    case R.id.num_del_img:
                    case R.id.goods_detail_num_del:
                        //减少数量
                        setCount(count - 1);
                        break;
                    // setCount caps the incremented value at the stock and shows a toast when it
                    // does.
                    case R.id.goods_detail_num_add:
                        //增加数量
                        setCount(count + 1);
                        break;
                }
        }
    }

    private void playVideo() {
        // Nothing happens when the player is already playing. When the URL is not known yet, this
        // call only requests it; getVodUrl stores the URL without starting playback, so a later
        // call is needed to play.
        if (player != null && !player.isPlaying()) {
            if (TextUtils.isEmpty(videoUrl)) {
                getVodUrl();
            } else {
                player.startPlay(videoUrl, 4);
            }
        }
    }

    private void pause() {
        try {
            // Any exception from pause is printed and swallowed, and the button still shows the
            // play icon afterwards.
            player.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        controlBtn.setImageResource(R.mipmap.play_3x);
    }

    private void resume() {
        // The button switches to the pause icon, matching the icon onStartPlay sets.
        player.resume();
        controlBtn.setImageResource(R.mipmap.pause_3x);
    }

    private void checkNetwork() {
        // Only Wi-Fi plays straight away; any other network type first asks the user whether to
        // use mobile data.
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(getActivity());
        if (networkType != NetworkUtils.NetworkType.NETWORK_WIFI) {
            final TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance("当前为非WIFI环境，是否使用流量观看视频？", "不使用", "使用", Gravity.NO_GRAVITY);
            // The dialog cannot be dismissed by tapping outside it, so the user has to choose one
            // of its buttons.
            twoButtonDialog.setCancelable(false);
            twoButtonDialog.setOperator(new TwoButtonDialog.Operator() {
                @Override
                public void clickPositiveButton() {
                }

                @Override
                public void clickNegativeButton() {
                    // The choice to use mobile data is wired to clickNegativeButton, and playback
                    // starts there.
                    playVideo();
                }
            });
            twoButtonDialog.show(getFragmentManager(), null);
        } else {
            playVideo();
        }
    }

    /**
     * 检测网络是否可用(包含移动网络和WIFI)
     *
     * @return true可用 ; false 不可用
     */
    protected boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A missing active network counts as not connected, so the control button shows the
        // no-network toast instead of starting playback.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();

    }

    private void onStartPlay() {
        // Called from the player's start event; hiding the cover shows the video view under it.
        isPlayOver = false;
        coverView.setVisibility(View.GONE);
        controlBtn.setImageResource(R.mipmap.pause_3x);
    }

    private void onStopPlay() {
        // Called from the player's end event; the cover comes back and the next tap on the control
        // button starts a new playback.
        isPlayOver = true;
        coverView.setVisibility(View.VISIBLE);
        controlBtn.setImageResource(R.mipmap.play_3x);
    }

    //region 网络请求

    //获取商品详情
    private void getGoodsDetail() {
        // Any failed request or unsuccessful response hides the detail layout and shows the
        // off-shelf layout instead.
        request(RequestBuilder.get().url("https://shop.example/commodity/findcommodityall")
                .addParameter("userId", AppUser.getUser().getId())
                .addParameter("commodityId", goodsId), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                detailLayout.setVisibility(View.GONE);
                deadLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    detailLayout.setVisibility(View.VISIBLE);
                    deadLayout.setVisibility(View.GONE);
                    commodity = result.convertDataToObject(Commodity.class);
                    // The video URL is requested in advance when the commodity has a video id, so
                    // the first tap on the control button can usually play at once.
                    if (!TextUtils.isEmpty(commodity.getVideo())) {
                        getVodUrl();
                    }
                    // showDetail needs commodity, which is assigned just above.
                    showDetail();
                } else {
                    detailLayout.setVisibility(View.GONE);
                    deadLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    //获取视频播放地址
    private void getVodUrl() {
        // Uses the video id from the loaded commodity, so it may only run after getGoodsDetail has
        // succeeded.
        request(RequestBuilder.post().url("https://shop.example/commodity/vod/getappstoreOpenPlayInfo").addParameter("videoId", commodity.getVideo()), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    List<VodInfo> list = result.convertDataToList(VodInfo.class);
                    // Only the first play info in the list is used; an empty list leaves videoUrl
                    // unchanged.
                    if (list != null && !list.isEmpty()) {
                        VodInfo vodInfo = list.get(0);
                        videoUrl = vodInfo.getPlayURL();
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    //显示商品详情
    private void showDetail() {
        if (commodity != null) {
            //根据商品数据进行显示
            priceTextView.setText("零售价：" + Utils.getRMBMoneyString(commodity.getRetailprice()));
            whosaleTextView.setText("批发价：" + Utils.getRMBMoneyString(commodity.getTradeprice()));
            String totalPrice = Utils.getRMBMoneyString(commodity.getTradeprice());//增加商品总价
            //如果有加同起始界面，crub为1,显示界面不一样
            if (commodity.getCrub() == 1 && commodity.getCrubprice() != null) {
                // In the tier case the first label shows the wholesale price and the second the
                // retail price, followed by tab characters.
                priceTextView.setText("批发价：" + Utils.getRMBMoneyString(commodity.getTradeprice()));
                whosaleTextView.setText("零售价：" + Utils.getRMBMoneyString(commodity.getRetailprice()) + "\t\t\t\t");
                // This setText runs the watcher, so the minimum passes through setCount once and
                // count becomes the minimum, or the stock when that is lower.
                countNum.setText(commodity.getCrubprice().get(0).getMin() + "");
                // The starting total is that count at its price, e.g. 10 × 8.0 = 80.0.
                totalPrice = Utils.getRMBMoneyString(getPrice(commodity, count) * count);

                // The tier icon, the tier price grid and a horizontal price row appear only for
                // commodities with tier prices.
                iconJc.setVisibility(View.VISIBLE);
                jcPriceLayout.setVisibility(View.VISIBLE);
                normalLayout.setOrientation(LinearLayout.HORIZONTAL);
                whosaleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.x14));
                whosaleTextView.setTextColor(getResources().getColor(R.color.color_333333));
                jcpRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // Three columns with fixed spacing, so one row holds up to three tiers.
                jcpRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.x24), false));
                jcpRecyclerView.setAdapter(new EasyAdapter(getContext()) {
                    @Override
                    public int getItemLayout(int viewType) {
                        return R.layout.item_crub_price_notice;
                    }

                    @Override
                    public void onBindViewHolder(EasyViewHolder holder, int position) {
                        // Every cell shows its tier price. With tier minimums 10, 50 and 100, the
                        // labels become "10件起批", "50-99件" and "≥100件"; with only two tiers, the
                        // second becomes "≥50件".
                        Commodity.CrubpriceBean tier = commodity.getCrubprice().get(position);
                        holder.getTextView(R.id.price_view).setText(Utils.getRMBMoneyString(tier.getMinprice()));
                        switch (position) {
                            case 0:
                                holder.getTextView(R.id.num_view).setText(tier.getMin() + "件起批");
                                holder.getTextView(R.id.num_view).setBackgroundColor(getResources().getColor(R.color.gd_jc_tag_bg_1));
                                break;
                            case 1:
                                holder.getTextView(R.id.num_view).setBackgroundColor(getResources().getColor(R.color.gd_jc_tag_bg_2));
                                if (getItemCount() > 2) {
                                    // The range ends one below the next tier's minimum, e.g. next
                                    // minimum 100 gives an upper end of 99.
                                    holder.getTextView(R.id.num_view).setText(tier.getMin() + "-" + (commodity.getCrubprice().get(position + 1).getMin() - 1) + "件");
                                } else {
                                    holder.getTextView(R.id.num_view).setText("≥" + tier.getMin() + "件");
                                }
                                break;
                            case 2:
                                holder.getTextView(R.id.num_view).setBackgroundColor(getResources().getColor(R.color.gd_jc_tag_bg_3));
                                holder.getTextView(R.id.num_view).setText("≥" + tier.getMin() + "件");
                                break;
                        }
                    }

                    @Override
                    public int getItemCount() {
                        return commodity.getCrubprice().size();
                    }
                });
            }
            // haveVideo decides whether pager position 0 becomes the video page.
            haveVideo = !commodity.getVideo().equals("");
            if (haveVideo) {
                // The video cover is put at the front of the image field, so position 0 of the
                // pager, which becomes the video page, loads it as its cover.
                commodity.setImage(commodity.getVideoimage() + "," + commodity.getImage());
            }
            totalMoneyView.setText(totalPrice);
            // Full-width spaces are put in front of the name when crub is 1, the same case in
            // which the tier icon iconJc is made visible.
            nameTextView.setText(commodity.getCrub() == 1 ? "　　　" + commodity.getName() : commodity.getName());
            findView(R.id.goods_detail_action).setVisibility(View.VISIBLE);
            // The disabling overlay covers the action buttons unless the commodity is the user's
            // own.
            disableView.setVisibility(commodity.isself() ? View.GONE : View.VISIBLE);
            //加载图片列表
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The indicator shows a 1-based position, e.g. the third page of five reads
                    // "3/5".
                    if (commodity != null && commodity.getImageList() != null) {
                        String indicatorStr = (position + 1) + "/" + commodity.getImageList().size();
                        indicatorView.setText(indicatorStr);
                    }
                    //离开视频页时暂停播放
                    if (haveVideo && position > 0) {
                        if (player.isPlaying()) {
                            pause();
                        }

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            PagerAdapter pagerAdapter = new PagerAdapter() {

                @Override
                public int getCount() {
                    // The page count is the length of the image list, which includes the video
                    // cover when the commodity has a video.
                    return commodity.getImageList().size();
                }

                @Override
                public Object instantiateItem(ViewGroup parent, final int position) {

                    View view;
                    //view中已经添加了当前view直接获取返回即可
                    if (parent.getChildCount() > position) {
                        view = parent.getChildAt(position);
                    } else {
                        if (haveVideo && position == 0) {
                            //播放视频，添加视频View
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_video_img, parent, false);
                            // These views are kept in fields so the player, onStartPlay and
                            // onStopPlay can reach them.
                            videoView = view.findViewById(R.id.goods_detail_video_player);
                            coverView = view.findViewById(R.id.goods_detail_video_cover);
                            controlBtn = view.findViewById(R.id.goods_detail_video_control);
                            ImageLoadUtils.loadImage(getContext(), Utils.getBigImageUrl(commodity.getImageList().get(position)), coverView);
                            // The shared player renders into this page's view, and its events
                            // drive onStartPlay and onStopPlay.
                            player.setPlayerView(videoView);
                            player.setPlayListener(new ITXLivePlayListener() {
                                @Override
                                public void onPlayEvent(int event, Bundle bundle) {
                                    switch (event) {
                                        case 2004://开始播放
                                            onStartPlay();
                                            break;
                                        case 2006://播放结束
                                            onStopPlay();
                                            break;
                                    }
                                }

                                @Override
                                public void onNetStatus(Bundle bundle) {
                                }
                            });
                            controlBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same logic as the video control case in onClick: start after
                                    // the network checks, or toggle pause and resume.
                                    if (isPlayOver) {//没有在播放
                                        if (isConnected()) {
                                            //提示用户非wifi
                                            checkNetwork();
                                        } else {
                                            ToastUtil.show("暂时无网络，请检查网络设置");
                                        }
                                    } else {//在播放
                                        if (player.isPlaying()) {
                                            pause();
                                        } else {
                                            resume();
                                        }
                                    }
                                }
                            });
                            parent.addView(view);
                        } else {
                            view = createImageView(position);
                            parent.addView(view);
                        }
                    }
                    return view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // instantiateItem returns the page view itself, so a page and its object are
                    // the same instance.
                    return view == object;
                }

                private ImageView createImageView(final int imagePosition) {
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoadUtils.loadImage(imageView.getContext(), Utils.getBigImageUrl(commodity.getImageList().get(imagePosition)), imageView);
                    //点击加载大图列表
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the full-size viewer at the tapped position over the same
                            // image list.
                            BigImageFragment.showImages(view.getContext(), "", imagePosition, commodity.getImageList());
                        }
                    });
                    return imageView;
                }
            };
            // The indicator starts at "1/N" because onPageSelected is not called for the first
            // page.
            String countStr = "1/" + pagerAdapter.getCount();
            indicatorView.setText(countStr);
            imagePager.setAdapter(pagerAdapter);

            String stockStr = "库存:" + commodity.getStock();
            stockTextView.setText(stockStr);
            //商品是否为己方商品，可操作则设置按钮颜色
            if (commodity.isself()) {
                addCartButton.setBackgroundResource(R.color.add_cart_enable_color);
                buyButton.setBackgroundResource(R.color.buy_enable_color);
                addCartButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                buyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            }
        }
    }

    //添加至购物车
    private void addCart(int count) {
        // Sends the commodity id and the quantity; on success the badge is refreshed through
        // getCartCount.
        request(RequestBuilder.post().url("https://shop.example/shopcart/add")
                .addParameter("spuid", goodsId)
                .addParameter("num", count + ""), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("成功加入购物车");
                    getCartCount();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    //获取购物车数量
    private void getCartCount() {
        // Skipped when not logged in, so the badge keeps whatever number it had.
        if (AppUser.isLogin()) {
            request(RequestBuilder.get().url("https://shop.example/shopcart/list"), new RequestListener() {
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
                        // The badge shows the number of cart entries, not the sum of their
                        // quantities.
                        carBadge.setBadgeNumber(cartList.size());
                    }
                }
            });
        }
    }

    //endregion


    //关闭当前界面
    private void finish() {
        ContainerActivity containerActivity = getContainerActivity();
        if (containerActivity != null) {
            // Closes the whole host activity, not just this fragment; the slide animation runs as
            // it closes.
            containerActivity.finish();
            containerActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }
}
