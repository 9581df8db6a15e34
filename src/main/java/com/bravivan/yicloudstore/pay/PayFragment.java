/*
 * Runs the checkout screen: it reads a PayInfo from its arguments, lists the orders being paid,
 * and lets the user pick wallet balance, bank card, WeChat or friend pay before confirming.
 * Balance and bank card first pass a payment-password check and then pay(). WeChat skips that
 * check, loads the payment page in an in-memory WebView that launches the payment app, and then
 * polls the server through wxHandler and wxRunnable until a final trade state arrives. The chosen
 * method lives in paySign and the WeChat request number in wxReqNumber, both shared by click
 * handling, request callbacks and the poll. Confirmed payments end in paySuccess.
 */
package com.bravivan.yicloudstore.pay;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.OneButtonDialog;
import com.bravivan.yicloudstore.dialog.PasswordDialog;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.money.SetPwdFragment;
import com.bravivan.yicloudstore.money.entity.WalletUser;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.share.ShareUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Filled in init, which also rewrites its order number for group payments. findViews and every
     * request read it without a null check, so the arguments must carry it.
     */
    private PayInfo payInfo;
    /**
     * One row per order in the list: each number with its own amount for a group payment,
     * otherwise a single row with the full amount.
     */
    private List<PayOrderInfo> orderList;
    /**
     * Selected method: 0 balance, 1 bank card, 2 WeChat, -1 friend pay. At -99 nothing is chosen,
     * and pay() then shows the choose-a-method toast.
     */
    private int paySign = -99;
    private TextView tvPayTips;
    private ImageView payWXAnotherImage;
    private ImageView payXJImage, payKJImage, payWXImage;
    private LinearLayout payConfirm;
    /**
     * Request number returned by the WeChat order call; the poll sends it to ask for the trade
     * state.
     */
    private String wxReqNumber;

    /**
     * Opens this page for a result with request code 18, passing the PayInfo under the key that
     * init reads.
     */
    public static void pay(Fragment fragment, PayInfo payInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("payInfo", payInfo);
        JumpUtil.jumpForResult(fragment, PayFragment.class.getName(), "付款", bundle, 18);
    }

    /**
     * init must run before findViews because the views read payInfo and orderList straight away.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.fragment_pay);
        findViews();
    }

    private void init() {
        orderList = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("payInfo")) {
            payInfo = bundle.getParcelable("payInfo");
            if (payInfo != null) {
                // Group payment: the order number is a comma list of number-dash-amount entries.
                // For example "A1-10.5,B2-3" gives rows A1 at 10.5 and B2 at 3, and the order
                // number becomes "A1,B2". An entry without a dash, or with an amount that is not a
                // number, throws while parsing.
                if (payInfo.getIsGroup() == 1) {
                    String[] split = payInfo.getOrderNumber().split(",");
                    String orderStr = "";
                    for (String item : split) {
                        String[] subStr = item.split("-");
                        orderStr += subStr[0] + ",";
                        orderList.add(new PayOrderInfo(subStr[0], Double.parseDouble(subStr[1])));
                    }
                    // Drops the trailing comma. split always yields at least one entry, so the
                    // string is not empty when this runs.
                    orderStr = orderStr.substring(0, orderStr.length() - 1);
                    payInfo.setOrderNumber(orderStr);
                } else {
                    // Single order: one row carrying the full payment amount.
                    orderList.add(new PayOrderInfo(payInfo.getOrderNumber(), payInfo.getAmount()));
                }
            }
        }
    }

    @Override
    protected void findViews() {
        RecyclerView orderRecyclerView = findView(R.id.order_recycler_view);
        TextView tvTotalPrice = findView(R.id.pay_total_money_view);
        tvTotalPrice.setText(Utils.getRMBMoneyString(payInfo.getAmount()));
        orderRecyclerView.setNestedScrollingEnabled(false);
        orderRecyclerView.setHasFixedSize(true);

        TextView payHint = findViewById(R.id.pay_hint);
        payHint.setText(Html.fromHtml(getResources().getString(R.string.pay_hint)));

        TextView payAmount = findViewById(R.id.pay_amount);
        // Shows the wallet balance from WalletUser; the same value decides in onClick whether the
        // balance option may be chosen.
        String payAmountStr = Utils.getMoneyString(WalletUser.getBalance().getAmount()) + "元";
        payAmount.setText(payAmountStr);

        payXJImage = findViewById(R.id.pay_xj_image);
        payKJImage = findViewById(R.id.pay_kj_image);
        payWXImage = findViewById(R.id.pay_wx_image);
        payWXAnotherImage = findViewById(R.id.pay_wx_another_image);
        tvPayTips = findView(R.id.tv_pay_tips);
        TextView payNumView = findView(R.id.pay_num_view);

        payConfirm = findViewById(R.id.pay_confirm);

        findViewById(R.id.pay_xj_layout).setOnClickListener(this);
        findViewById(R.id.pay_kj_layout).setOnClickListener(this);
        findViewById(R.id.pay_wx_layout).setOnClickListener(this);
        findViewById(R.id.pay_wx_another_layout).setOnClickListener(this);

        // Must come after the listeners are set and after tvPayTips is found, because
        // selectPayType writes to it. It leaves paySign at 2, so WeChat is the default.
        findViewById(R.id.pay_wx_layout).performClick();   //默认选择微信

        String amountStr = "（" + Utils.getMoneyString(payInfo.getAmount()) + "元）";
        payNumView.setText(amountStr);

        payConfirm.setOnClickListener(this);

        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads orderList directly. It is filled in init before this point, and this
        // class never changes it afterwards.
        orderRecyclerView.setAdapter(new EasyAdapter(getContext()) {
            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_pay_order_list;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                holder.getTextView(R.id.order_number).setText(orderList.get(position).getOrderNumber());
                String amount = Utils.getRMBMoneyString(orderList.get(position).getOrderAmount());
                holder.getTextView(R.id.order_amount).setText(amount);
            }

            @Override
            public int getItemCount() {
                return orderList.size();
            }
        });
    }

    /**
     * Acts only when the choice changes. It clears the check mark on all four options, sets it on
     * the chosen one, and switches the confirm label between the friend-pay text and the plain
     * confirm text.
     */
    private void selectPayType(ImageView imageView, int type) {
        if (paySign != type) {
            paySign = type;
            payXJImage.setImageResource(R.mipmap.icon_common_gou_nor);
            payKJImage.setImageResource(R.mipmap.icon_common_gou_nor);
            payWXImage.setImageResource(R.mipmap.icon_common_gou_nor);
            payWXAnotherImage.setImageResource(R.mipmap.icon_common_gou_nor);
            imageView.setImageResource(R.mipmap.icon_common_gou_hov);
            tvPayTips.setText(imageView.equals(payWXAnotherImage) ? "找好友代付" : "确认支付");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.pay_xj_layout:
                // The balance option can only be chosen when the wallet covers the amount;
                // otherwise a toast appears and paySign keeps its previous value.
                if (payInfo.getAmount() > WalletUser.getBalance().getAmount()) {
                    ToastUtil.show("余额不足，请选择其他支付方式！");
                } else {
                    selectPayType(payXJImage, 0);
                }
                break;
            case R.id.pay_kj_layout:
                selectPayType(payKJImage, 1);
                break;
            case R.id.pay_wx_layout:
                selectPayType(payWXImage, 2);
                break;
            case R.id.pay_wx_another_layout:
                selectPayType(payWXAnotherImage, -1);
                break;
            case R.id.pay_confirm:
                // WeChat goes straight to pay() and skips the password check.
                if (paySign == 2){
                    pay();
                }
                else {
                    // Friend pay does not pay at all. It joins the order numbers with commas, so
                    // rows A1 and B2 give "A1,B2", and hands them with the formatted amount to the
                    // share helper.
                    if (paySign == -1) {
                        StringBuilder orderStr = new StringBuilder();
                        for (int i = 0; i < orderList.size(); i++) {
                            orderStr.append(orderList.get(i).getOrderNumber());
                            if (i < orderList.size() - 1) {
                                orderStr.append(",");
                            }
                        }
                        ShareUtils.getInstance().sharePay(getBaseActivity(), orderStr.toString(), Utils.getMoneyString(payInfo.getAmount()));
                    } else {
                        // Balance and bank card first confirm that a payment password exists;
                        // checkPwdState calls pay() only when the server answers yes.
                        checkPwdState();
                    }
                }
                break;
        }
    }

    /**
     * Dispatches on paySign. Balance asks for the password and pays from the wallet; bank card
     * shows a notice dialog; WeChat checks that the app is installed; any other value asks the
     * user to pick a method.
     */
    private void pay() {
        switch (paySign) {
            case 0:
                PasswordDialog.inputPassword(getFragmentManager(), new PasswordDialog.Callback() {
                    @Override
                    public void onFinishInput(String password) {
                        payCashAmount(password);
                    }
                });
                break;
            case 1:
                // Only the negative button goes on to the card payment page; the positive button
                // does nothing.
                TwoButtonDialog dialog = TwoButtonDialog.newInstance(getResources().getString(R.string.allin_pay_hint), "取消", "确定", 0);
                dialog.setOperator(new TwoButtonDialog.Operator() {
                    @Override
                    public void clickPositiveButton() {

                    }

                    @Override
                    public void clickNegativeButton() {
                        payH5Quick();
                    }
                });
                dialog.show(getFragmentManager(), null);
                break;
            case 2:
                checkWX();
                break;
            default:
                ToastUtil.show("请选择支付方式");
                break;
        }
    }

    /**
     * Posts the order types, the formatted amount and the entered password. Success needs both a
     * successful response and a state of ok in any letter case. Otherwise it shows the server's
     * msg, or the response message when the response itself failed.
     */
    private void payCashAmount(String password) {
        RequestBuilder requestBuilder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/service/cloud/payOrderService")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("orderNumberAndTypes", payInfo.getOrderNumberAndTypes())
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()))
                .addParameter("payPwd", password);

        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable ex) {
                hideLoading();
                ToastUtil.show("付款失败");
            }

            @Override
            public void onSuccess(QDZResponse response) {
                hideLoading();
                if (response.isSuccess()) {
                    String state = response.getDatabody().getAsJsonObject().get("state").getAsString();
                    if (state.equalsIgnoreCase("ok")) {
                        paySuccess();
                    } else {
                        ToastUtil.show(response.getDatabody().getAsJsonObject().get("msg").getAsString());
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

    //微信支付
    private void checkWX() {
        // The web payment hands off to the WeChat app, so when the app is missing the user only
        // sees a dialog and no request is sent.
        boolean isInstallWX = Utils.isInstalled(getContext(), "com.tencent.mm");
        if (isInstallWX) {
            payH5Wechat();
        } else {
            OneButtonDialog dialog = OneButtonDialog.newInstance("您还没有安装微信，请先下载微信客户端", "确定");
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Creates the server-side WeChat order for the order types and amount, and also sends this
     * app's package name and label.
     */
    private void payH5Wechat() {
        RequestBuilder builder = RequestBuilder.post()
                .url("https://pay.cloudshop.example/api/H5/unifiedOrder")
                .useCookie("https://pay.cloudshop.example")
                .addParameter("business", "cloudService")
                .addParameter("equipMentType", "Android")
                .addParameter("orderNumberAndTypes", payInfo.getOrderNumberAndTypes())
                .addParameter("totalPrice", Utils.getMoneyString(payInfo.getAmount()))
                .addParameter("amount", Utils.getMoneyString(payInfo.getAmount()));
        builder.addParameter("packageName", YiStoreApp.getInstance().getPackageName());
        try {
            // Resolves the app label resource; if the package lookup throws, the request goes out
            // without appName.
            builder.addParameter("appName", getActivity().getResources().getString(YiStoreApp.getInstance().getPackageManager().getPackageInfo(YiStoreApp.getInstance().getPackageName(), 0).applicationInfo.labelRes));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        request(builder, new QDZRequestListener() {
            @Override
            public void onStart() {
                // The loading dialog stays up through the whole WeChat flow. Only a failure here
                // or a final poll result hides it.
                showLoadingDialog("");
                // Re-enabled when polling reports that the payment did not go through.
                payConfirm.setEnabled(false);
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
                ToastUtil.show("付款失败");
            }

            @Override
            public void onSuccess(QDZResponse result) {
                if (result.isSuccess()) {
                    WebSettings webSettings;
                    try {
                        JSONObject body = new JSONObject(result.getDatabody().toString());
                        // The page URL is h5Url with wxPayUrl appended as a query parameter;
                        // optString turns a missing key into an empty string.
                        final String url = body.optString("h5Url") + "?wxPayUrl=" + body.optString("wxPayUrl");
                        // Kept for wxRunnable, whose polling starts only once the payment app
                        // returns.
                        wxReqNumber = body.optString("reqNumber");

                        // The WebView is never added to a layout here; it loads the page and runs
                        // the page's script without being shown.
                        final WebView webView = new WebView(getActivity());
                        webView.setWebViewClient(new WebViewClient() {

                            // Counts finished page loads, so the payment script runs only once and
                            // not on later loads.
                            int n = 1;

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                                boolean isIntercept;
                                // The payment app link is launched with request code 544 instead
                                // of being loaded, and onActivityResult starts polling when that
                                // activity returns. Any other URL gets the default handling.
                                if (urlString.startsWith("weixin://wap/")) {
                                    final Uri content_url = Uri.parse(urlString);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                                    startActivityForResult(intent, 544);
                                    isIntercept = true;
                                } else {
                                    isIntercept = super.shouldOverrideUrlLoading(view, urlString);
                                }
                                return isIntercept;
                            }

                            @RequiresApi(api = 19)
                            @Override
                            public void onPageFinished(WebView view, String s) {
                                super.onPageFinished(view, s);

                                // First finish only: n goes from 1 to 2, so later loads skip the
                                // call. evaluateJavascript needs API 19, hence the annotation.
                                if (n == 1) {
                                    n = n + 1;
                                    view.evaluateJavascript("javascript:clickH5Pay()", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String s) {
                                        }
                                    });
                                }
                            }
                        });
                        webSettings = webView.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                        webView.loadUrl(url);
                        // Returning keeps the loading dialog up. Only an unsuccessful response or
                        // a body that fails to parse reaches the failure toast below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideLoadingDialog();
                ToastUtil.show("支付失败");
            }
        });
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment; it schedules every poll
     * run.
     */
    Handler wxHandler = new Handler();
    /**
     * Each run sends one state request for wxReqNumber and decides from the answer whether to
     * queue another run 2000 ms later. Failed requests, unsuccessful responses, unparsable bodies
     * and USERPAYING retry; every other answer ends the poll.
     */
    Runnable wxRunnable = new Runnable() {
        @Override
        public void run() {
            RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.cloudshop.example/api/H5/checkPayH5State")
                    .addParameter("reqNumber", wxReqNumber);
            request(requestBuilder, new QDZRequestListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFail(Throwable e) {
                    ToastUtil.show(e.getMessage());
                    // Shows the error message and retries after 2000 ms, with no cap on attempts.
                    wxHandler.postDelayed(wxRunnable, 2000);
                }

                @Override
                public void onSuccess(QDZResponse result) {
                    if (result.isSuccess()) {
                        try {
                            JSONObject body = new JSONObject(result.getDatabody().toString());
                            // A payState of SUCCESS wins over tradeState and ends the flow;
                            // removeCallbacks also drops any run already queued.
                            if (body.optString("payState").equals("SUCCESS")) {
                                hideLoadingDialog();
                                wxHandler.removeCallbacks(wxRunnable);
                                paySuccess();
                                return;
                            }
                            // Without a success payState, tradeState decides: NOTPAY re-enables
                            // confirm and reports a cancel, USERPAYING keeps polling, and PAYERROR
                            // shows the server's payMsg.
                            switch (body.optString("tradeState")) {
                                case "NOTPAY":  //未支付
                                    payConfirm.setEnabled(true);
                                    hideLoadingDialog();
                                    ToastUtil.show("取消支付");
                                    return;
                                case "USERPAYING":  //支付中
                                    wxHandler.postDelayed(wxRunnable, 2000);
                                    return;
                                case "PAYERROR":    //支付失败
                                    hideLoadingDialog();
                                    payConfirm.setEnabled(true);
                                    ToastUtil.show(body.optString("payMsg"));
                                    wxHandler.removeCallbacks(wxRunnable);
                                    return;
                                // Any other tradeState stops polling: the payment did not go through.
                                default:
                                    hideLoadingDialog();
                                    payConfirm.setEnabled(true);
                                    ToastUtil.show("支付失败");
                                    return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached after an unsuccessful response or a JSON parse error; polling
                    // continues.
                    wxHandler.postDelayed(wxRunnable, 2000);
                }
            });
        }
    };

    /**
     * Bank card payment runs in a web page. The URL carries the order types, the formatted amount,
     * the user's sn and id, and fixed isStore and type values.
     */
    private void payH5Quick() {
        String payPath = "https://pay.cloudshop.example/weixin/payInfo.html?orderNumberAndTypes=" + payInfo.getOrderNumberAndTypes()
                + "&amount=" + Utils.getMoneyString(payInfo.getAmount()) +
                "&isStore=5&sn=" + AppUser.getSn() + "&id=" + AppUser.getUser().getId() + "&type=1";
        WebViewFragment.openUrl(this, "银行卡支付", payPath);
    }

    /**
     * Passes payInfo's order number to the success page; after init that number is comma-joined
     * for group payments. Then it finishes the hosting activity.
     */
    private void paySuccess() {
        Bundle bundle = new Bundle();
        bundle.putString("number", payInfo.getOrderNumber());
        JumpUtil.jump(getContext(), PaySuccessFragment.class.getName(), "付款成功", bundle);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // A pending poll would otherwise still run after the page is gone.
        wxHandler.removeCallbacks(wxRunnable);
        super.onDestroy();
    }

    /**
     * Request 544 is the payment app launched from the WebView. Polling starts at once whatever
     * the result code, because the outcome comes from the server poll. Request 18 with result code
     * 19 also counts as paid.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (544 == requestCode) {
            //调用微信支付查询接口
            wxHandler.post(wxRunnable);
        }

        if (18 == requestCode && 19 == resultCode) {
            paySuccess();
        }
    }

    /**
     * Asks the server whether a payment password is set. An answer of yes continues into pay(); no
     * offers a dialog whose positive button opens the password setup page; any other value does
     * nothing. A failed request only hides the loading view.
     */
    private void checkPwdState() {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://pay.cloudshop.example/user/account/valipaypwd")
                .useCookie("https://pay.cloudshop.example");
        request(requestBuilder, new QDZRequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable ex) {
                hideLoading();
            }

            @Override
            public void onSuccess(QDZResponse response) {
                hideLoading();
                if (response.isSuccess()) {
                    String state = response.getDatabody().getAsJsonObject().get("pwd").getAsString();
                    switch (state) {
                        case "yes":
                            pay();
                            break;
                        case "no":
                            TwoButtonDialog dialog = TwoButtonDialog.newInstance("请先设置支付密码", "前往设置", "取消", 0);
                            dialog.setOperator(new TwoButtonDialog.Operator() {
                                @Override
                                public void clickPositiveButton() {
                                    JumpUtil.jump(getContext(), SetPwdFragment.class.getName(), "设置支付密码");
                                }

                                @Override
                                public void clickNegativeButton() {
                                }
                            });
                            dialog.show(getFragmentManager(), null);
                            break;
                    }
                } else {
                    ToastUtil.show(response.getMsg());
                }
            }
        });
    }

}
