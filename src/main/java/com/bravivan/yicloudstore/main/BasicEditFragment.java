/*
 * Lets the store owner review and edit the store's basic profile (head image, name, contact,
 * service phone, region and detail address) before moving on to the settlement screen. onCreate
 * binds the views, and initViews then fetches the stored record, whose values pre-fill the fields
 * and the province, city, area and county ids. The region picker and the image chain (pick, crop,
 * compress, upload) each write shared fields. checkInput validates the form, and jumpNext then
 * packs every field, plus the fetched record as JSON, into a Bundle for SettlementEditFragment.
 * curDeep links the picker to validation.
 */
package com.bravivan.yicloudstore.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.YiStoreApp;
import com.bravivan.yicloudstore.address.library.DataProvider;
import com.bravivan.yicloudstore.address.library.SelectedListener;
import com.bravivan.yicloudstore.address.library.Selector;
import com.bravivan.yicloudstore.address.model.ModelArea;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.base.OnKeyDownListener;
import com.bravivan.yicloudstore.dialog.BottomDialog;
import com.bravivan.yicloudstore.dialog.ChooseImageDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.CropUtil;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.StoreNew;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class BasicEditFragment extends BaseNotifyFragment implements View.OnClickListener {
    //门店头像
    private CircleImageView ivStoreHead;
    private EditText etStoreName;
    private EditText etStoreLinkman;
    private EditText etServiceCell;
    private TextView tvStoreArea;
    /**
     * Region ids kept as strings. They are filled from the fetched record in setBasicInfo or from
     * the preId values the picker passes to provideData, and jumpNext forwards them unchanged.
     */
    private String province;
    private String city;
    private String area;
    private String county;
    private EditText etDetailAddress;
    /**
     * Store record parsed in getStoreData; it stays null until that request succeeds.
     */
    private StoreNew storeNew;
    private String storeName;
    private String storeLinkman;
    private String serviceCell;
    /**
     * JSON text of storeNew, passed on so the next screen receives the whole fetched record.
     */
    private String storeInfo;
    private String detailAddress;
    /**
     * URL of the store head image: the fetched value, or the saveurl returned by a successful
     * upload.
     */
    private String storeHead;

    private BottomDialog dialog;
    /**
     * Becomes true once a region selection has hidden the bottom dialog. Later taps then re-show
     * that same dialog instead of building a new Selector.
     */
    private boolean isHided = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_basic_edit);
        // findViews also runs initViews and registerViews, so every view is bound before the store
        // request can write to it.
        findViews();
    }

    @Override
    protected void findViews() {
        ivStoreHead = findViewById(R.id.iv_store_head);
        etStoreName = findViewById(R.id.et_store_name);
        etStoreLinkman = findViewById(R.id.et_store_linkman);
        etServiceCell = findViewById(R.id.et_service_cell);
        etDetailAddress = findViewById(R.id.et_detail_address);
        tvStoreArea = findViewById(R.id.tv_store_area);
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // Created here because onDestroy dismisses it unconditionally and the region row may
        // re-show it later.
        dialog = new BottomDialog(getContext());
        getStoreData();
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.tv_basic_next).setOnClickListener(this);
        findViewById(R.id.store_area_layout).setOnClickListener(this);
        findViewById(R.id.store_head_layout).setOnClickListener(this);
        // The toolbar back button calls AppUser.tokenOut and then clears all activities. The
        // hardware back key only clears activities, and returning true consumes the key so the
        // default back handling does not also run.
        final ContainerActivity activity = getContainerActivity();
        if (activity != null) {
            activity.onBackButtonClick(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppUser.tokenOut(activity);
                    activity.removeALLActivity();
                }
            });

            activity.setOnKeyDownListener(new OnKeyDownListener() {
                @Override
                public boolean onKeyDown(int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.removeALLActivity();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop result is handled. The chain runs crop, then Luban compression, then
        // upload, then display.
        switch (requestCode) {
            case Crop.REQUEST_CROP:

                if (resultCode == Activity.RESULT_OK) {
                    // The cropped image's Uri is turned into a file path so Luban can load it as a
                    // File.
                    final String path = Utils.uriToFile(YiStoreApp.getInstance(), Crop.getOutput(data));
                    Luban.get(YiStoreApp.getInstance())
                            .load(new File(path))                     //传入要压缩的图片
                            .putGear(Luban.THIRD_GEAR)      //设定压缩档次
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    // 压缩开始前调用，启动 loading UI
                                    showLoading();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    // 压缩成功后调用，上传图片
                                    hideLoading();
                                    // The upload subscriber shows its own loading indicator. On a
                                    // successful response the returned saveurl becomes storeHead,
                                    // which jumpNext later sends. An error or an unsuccessful
                                    // response leaves the earlier storeHead in place.
                                    UploadImageUtil.uploadImage(file.getPath(), new Subscriber<UploadImageUtil.Response>() {
                                        @Override
                                        public void onStart() {
                                            showLoading();
                                        }

                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            hideLoading();
                                        }

                                        @Override
                                        public void onNext(UploadImageUtil.Response response) {
                                            hideLoading();
                                            if (response.isSuccess()) {
                                                storeHead = response.getSaveurl();
                                                ImageLoadUtils.loadImage(YiStoreApp.getInstance(), storeHead, ivStoreHead);
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // 当压缩过程出现问题时调用
                                    hideLoading();
                                }
                            }).launch();    //启动压缩

                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // dialog is always assigned in initViews during onCreate, so it is non-null here.
        dialog.dismiss();
        super.onDestroy();
    }

    private void showPicDialog() {
        // Of the three callbacks, only onGetImage acts. It hands the chosen path to CropUtil with
        // this fragment as the target.
        final ChooseImageDialog dialog = ChooseImageDialog.newInstance(true);
        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {

            @Override
            public void onShowBigImage() {

            }

            @Override
            public void onGetOrgPath(String path) {

            }

            @Override
            public void onGetImage(String path) {
                CropUtil.crop(YiStoreApp.getInstance(), path, BasicEditFragment.this);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void showAddressDialog() {
        // Built with 4, the same depth that the switch in provideData and the curDeep test in
        // checkInput use.
        final Selector selector = new Selector(getContext(), 4, true);
        selector.setDataProvider(new DataProvider() {

            @Override
            public void provideData(int currentDeep, int preId, final DataReceiver receiver) {
                // Each data request records its depth and stores preId in the field for that
                // depth; for example, preId 110 at depth 2 sets city to "110". curDeep therefore
                // ends at the last depth requested, and checkInput needs it to be 4.
                curDeep = currentDeep;
                switch (currentDeep) {
                    case 1:
                        province = preId + "";
                        break;
                    case 2:
                        city = preId + "";
                        break;
                    case 3:
                        area = preId + "";
                        break;
                    case 4:
                        county = preId + "";
                        break;
                }
                // The child areas of preId are fetched, and the receiver is handed them when the
                // request returns.
                getAreaData(preId, receiver);
            }
        });
        selector.setSelectedListener(new SelectedListener() {

            @Override
            public void onAddressSelected(ArrayList<ModelArea> selectedAreas, int formatConfig) {
                // Joins the selected names with a space after each, so areas A and B give "A B ".
                StringBuilder sb = new StringBuilder();
                for (ModelArea selected : selectedAreas) {
                    String name = selected.getName() + " ";
                    sb.append(name);
                }
                String areaStr = sb.toString();
                tvStoreArea.setText(areaStr);
                // hide rather than dismiss keeps the built picker, so onClick can show it again
                // once isHided is true.
                dialog.hide();
                isHided = true;

            }
        });
        dialog.init(selector);
        dialog.show();
    }

    private void getAreaData(int currentAreaId, final DataProvider.DataReceiver receiver) {
        request(RequestBuilder.get().url("https://store-api.example/area/getarea")
                .addParameter("onid", currentAreaId == -1 ? "" : String.valueOf(currentAreaId)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // The receiver is not called on failure, so the picker gets no data for that
                // level; the message is shown through loadingEmpty instead.
                loadingEmpty("查询区域信息失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                // When data is null the receiver is not called either.
                if (result.getData() != null) {
                    List<ModelArea> modelAreaList = result.convertDataToList(ModelArea.class);
                    receiver.send(modelAreaList);
                }
            }
        });
    }

    /**
     * Deepest region level requested so far. It is 0 until the picker is used, and setBasicInfo
     * sets it to 4 when the fetched record has an address.
     */
    private int curDeep = 0;

    private void checkInput() {
        // Checks run in form order and stop at the first failure with a toast. The name must be 1
        // to 16 characters, so a 17-character name fails.
        storeName = etStoreName.getText().toString();
        if (TextUtils.isEmpty(storeName)) {
            ToastUtil.show("门店名称不能为空！");
            return;
        } else if (storeName.length() > 16) {
            ToastUtil.show("门店名称超过限制！");
            return;
        }
        storeLinkman = etStoreLinkman.getText().toString();
        if (TextUtils.isEmpty(storeLinkman)) {
            ToastUtil.show("门店联系人不能为空！");
            return;
        }
        // The contact must be 2 to 8 characters, so a single character fails the lower bound.
        int storeLinkmanLen = etStoreLinkman.length();
        if (storeLinkmanLen < 2) {
            ToastUtil.show("门店联系人不得低于2个有效字符！");
            return;
        } else if (storeLinkmanLen > 8) {
            ToastUtil.show("门店联系人超过限制！");
            return;
        }
        serviceCell = etServiceCell.getText().toString();
        if (TextUtils.isEmpty(serviceCell)) {
            ToastUtil.show("客服电话号码不能为空！");
            return;
        }
        String storeArea = tvStoreArea.getText().toString();
        // Filled region text is not enough: curDeep must be 4, so a selection that stopped at a
        // shallower level fails.
        if (TextUtils.isEmpty(storeArea)||curDeep!=4) {
            ToastUtil.show("门店区域不能为空");
            return;
        }
        detailAddress = etDetailAddress.getText().toString();
        if (TextUtils.isEmpty(detailAddress)) {
            ToastUtil.show("详细地址不能为空！");
            return;
        } else if (detailAddress.length() > 35) {
            ToastUtil.show("详细地址超过限制！");
            return;
        }
        // Reached only after every check above passes.
        jumpNext();
    }

    private void jumpNext() {
        // Some values may be null: storeHead when no head was fetched or uploaded, the region ids
        // when neither the fetch nor the picker set them, and storeInfo when the fetch failed.
        Bundle bundle = new Bundle();
        bundle.putString("storeHead", storeHead);
        bundle.putString("storeName", storeName);
        bundle.putString("storeLinkman", storeLinkman);
        bundle.putString("serviceCell", serviceCell);
        bundle.putString("detailAddress", detailAddress);
        bundle.putString("province", province);
        bundle.putString("city", city);
        bundle.putString("area", area);
        bundle.putString("county", county);
        bundle.putString("storeInfo", storeInfo);
        JumpUtil.jump(getContext(), SettlementEditFragment.class.getName(), "结算信息", bundle);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_basic_next:
                checkInput();
                break;
            case R.id.store_head_layout:
                showPicDialog();
                break;
            case R.id.store_area_layout:
            case R.id.iv_card_front:
                // After the first selection the hidden dialog is shown again with its state.
                // Before that, a new Selector is built.
                if (isHided) {
                    dialog.show();
                } else {
                    showAddressDialog();
                }
                break;
        }
    }

    private void getStoreData() {
        request(RequestBuilder.get().url("https://store-api.example/store/checkShowDetail").addParameter("storeId", AppUser.getUser().getStoreId()), new RequestListener() {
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
                // Only a successful response is parsed. Otherwise the fields stay empty and
                // storeInfo stays null.
                if (result.isSuccess()) {
                    storeNew = result.convertDataToObject(StoreNew.class);
                    // Serializes the record back to JSON with the project's Gson so the next
                    // screen gets all of it.
                    storeInfo = JsonUtil.newGson().toJson(storeNew);
                    setBasicInfo();
                }
            }
        });
    }

    private void setBasicInfo() {
        // Each field is written only when the record's value is non-empty, so empty values leave
        // the current content untouched.
        storeHead = storeNew.getHead();
        if (!TextUtils.isEmpty(storeHead)) {
            ImageLoadUtils.loadCircleImage(YiStoreApp.getInstance(), storeHead, ivStoreHead);
        }
        String nickName = storeNew.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            int nickNameLen = nickName.length();
            etStoreName.setText(nickName);
            // Puts the cursor after the pre-filled name.
            etStoreName.setSelection(nickNameLen);
        }
        String userName = storeNew.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            etStoreLinkman.setText(userName);
        }
        String servicePhone = storeNew.getServicePhone();
        if (!TextUtils.isEmpty(servicePhone)) {
            etServiceCell.setText(servicePhone);
        }
        String storeAddress = storeNew.getStoreAddress();
        if (!TextUtils.isEmpty(storeAddress)) {
            tvStoreArea.setText(storeAddress);
            // A stored address counts as a complete region, so checkInput passes the region check
            // without the picker being opened.
            curDeep = 4;

        }
        String detailAddress = storeNew.getDetaileAddress();
        if (!TextUtils.isEmpty(detailAddress)) {
            etDetailAddress.setText(detailAddress);
        }
        // The record's region ids become the values jumpNext sends, unless the picker replaces
        // them.
        String provinceStr = storeNew.getProvince();
        if (!TextUtils.isEmpty(provinceStr)) {
            province = provinceStr;
        }
        String cityStr = storeNew.getCity();
        if (!TextUtils.isEmpty(cityStr)) {
            city = cityStr;
        }
        String areaStr = storeNew.getArea();
        if (!TextUtils.isEmpty(areaStr)) {
            area = areaStr;
        }
        String countyStr = storeNew.getCounty();
        if (!TextUtils.isEmpty(countyStr)) {
            county = countyStr;
        }
    }
}
