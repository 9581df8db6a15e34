/*
 * Collects a new store's basic data: a cropped and uploaded head image, name, contact, service
 * phone, a four-level area and a detailed address. The head image goes from ChooseImageDialog to
 * CropUtil and returns through onActivityResult. It is then compressed by Luban and uploaded, and
 * the saved URL is kept in storeHead. The area comes from a Selector in a BottomDialog whose data
 * provider fetches each level from the area endpoint and records the ids per depth. checkInput
 * validates the fields in order and only on success calls jumpNext, which opens the settlement
 * page for a result under request code 18; a result of 19 closes this page's activity with 19 as
 * well.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.bravivan.yicloudstore.dialog.BottomDialog;
import com.bravivan.yicloudstore.dialog.ChooseImageDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.CropUtil;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.tools.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class AddBasicEditFragment extends BaseNotifyFragment implements View.OnClickListener{

    //控件
    private CircleImageView ivStoreHead;
    private EditText etStoreName, etStoreLinkman, etServiceCell, etDetailAddress;
    private TextView tvStoreArea;

    //保存的数据
    private String province, city , area, county;
    /**
     * Filled by checkInput from the inputs just before jumpNext puts them in the bundle; storeHead
     * is set only after an upload succeeds and is null until then.
     */
    private String storeHead, storeName, storeLinkman, serviceCell, detailAddress;

    /**
     * Created once in initViews and reused: the first area click builds the selector into it, and
     * later clicks only show it again.
     */
    private BottomDialog dialog;
    /**
     * Set once an area is picked, so the next click reopens the same selector instead of building
     * a new one.
     */
    private boolean isHided = false;
    /**
     * The last depth the selector asked data for; checkInput accepts the area only when this
     * equals 4.
     */
    private int curDeep = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_basic_edit);
        findViews();
    }

    @Override
    public void onDestroy() {
        // dialog is non-null here because onCreate builds it through findViews and initViews.
        dialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void findViews() {
        ivStoreHead = findViewById(R.id.iv_store_head);
        etStoreName = findViewById(R.id.et_store_name);
        etStoreLinkman = findViewById(R.id.et_store_linkman);
        etServiceCell = findViewById(R.id.et_service_cell);
        etDetailAddress = findViewById(R.id.et_detail_address);
        tvStoreArea = findViewById(R.id.tv_store_area);
        // initViews and registerViews are called from here, so findViews is meant to run once,
        // from onCreate.
        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        dialog = new BottomDialog(getContext());
    }

    @Override
    protected void registerViews() {
        findViewById(R.id.store_area_layout).setOnClickListener(this);
        findViewById(R.id.add_basic_next).setOnClickListener(this);
        findViewById(R.id.store_head_layout).setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK) {
                    // The crop output Uri is turned into a file path, then compressed by Luban
                    // with gear 3 before uploading.
                    final String path = Utils.uriToFile(YiStoreApp.getInstance(), Crop.getOutput(data));
                    Luban.get(YiStoreApp.getInstance()).load(new File(path)).putGear(3).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                            showLoading();
                        }

                        @Override
                        public void onSuccess(File file) {
                            // Compression and upload each show their own loading state, so the
                            // compression one is hidden before the upload starts.
                            hideLoading();
                            UploadImageUtil.uploadImage(file.getAbsolutePath(), new Subscriber<UploadImageUtil.Response>() {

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
                                public void onNext(UploadImageUtil.Response imageResponse) {
                                    hideLoading();
                                    // Only a successful upload replaces storeHead and the shown
                                    // head image; a failed one leaves the previous values in
                                    // place.
                                    if (imageResponse.isSuccess()) {
                                        storeHead = imageResponse.getSaveurl();
                                        ImageLoadUtils.loadImage(YiStoreApp.getInstance(), storeHead, ivStoreHead);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoading();
                        }
                    }).launch();
                }
            case 18: // 结算信息页返回
                // On a 19 result from the settlement page, the result is handed on to the
                // container activity, which then finishes.
                if (resultCode == 19) {
                    final ContainerActivity parentActivity = getContainerActivity();
                    if (parentActivity != null) {
                        parentActivity.setResult(19);
                        parentActivity.finish();
                    }
                }
                break;
            default:
        }
    }

    /**
     * 获取图片
     */
    private void showPicDialog() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(true);
        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {

            @Override
            public void onShowBigImage() {

            }

            @Override
            public void onGetOrgPath(String path) {
            }

            @Override
            public void onGetImage(String path) {
                // Cropping is started with this fragment, so the result comes back to its
                // onActivityResult under Crop.REQUEST_CROP.
                CropUtil.crop(YiStoreApp.getInstance(), path, AddBasicEditFragment.this);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 地址选择
     */
    private void showAddressDialog() {
        Selector selector = new Selector(getContext(), 4, true);
        selector.setDataProvider(new DataProvider() {

            @Override
            public void provideData(int currentDeep, int previousId, DataReceiver dataReceiver) {
                // Each data request stores its depth and the id passed in, e.g. depth 2 with id 15
                // sets city to "15"; curDeep always reflects the most recent request.
                curDeep = currentDeep;
                switch (currentDeep){
                    case 1:
                        province = "" + previousId;
                        break;
                    case 2:
                        city = "" + previousId;
                        break;
                    case 3:
                        area = "" + previousId;
                        break;
                    case 4:
                        county = "" + previousId;
                        break;
                }

                getAreaData(previousId, dataReceiver);
            }
        });
        selector.setSelectedListener(new SelectedListener() {

            @Override
            public void onAddressSelected(ArrayList<ModelArea> data, int selectLevel) {
                // The names of the picked levels are joined with a trailing space after each, e.g.
                // A and B give "A B ".
                StringBuilder stringBuilder = new StringBuilder();
                for(ModelArea area : data) {
                    String result = area.getName() + " ";
                    stringBuilder.append(result);
                }

                String address = stringBuilder.toString();
                tvStoreArea.setText(address);
                // hide rather than dismiss, so the same dialog and selector can be shown again by
                // onClick.
                dialog.hide();
                isHided = true;
            }
        });

        dialog.init(selector);
        dialog.show();
    }

    //发起网络请求，动态加载数据
    private void getAreaData(int currentAreaId, final DataProvider.DataReceiver receiver) {
        // An id of -1 is sent as an empty onid, and any other id as its decimal text.
        request(RequestBuilder.get().url("https://store-api.example/area/getarea").addParameter("onid", currentAreaId == -1 ? "" : String.valueOf(currentAreaId)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable t) {
                hideLoading();
                loadingEmpty("查询区域信息失败");
            }

            @Override
            public void onSuccess(Response response) {
                hideLoading();
                // A reply without data sends nothing to the receiver.
                if (response.getData() != null) {
                    List<ModelArea> areaList = response.convertDataToList(ModelArea.class);
                    receiver.send(areaList);
                }
            }
        });
    }

    /**
     * 检查输入
     */
    private void checkInput() {
        // The checks stop at the first failure, each showing its own toast: name 1–16 characters,
        // contact 2–8, phone non-empty, area text non-empty with curDeep 4, address 1–35. E.g. a
        // one-character contact shows 门店联系人不得低于2个有效字符！ and nothing is passed on.
        storeName = etStoreName.getText().toString();
        if (TextUtils.isEmpty(storeName)) {
            ToastUtil.show("门店名称不能为空！");
        }else if (storeName.length() > 16) {
            ToastUtil.show("门店名称超过限制！");
        }else {
            storeLinkman = etStoreLinkman.getText().toString();
            if (TextUtils.isEmpty(storeLinkman)) {
                ToastUtil.show("门店联系人不能为空！");
            }else {
                // EditText.length() counts the characters of the same text just read into
                // storeLinkman, so the limits apply to that text.
                int storeLinkmanLen = etStoreLinkman.length();
                if (storeLinkmanLen < 2) {
                    ToastUtil.show("门店联系人不得低于2个有效字符！");
                }else if (storeLinkmanLen > 8) {
                    ToastUtil.show("门店联系人超过限制！");
                }else {
                    serviceCell = etServiceCell.getText().toString();
                    if (TextUtils.isEmpty(serviceCell)) {
                        ToastUtil.show("客服电话号码不能为空！");
                    }else {
                        String storeArea = tvStoreArea.getText().toString();
                        if (TextUtils.isEmpty(storeArea) || curDeep != 4) {
                            ToastUtil.show("门店区域不能为空");
                        }else {
                            detailAddress = etDetailAddress.getText().toString();
                            if (TextUtils.isEmpty(detailAddress)) {
                                ToastUtil.show("详细地址不能为空！");
                            }else if (detailAddress.length() > 35) {
                                ToastUtil.show("详细地址超过限制！");
                            }else{
                                jumpNext();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 跳转到下一步
     */
    private void jumpNext() {
        // The area fields hold the ids recorded by the selector's data provider, not the names
        // shown in tvStoreArea.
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
        // Request code 18 routes the settlement page's result to the case 18 branch of
        // onActivityResult.
        JumpUtil.jumpForResult(this, AddSettlementEditFragment.class.getName(),  "结算信息", bundle, 18);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.store_head_layout:
                showPicDialog();
                break;
            case R.id.store_area_layout:
                // After a first selection, the hidden dialog is simply shown again with its
                // earlier choices.
                if (isHided){
                    dialog.show();
                }else {
                    showAddressDialog();
                }
                break;
            case R.id.add_basic_next:
                checkInput();
                break;
        }
    }
}
