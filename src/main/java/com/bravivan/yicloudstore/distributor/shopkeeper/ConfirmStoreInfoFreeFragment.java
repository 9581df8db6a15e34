/*
 * Shows the store and administrator details collected earlier and, when the user taps create,
 * posts them all to the store-creation endpoint with no payment step. The details arrive as
 * fragment arguments and init copies them into string fields before initViews reads them. On a
 * successful reply it opens CreateStoreSuccessFragment with request code 18. When that screen
 * returns result 19, onActivityResult passes 19 on to this fragment's own container and finishes
 * it, so the creation flow closes together.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;

/**
 * 确认门店信息（开通费用0）
 *
 * */

public class ConfirmStoreInfoFreeFragment extends BaseNotifyFragment implements View.OnClickListener {

	/**
	 * Each field below stays null when its key is missing from the arguments; a null is then shown
	 * as empty text and handed to addParameter as null.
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

	private TextView 					tvStoreName;					//门店名称
	private TextView 					tvRealName;						//管理员姓名
	private TextView 					tvCellCode;						//管理员手机号
	private TextView 					tvCardCode;						//管理员身份证号

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must come first because findViews calls initViews, which copies the argument fields
		// into the text views; swapping the order would show empty values.
		init();
		setContentView(R.layout.fragment_add_confirm_info_free);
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
		}
	}

	/**
	 * Looks up the four summary views and then fills them, so the layout must already be set by
	 * onCreate.
	 */
	@Override
	protected void findViews() {
		tvStoreName = findViewById(R.id.tv_store_name);
		tvRealName = findViewById(R.id.tv_real_name);
		tvCellCode = findViewById(R.id.tv_cell_code);
		tvCardCode = findViewById(R.id.tv_card_code);

		initViews();
	}

	@Override
	protected void initViews() {
		tvStoreName.setText(storeName);
		tvRealName.setText(realName);
		tvCellCode.setText(cellCode);
		tvCardCode.setText(cardCode);

		// Only the create button gets this listener, so onClick has no need to check which view
		// was tapped.
		findViewById(R.id.create_store).setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 18 is the request code passed to jumpForResult below, and 19 is the result
		// CreateStoreSuccessFragment sets before it finishes. Any other pair is ignored and this
		// screen stays open.
		if (18 == requestCode && 19 == resultCode) {
			ContainerActivity containerActivity = getContainerActivity();
			if (null != containerActivity) {
				// Passing 19 on lets whichever screen started this container see that the store
				// was created.
				containerActivity.setResult(19);
				containerActivity.finish();
			}
		}
	}

	/**
	 * Sends every collected field in one POST, with "flog" always "0".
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

			}

			@Override
			public void onFail(Throwable error) {
				// Only request failures land here; a reply the server marks unsuccessful goes to
				// onSuccess, which shows the server's own message.
				ToastUtil.show("门店创建失败");
			}

			@Override
			public void onSuccess(Response response) {
				if (response.isSuccess()) {
					// Only the store name and the phone number go to the success screen, which
					// shows the phone number as the store account.
					Bundle bundle = new Bundle();
					bundle.putString("storeName", storeName);
					bundle.putString("cellCode", cellCode);
					// Request code 18 ties this launch to the check in onActivityResult.
					JumpUtil.jumpForResult(ConfirmStoreInfoFreeFragment.this, CreateStoreSuccessFragment.class.getName(), "门店创建成功", bundle, 18);
				} else {
					ToastUtil.show(response.getMessage());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Each tap on the create button sends a new creation request.
		addAPPStore();
	}
}
