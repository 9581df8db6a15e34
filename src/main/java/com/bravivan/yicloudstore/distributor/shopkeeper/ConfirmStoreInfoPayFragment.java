/*
 * Confirms the details of a store whose opening fee is not zero, takes payment through a WeChat H5
 * page, and creates the store only after the server reports the payment as successful. A tap
 * fetches an order number. payH5Wechat then asks the checkout service for a payment page and loads
 * it in a WebView that is never added to the layout. That WebView runs the page's pay script and
 * hands the weixin link to WeChat with request code 0x220. When that activity returns, wxRunnable
 * polls the payment state every two seconds using wxReqNumber. On success it calls addAPPStore,
 * which closes the flow through request 18 and result 19.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.OneButtonDialog;
import com.bravivan.yicloudstore.money.PayInfo;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认门店信息（开通费用不为0）
 *
 * */

public class ConfirmStoreInfoPayFragment extends BaseNotifyFragment implements View.OnClickListener {

	/**
	 * Each field below stays null when its key is missing from the arguments.
	 */
	private String 						storeHead;						//门店图标
	private String 						storeName;						//门店名称
	private String                      storeLinkman;                   //联系人
	private String                      serviceCell;                    //客服电话
	private String                      detailAddress;                  //详细地址
	private String                      province;               		//省
	private String                      city;                  			//市
	private String                      area;                  			//区
	private String                      county;                     	//县
	private String                      realName;                       //管理员姓名
	private String                      cellCode;                       //手机号
	private String                      cardCode;                       //身份证号
	private String                      frontImage;                     //身份证正面照片
	private String                      backImage;                      //身份证反面照片
	private String                      businessLicense;                //营业执照注册号
	private String                      businessLicensePic;             //营业执照照片
	/**
	 * Must hold text that Double.parseDouble accepts, because both initViews and getStoreAPPPay
	 * parse it. A missing value throws NullPointerException and a malformed one throws
	 * NumberFormatException.
	 */
	private String 						commonStoreCost;                //开通费用

	private TextView 					tvStoreName;					//门店名称
	private TextView 					tvRealName;						//管理员姓名
	private TextView 					tvCellCode;						//管理员手机号
	private TextView 					tvCardCode;						//管理员身份证号
	private TextView 					tvOpenAmount;					//开通金额

	/**
	 * Set by getStoreAPPPay and combined with commonStoreCost into payInfo, which payH5Wechat
	 * reads, so unifiedOrder can only run after that request succeeds.
	 */
	private String                      orderNumbers;                   //订单号
	PayInfo payInfo;
	private TextView                wxPay;                          //微信支付
	/**
	 * Every delayed post and removal of wxRunnable goes through this one handler, so onDestroy can
	 * stop the polling loop with a single removeCallbacks.
	 */
	Handler wxHandler= new Handler();
	// 轮询微信H5支付状态
	Runnable wxRunnable = new Runnable() {
		@Override
		public void run() {
			// Uses wxReqNumber, which is set only after a successful unifiedOrder reply, so
			// polling is meaningful only after payH5Wechat has run.
			RequestBuilder requestQDZBuilder = RequestBuilder.post().url("https://checkout.shop.example/api/H5/checkPayH5State")
					.addParameter("reqNumber",wxReqNumber);
			request(requestQDZBuilder, new QDZRequestListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFail(Throwable error) {
					// A request failure does not end polling; it retries after 2000 ms, and the
					// loop runs until a final state is seen or onDestroy removes it.
					wxHandler.postDelayed(wxRunnable, 2000);
				}

				@Override
				public void onSuccess(QDZResponse response) {
					if (response.isSuccess()) {
						try {
							JSONObject obj=new JSONObject(response.getDatabody().toString());
							// payState is checked before tradeState, so a payState of SUCCESS
							// creates the store whatever tradeState says.
							if(obj.optString("payState").equals("SUCCESS")){
								hideLoading();
								// Clears any queued poll so the loop stops here before the store
								// is created.
								wxHandler.removeCallbacks(wxRunnable);
								addAPPStore();
								return;
							}
							// tradeState decides the other outcomes. NOTPAY ends the loop as a
							// cancellation, USERPAYING polls again after two seconds, and PAYERROR
							// shows the server's payMsg. Any other value, including an empty one,
							// ends as a failure. Every branch that ends the loop re-enables the
							// pay button and closes the loading dialog.
							switch(obj.optString("tradeState")){
								case "NOTPAY":
								hideLoadingDialog();
								wxPay.setEnabled(true);
								ToastUtil.show("取消支付");
								return;
								case "USERPAYING":
									wxHandler.postDelayed(wxRunnable, 2000);
									return;
								case "PAYERROR":
									hideLoadingDialog();
									wxPay.setEnabled(true);
									ToastUtil.show(obj.optString("payMsg"));
									wxHandler.removeCallbacks(wxRunnable);
									return;
									default:
										hideLoadingDialog();
										wxPay.setEnabled(true);
										ToastUtil.show("支付失败");
										return;

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Reached when the reply is unsuccessful or its body is not valid JSON. Both
					// cases count as "not known yet" and schedule another poll.
					wxHandler.postDelayed(wxRunnable, 2000);
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run before findViews, because initViews reads the argument fields, including
		// commonStoreCost.
		init();
		setContentView(R.layout.fragment_add_confirm_info_pay);
		findViews();
	}

	private void init() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			if (bundle.containsKey("storeHead"))
				storeHead = bundle.getString("storeHead");
			if (bundle.containsKey("storeName"))
				storeName = bundle.getString("storeName");
			if (bundle.containsKey("storeLinkman"))
				storeLinkman = bundle.getString("storeLinkman");
			if (bundle.containsKey("serviceCell"))
				serviceCell = bundle.getString("serviceCell");
			if (bundle.containsKey("detailAddress"))
				detailAddress = bundle.getString("detailAddress");
			if (bundle.containsKey("province"))
				province = bundle.getString("province");
			if (bundle.containsKey("city"))
				city = bundle.getString("city");
			if (bundle.containsKey("area"))
				area = bundle.getString("area");
			if (bundle.containsKey("county"))
				county = bundle.getString("county");
			if (bundle.containsKey("realName"))
				realName = bundle.getString("realName");
			if (bundle.containsKey("cellCode"))
				cellCode = bundle.getString("cellCode");
			if (bundle.containsKey("cardCode"))
				cardCode = bundle.getString("cardCode");
			if (bundle.containsKey("frontImage"))
				frontImage = bundle.getString("frontImage");
			if (bundle.containsKey("backImage"))
				backImage = bundle.getString("backImage");
			if (bundle.containsKey("businessLicense"))
				businessLicense = bundle.getString("businessLicense");
			if (bundle.containsKey("businessLicensePic"))
				businessLicensePic = bundle.getString("businessLicensePic");
			if (bundle.containsKey("commonStoreCost"))
				commonStoreCost = bundle.getString("commonStoreCost");
		}
	}

	@Override
	protected void findViews() {
		tvStoreName = findViewById(R.id.tv_store_name);
		tvRealName = findViewById(R.id.tv_real_name);
		tvCellCode = findViewById(R.id.tv_cell_code);
		tvCardCode = findViewById(R.id.tv_card_code);
		tvOpenAmount = findViewById(R.id.tv_open_amount);

		initViews();
	}

	@Override
	protected void initViews() {
		tvStoreName.setText(storeName);
		tvRealName.setText(realName);
		tvCellCode.setText(cellCode);
		tvCardCode.setText(cardCode);
		// Parses the fee and shows it as money text; this throws if commonStoreCost is missing or
		// not numeric.
		tvOpenAmount.setText(Utils.getRMBMoneyString(Double.parseDouble(commonStoreCost)));
		wxPay = findViewById(R.id.wx_pay);
		// Besides this listener, wxPay is disabled when unifiedOrder starts and is re-enabled only
		// by the polling branches that end a payment.
		wxPay.setOnClickListener(this);

	}

	@Override
	public void onDestroy() {
		// Removes any pending poll so no delayed request runs after the fragment is destroyed.
		wxHandler.removeCallbacks(wxRunnable);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Same as the free flow: 18 is the request code of the success screen and 19 is the result
		// it sets.
		if (18 == requestCode && 19 == resultCode) {
			ContainerActivity containerActivity = getContainerActivity();
			if (null != containerActivity) {
				containerActivity.setResult(19);
				containerActivity.finish();
			}
		}
		// 0x220 is the request code used when the WebView hands the weixin link to another
		// activity. Polling starts as soon as that activity returns, whatever its result code,
		// because the outcome is read from the server and not from the returned intent.
		if (requestCode == 0x220) {//微信支付
			wxHandler.post(wxRunnable);
		}
	}

	/**
	 * First step of payment: the server issues an order number, and no parameters are sent. The
	 * loading dialog opened in onStart stays up through payForWXH5 and payH5Wechat until one of
	 * them hides it.
	 */
	private void getStoreAPPPay() {
		request(RequestBuilder.post()
				.url("https://api.shop.example/store/getStoreApppay"), new RequestListener() {

			@Override
			public void onStart() {
				showLoadingDialog("");
			}

			@Override
			public void onFail(Throwable error) {
				hideLoadingDialog();
			}

			@Override
			public void onSuccess(Response response) {
				if (response.isSuccess()) {
					orderNumbers = response.getData().getAsString();
					// The store pay type and the order number feed getOrderNumberAndTypes. The
					// amount is the same fee shown on screen.
					payInfo = PayInfo.newPayInfo(PayInfo.PAY_TYPE_STORE)
							.setOrderNumber(orderNumbers)
							.setAmount(Double.parseDouble( commonStoreCost));
					payForWXH5();
				} else {
					hideLoadingDialog();
					ToastUtil.show(response.getMessage());
				}
			}
		});
	}

	private String wxReqNumber;                                         //微信H5支付请求号

	/*调取微信H5支付*/
	private void payForWXH5() {
			// "com.tencent.mm" is the WeChat package. Without it the pay link cannot be opened, so
			// the loading dialog is closed and the user is told to install WeChat.
			if (Utils.isInstalled(getContext(), "com.tencent.mm")) {
				payH5Wechat();
			} else {
				hideLoadingDialog();
				OneButtonDialog dialog = OneButtonDialog.newInstance("您还没有安装微信，请先下载微信客户端", "确定");
				dialog.show(getFragmentManager(), null);
			}
	}

	private void payH5Wechat() {
		// Attaches the cookie for the checkout host. totalPrice and amount both carry the same
		// formatted fee.
		RequestBuilder requestBuilder = RequestBuilder.post()
				.url("https://checkout.shop.example/api/H5/unifiedOrder")
				.useCookie("https://checkout.shop.example")
				.addParameter("business", "cloudService")
				.addParameter("equipMentType", "Android")
				.addParameter("orderNumberAndTypes", payInfo.getOrderNumberAndTypes())
				.addParameter("totalPrice", Utils.getMoneyString(payInfo.getAmount()))
				.addParameter("amount", Utils.getMoneyString(payInfo.getAmount()));
			// Adds the package name and the app's display label, read through labelRes from the
			// app's own package info. If the package lookup fails, the request still goes out
			// without appName.
			requestBuilder.addParameter("packageName", YiStoreApp.getInstance().getPackageName());
			try {
				String appName = getActivity().getResources().getString(YiStoreApp.getInstance().getPackageManager()
								.getPackageInfo(YiStoreApp.getInstance().getPackageName(), 0).applicationInfo.labelRes);
				requestBuilder.addParameter("appName", appName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		request(requestBuilder, new QDZRequestListener() {

			@Override
			public void onStart() {
				showLoadingDialog("");
				// Disables the pay button; only the polling branches that end a payment re-enable
				// it.
				wxPay.setEnabled(false);
			}

			@Override
			public void onFail(Throwable error) {
				hideLoadingDialog();
				ToastUtil.show("付款失败");
			}

			@Override
			public void onSuccess(QDZResponse response) {
				if (response.isSuccess()) {
					try {
						JSONObject obj=new JSONObject(response.getDatabody().toString());

						// The page address is h5Url with the WeChat link appended as the wxPayUrl
						// query value, unencoded. For example, h5Url "A" and wxPayUrl "B" give
						// "A?wxPayUrl=B". A missing key gives an empty string through optString.
						String url = obj.optString("h5Url")+"?wxPayUrl="+obj.optString("wxPayUrl");
						// Kept in a field because wxRunnable polls with it after WeChat returns.
						wxReqNumber = obj.optString("reqNumber");
						// Never added to a layout; it only runs the payment page so its script and
						// redirects can execute.
						WebView web = new WebView(getActivity());
						web.setWebViewClient(new WebViewClient() {
							// Counts finished page loads so the pay script runs once. n starts at
							// 1, the first onPageFinished runs clickH5Pay and sets n to 2, and any
							// later load, such as a redirect, skips it.
							int n=1;
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								boolean isIntercept;
								if (url.startsWith("weixin://wap/")) {
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									ConfirmStoreInfoPayFragment.this.startActivityForResult(intent,0x220);
									isIntercept = true;
								}else{
									isIntercept = super.shouldOverrideUrlLoading(view, url);
								}
								return isIntercept;

							}
							@RequiresApi(api = 19)
							@Override
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								// 页面首次加载完成后自动触发支付
								if (n == 1) {



									n++;
									// evaluateJavascript needs API 19, hence the annotation; the
									// script's return value is ignored.
									view.evaluateJavascript("javascript:clickH5Pay()", new ValueCallback<String>() {
										@Override
										public void onReceiveValue(String value) {

										}
									});
								}

							}



						});

						WebSettings webSettings = web.getSettings();
						// JavaScript must be enabled for clickH5Pay and for the payment page
						// itself to run.
						webSettings.setJavaScriptEnabled(true);
						webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


						web.loadUrl(url);

						// Returning here keeps the loading dialog open while the page and WeChat
						// take over; a polling branch closes it later.
						return;
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Reached on an unsuccessful reply or when the body is not valid JSON.
				hideLoadingDialog();
				ToastUtil.show("支付失败");
			}
		});
	}

	/**
	 * Same creation request as the free flow, called only from the polling loop once payState is
	 * SUCCESS.
	 */
	private void addAPPStore() {
		request(RequestBuilder.post()
				.url("https://api.shop.example/store/addappStore")
				.addParameter("head", storeHead)
				.addParameter("userName", storeLinkman)
				.addParameter("servicePhone", serviceCell)
				.addParameter("nickName", storeName)
				.addParameter("realName", realName)
				.addParameter("province", province)
				.addParameter("city",city)
				.addParameter("area",area)
				.addParameter("county", county)
				.addParameter("detaileAddress", detailAddress)
				.addParameter("phone", cellCode)
				.addParameter("idCard", cardCode)
				.addParameter("cardPic", frontImage)
				.addParameter("cardBackPic", backImage)
				.addParameter("businessLicense", businessLicense)
				.addParameter("businessLicensePic", businessLicensePic)
				.addParameter("flog", "0"), new RequestListener() {

			@Override
			public void onStart() {
				showLoadingDialog("");
			}

			@Override
			public void onFail(Throwable error) {
				hideLoadingDialog();
				ToastUtil.show("门店创建失败");
			}

			@Override
			public void onSuccess(Response response) {
				hideLoadingDialog();
				if (response.isSuccess()) {
					Bundle bundle = new Bundle();
					bundle.putString("storeName", storeName);
					bundle.putString("cellCode", cellCode);
					// Request code 18 matches the check in onActivityResult, which closes this
					// screen once the success screen returns 19.
					JumpUtil.jumpForResult(ConfirmStoreInfoPayFragment.this, CreateStoreSuccessFragment.class.getName(), "门店创建成功", bundle, 18);
				} else {
					hideLoadingDialog();
					ToastUtil.show(response.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each tap starts a new order request.
		getStoreAPPPay();
	}
}
