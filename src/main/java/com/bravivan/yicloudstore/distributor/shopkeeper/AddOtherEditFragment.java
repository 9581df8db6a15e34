/*
 * Collects a business licence code and photo as one step of adding a store, then forwards every
 * earlier value plus these to a confirmation screen. onCreate reads the arguments, inflates the
 * layout and wires the views. Wiring also registers an upload progress listener under newUrlKey
 * and starts the store cost request. Picking a photo records its local path in images, previews it
 * and uploads it: the returned URL lands in businessLicensePic while the progress listener drives
 * ivBusinessLicence. Next validates code, photo and cost, then opens the paid or free confirmation
 * screen with request code 18, and a returned 19 closes this screen too.
 */
package com.bravivan.yicloudstore.distributor.shopkeeper;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.ContainerActivity;
import com.bravivan.yicloudstore.dialog.ChooseImageDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.request.progressmanager.ProgressListener;
import com.bravivan.yicloudstore.request.progressmanager.ProgressManager;
import com.bravivan.yicloudstore.request.progressmanager.body.ProgressInfo;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.ProgressImageView;

import java.math.BigDecimal;
import java.util.HashMap;

import rx.Subscriber;

public class AddOtherEditFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * In this file it is read only by registerViews, as the URL the progress listener is
     * registered under; the upload itself is handed newUrlKey rather than this URL.
     */
    private String imgLoadUrl = new String("https://upimg.example/api/system/fileUpLoad?bucketName=images");
    /**
     * Key returned when the progress listener is registered. Each upload is given it, and
     * onDestroy removes the listener with it; it is null until registerViews runs.
     */
    private String newUrlKey;

    private EditText etLicenceCode;
    private ProgressImageView ivBusinessLicence;
    private LinearLayout takeBusinessLicence;

    /**
     * Local image paths keyed by a fixed label, and only the one licence label is used. checkInput
     * takes that key's presence to mean a photo was picked.
     */
    private HashMap<String, String> images;
    /**
     * Latest upload progress seen. Events with a smaller id than this one are ignored, so an older
     * upload can't move the bar of a newer one.
     */
    private ProgressInfo mLastUploadingingInfo;

    /**
     * Values from earlier steps, read from the arguments and forwarded unchanged by jumpNext. A
     * missing key leaves its field null, and that null is forwarded.
     */
    private String storeHead, storeName, storeLinkman, serviceCell;//第一页传过来的参数
    private String detailAddress, province, city, area, county;
    private String realName, cellCode, cardCode, frontImage, backImage;
    /**
     * checkInput captures licenceCode from the input. businessLicensePic holds the uploaded
     * photo's URL and stays null until an upload succeeds.
     */
    private String licenceCode, businessLicensePic;
    private TextView otherNext;
    /**
     * Stays null until getStoreCost succeeds, and checkInput won't advance while it is null.
     */
    private BigDecimal commonStoreCostBic; //门店费用

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs first so the arguments and the images map are ready. findViews then wires the
        // listeners, which also fires the cost request.
        init();
        setContentView(R.layout.fragment_other_edit);
        findViews();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("storeHead")) {
                storeHead = bundle.getString("storeHead");
            }
            if (bundle.containsKey("storeName")) {
                storeName = bundle.getString("storeName");

            }
            if (bundle.containsKey("storeLinkman")) {
                storeLinkman = bundle.getString("storeLinkman");
            }
            if (bundle.containsKey("serviceCell")) {
                serviceCell = bundle.getString("serviceCell");
            }

            if (bundle.containsKey("detailAddress")) {
                detailAddress = bundle.getString("detailAddress");
            }
            if (bundle.containsKey("province")) {
                province = bundle.getString("province");
            }
            if (bundle.containsKey("city")) {
                city = bundle.getString("city");

            }
            if (bundle.containsKey("area")) {
                area = bundle.getString("area");
            }
            if (bundle.containsKey("county")) {
                county = bundle.getString("county");
            }

            if (bundle.containsKey("realName")) {
                realName = bundle.getString("realName");
            }
            if (bundle.containsKey("cellCode")) {
                cellCode = bundle.getString("cellCode");
            }
            if (bundle.containsKey("cardCode")) {
                cardCode = bundle.getString("cardCode");
            }

            if (bundle.containsKey("frontImage")) {
                frontImage = bundle.getString("frontImage");
            }
            if (bundle.containsKey("backImage")) {
                backImage = bundle.getString("backImage");
            }
        }
        images = new HashMap<>();
    }


    @Override
    protected void findViews() {
        etLicenceCode = findViewById(R.id.et_licence_code);

        takeBusinessLicence = findViewById(R.id.take_business_licence);
        ivBusinessLicence = findViewById(R.id.iv_business_licence);

        otherNext = findViewById(R.id.tv_other_next);
        registerViews();
    }

    @Override
    protected void registerViews() {
        otherNext.setOnClickListener(this);
        takeBusinessLicence.setOnClickListener(this);
        ivBusinessLicence.setOnClickListener(this);

        // Registration returns a key for this listener. The same key is passed to every upload and
        // later used to remove the listener in onDestroy.
        newUrlKey = ProgressManager.getInstance().addDiffRequestListenerOnSameUrl(imgLoadUrl, getUploadListener());

        // Fetched as soon as the screen is built, so the cost is usually known by the time the
        // user taps next.
        getStoreCost();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code jumpNext uses, and 19 is what the confirmation screen returns
        // when the flow is done. This screen passes 19 up to its activity and closes; any other
        // pair is ignored.
        if (18 == requestCode && 19 == resultCode) {
            ContainerActivity activity = getContainerActivity();
            if (activity != null) {
                activity.setResult(19);
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in registerViews, so later progress events no longer
        // reach this fragment's views.
        ProgressManager.getInstance().remove(newUrlKey);
    }

    @NonNull
    private ProgressListener getUploadListener() {
        return new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                // The first event seeds the tracker, so it always passes the id check below.
                if (mLastUploadingingInfo == null) {
                    mLastUploadingingInfo = progressInfo;
                }
                // Example: while id 5 is tracked, an event for id 6 replaces the tracker. Events
                // still tagged 5 then fail this check and leave the bar alone.
                if (progressInfo.getId() >= mLastUploadingingInfo.getId()) {
                    if (progressInfo.getId() > mLastUploadingingInfo.getId()) {
                        //新的图片上传，刷新mLastUploadingingInfo来显示新图片的进度
                        mLastUploadingingInfo = progressInfo;
                    }
                    int p = progressInfo.getPercent();
                    // The percent is divided by 100, so 45 becomes 0.45.
                    ivBusinessLicence.setProgress(((float) p) / 100);
                }
            }

            @Override
            public void onError(long id, Exception e) {
                // An error with any id marks the licence image as failed.
                ivBusinessLicence.setFail();
            }
        };
    }

    /**
     * Checks run in order and stop at the first failure with a toast: licence code, then photo,
     * then cost.
     */
    private void checkInput() {
        licenceCode = etLicenceCode.getText().toString();
        if (TextUtils.isEmpty(licenceCode)) {
            ToastUtil.show("营业执照代码不能为空！");
            return;
        }

        // Both conditions must hold: the map entry shows a picture was chosen, and
        // businessLicensePic shows its upload succeeded.
        if (TextUtils.isEmpty(businessLicensePic) || !images.containsKey("营业执照")) {
            ToastUtil.show("营业执照照片不能为空！");
            return;
        }

        if (commonStoreCostBic == null) {
            ToastUtil.show("门店费用获取中，请稍后再试");
            // The earlier fetch failed or hasn't returned yet, so another request is fired. The
            // user has to tap next again once it arrives.
            getStoreCost();
            return;
        }

        jumpNext();
    }

    private void jumpNext() {
        Bundle bundle = new Bundle();
        bundle.putString("storeHead", storeHead);
        bundle.putString("storeLinkman", storeLinkman);//商户联系人
        bundle.putString("serviceCell", serviceCell);//服务电话
        bundle.putString("storeName", storeName);//门店名称
        bundle.putString("detailAddress", detailAddress);//详细地址
        bundle.putString("province", province);//省
        bundle.putString("city", city);//市
        bundle.putString("area", area); //区
        bundle.putString("county", county);//县
        //结算信息
        bundle.putString("realName", realName);//真实姓名
        bundle.putString("cellCode", cellCode);//手机号
        bundle.putString("cardCode", cardCode);//身份证号码
        bundle.putString("frontImage", frontImage);//身份证正面
        bundle.putString("backImage", backImage);//身份证反面
        //其他信息
        bundle.putString("businessLicense", licenceCode);//营业执照代码
        bundle.putString("businessLicensePic", businessLicensePic);//营业执照图片

        // A cost above zero opens the paid confirmation, with the cost formatted by
        // Utils.getMoneyString under commonStoreCost. Zero or less opens the free confirmation
        // without it. Both use request code 18, which onActivityResult watches.
        double commonStoreCostDob = commonStoreCostBic.doubleValue();
        if (commonStoreCostDob > 0) {
            String commonStoreCost = Utils.getMoneyString(commonStoreCostDob);
            bundle.putString("commonStoreCost", commonStoreCost);//普通门店费用
            JumpUtil.jumpForResult(this, ConfirmStoreInfoPayFragment.class.getName(), "确认门店信息", bundle, 18);
        } else {
            JumpUtil.jumpForResult(this, ConfirmStoreInfoFreeFragment.class.getName(), "确认门店信息", bundle, 18);
        }
    }

    private void chooseImage() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(3);
        dialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetOrgPath(String tag) {
                images.put("营业执照", tag);
                showImages();
            }

            @Override
            public void onGetImage(String tag) {
                images.put("营业执照", tag);
                // Starts the upload, and uploadImage stores the returned URL in
                // businessLicensePic.
                uploadImage(tag);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    //获取门店费用
    private void getStoreCost() {
        // onFail and non-success responses leave commonStoreCostBic unchanged, so checkInput
        // requests the cost again when next is tapped.
        request(RequestBuilder.get()
                        .url("https://api.example/store/getStoreCost"),
                new RequestListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFail(Throwable t) {

                    }

                    @Override
                    public void onSuccess(Response res) {
                        if (res.isSuccess()) {
                            // Reads commonStoreCost from the response's data object as a
                            // BigDecimal.
                            commonStoreCostBic = res.getData().getAsJsonObject().get("commonStoreCost").getAsBigDecimal();
                        }
                    }
                });
    }

    private void uploadImage(String tag) {
        getBaseActivity().addSubscribe(
                UploadImageUtil.uploadProsImage(
                        tag,
                        newUrlKey,
                        new Subscriber<UploadImageUtil.Response>() {
                            @Override
                            public void onStart() {
                                // Next is disabled while uploading, so the flow can't advance
                                // before the URL arrives. Both an error and a successful response
                                // enable it again.
                                otherNext.setEnabled(false);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                otherNext.setEnabled(true);
                                ToastUtil.show("身份证照片上传失败");
                            }

                            @Override
                            public void onNext(UploadImageUtil.Response response) {
                                if (response.isSuccess()) {
                                    otherNext.setEnabled(true);
                                    // The URL is stored only for a successful response. A failed
                                    // upload keeps businessLicensePic at its previous value.
                                    businessLicensePic = response.getSaveurl();
                                }
                            }
                        }
                ));
    }

    private void showImages() {
        String image = images.get("营业执照");
        if (!TextUtils.isEmpty(image)) {
            // Hides the placeholder and shows the image view. An empty or missing path leaves both
            // untouched.
            takeBusinessLicence.setVisibility(View.GONE);
            ivBusinessLicence.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + image, ivBusinessLicence, 5);
        }
    }

    @Override
    public void onClick(View v) {
        // The placeholder and the shown image both open the chooser, so a picked photo can be
        // replaced.
        switch (v.getId()) {
            case R.id.take_business_licence:
            case R.id.iv_business_licence:
                chooseImage();
                break;
            case R.id.tv_other_next:
                //下一步
                checkInput();
                break;
        }
    }
}
