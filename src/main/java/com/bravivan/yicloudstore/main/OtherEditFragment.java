/*
 * Collects a store's business licence code and licence photo and submits them along with the store
 * and identity fields passed in through the fragment arguments. onCreate must run init before
 * findViews, because initViews parses the storeInfo argument to prefill the code and any existing
 * photo. Choosing a photo stores its local path in images and uploads it. The upload's progress
 * reaches the image view through a ProgressManager listener, which registerViews registers under
 * newUrlKey and onDestroy removes. The next button runs checkInput, which posts every field
 * through updateVerifyInfo and jumps to the success screen when the server accepts them.
 */
package com.bravivan.yicloudstore.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.ChooseImageDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.request.progressmanager.ProgressListener;
import com.bravivan.yicloudstore.request.progressmanager.ProgressManager;
import com.bravivan.yicloudstore.request.progressmanager.body.ProgressInfo;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.StoreNew;
import com.bravivan.yicloudstore.user.setting.SubmitSuccessFragment;
import com.bravivan.yicloudstore.view.ProgressImageView;

import java.util.HashMap;

import rx.Subscriber;

public class OtherEditFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText etLicenceCode;
    private LinearLayout takeBusinessLicence;
    private ProgressImageView ivBusinessLicence;
    private TextView otherNext;

    /**
     * Filled by init from arguments of the same names; any key absent from the bundle leaves its
     * field null, and updateVerifyInfo forwards all of them unchanged.
     */
    private String storeHead;
    private String storeName;
    private String storeLinkman;
    private String serviceCell;
    private String detailAddress;
    private String province;
    private String city;
    private String area;
    private String county;
    private String realName;
    private String cellCode;
    private String cardCode;
    private String frontImage;
    private String backImage;
    /**
     * Re-read from the edit text on every checkInput call; it is the value sent as
     * businessLicense.
     */
    private String licenceCode;
    /**
     * Server URL of the licence photo: seeded from storeInfo, replaced by the upload's saveurl on
     * success, and sent as businessLicensePic.
     */
    private String businessLicensePic;
    private String storeInfo;
    /**
     * Holds at most one entry, the local path of the picked licence image; its presence alone
     * satisfies the photo check in checkInput.
     */
    private HashMap<String, String> images;

    /**
     * Key returned when the progress listener is registered; the uploader receives it so its
     * progress events reach this fragment's listener.
     */
    private String newUrlKey;
    private String imgLoadUrl = "http://upimg.example/api/system/fileUpLoad?bucketName=images";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede findViews: initViews reads storeInfo, which only init assigns.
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
            if (bundle.containsKey("storeInfo")) {
                storeInfo = bundle.getString("storeInfo");
            }
        }

        // Created even when there are no arguments, so later get/put/remove calls on images always
        // have a map.
        images = new HashMap<>();
    }

    @Override
    protected void findViews() {
        etLicenceCode = findViewById(R.id.et_licence_code);
        takeBusinessLicence = findViewById(R.id.take_business_licence);
        ivBusinessLicence = findViewById(R.id.iv_business_licence);
        otherNext = findViewById(R.id.tv_other_next);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        // setOtherInfo calls methods on the converted object and on its licence code, so storeInfo
        // has to yield a non-null object with a non-null businessLicense.
        StoreNew storeNew = JsonUtil.convert(storeInfo, StoreNew.class);
        setOtherInfo(storeNew);
    }

    @Override
    protected void registerViews() {
        otherNext.setOnClickListener(this);
        takeBusinessLicence.setOnClickListener(this);
        ivBusinessLicence.setOnClickListener(this);

        // The listener is registered before any upload can start, since uploads are only triggered
        // by clicks on views wired up just above.
        newUrlKey = ProgressManager.getInstance().addDiffRequestListenerOnSameUrl(imgLoadUrl, getUploadListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in registerViews so later progress events are not
        // delivered to a destroyed fragment.
        ProgressManager.getInstance().remove(newUrlKey);
    }

    /**
     * Latest progress record seen, used to ignore events that carry a smaller id.
     */
    private ProgressInfo mLastUploadingingInfo;

    @NonNull
    private ProgressListener getUploadListener() {
        return new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                // The first event becomes the baseline. An event with a higher id replaces it. An
                // equal id updates the bar, and a lower id is dropped. A percent of 45 becomes
                // setProgress(0.45f).
                if (mLastUploadingingInfo == null) {
                    mLastUploadingingInfo = progressInfo;
                }
                if (progressInfo.getId() >= mLastUploadingingInfo.getId()) {
                    if (progressInfo.getId() > mLastUploadingingInfo.getId()) {
                        mLastUploadingingInfo = progressInfo;
                    }
                    int progress = progressInfo.getPercent();
                    ivBusinessLicence.setProgress(progress / 100.0f);
                }
            }

            @Override
            public void onError(long id, Exception e) {
                // Only marks the image as failed; the images entry and businessLicensePic are left
                // for the upload subscriber to handle.
                ivBusinessLicence.setFail();
            }
        };
    }

    private void setOtherInfo(StoreNew storeNew) {
        String businessLicense = storeNew.getBusinessLicense();
        int businessLicenseLen = businessLicense.length();
        etLicenceCode.setText(businessLicense);
        // Puts the cursor after the prefilled code.
        etLicenceCode.setSelection(businessLicenseLen);

        businessLicensePic = storeNew.getBusinessLicensePic();
        // With an existing photo URL, the placeholder is hidden and the remote image is shown
        // instead.
        if (!TextUtils.isEmpty(businessLicensePic)) {
            takeBusinessLicence.setVisibility(View.GONE);
            ivBusinessLicence.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), businessLicensePic, ivBusinessLicence, 5);
        }
    }

    /**
     * The code is checked first, then the photo. The photo counts if either a server URL exists or
     * a local image was picked. The next button is disabled while an upload runs, so a picked
     * image normally has its URL by the time this passes.
     */
    private void checkInput() {
        licenceCode = etLicenceCode.getText().toString();
        if (TextUtils.isEmpty(licenceCode)) {
            ToastUtil.show("营业执照代码不能为空！");
        } else if (TextUtils.isEmpty(businessLicensePic) && !images.containsKey("营业执照")) {
            ToastUtil.show("营业执照照片不能为空！");
        } else {
            updateVerifyInfo();
        }
    }

    /**
     * Sends the previous steps' fields together with this step's licence code and photo URL.
     * storeName goes as nickName and storeLinkman as userName. The request's onStart and its
     * completion callbacks show and hide the loading state.
     */
    private void updateVerifyInfo() {
        request(RequestBuilder.post()
                        .url("https://cloud.example/store/updateStoreAsCheck")
                        .addParameter("id", AppUser.getUser().getStoreId())
                        .addParameter("head", storeHead)
                        .addParameter("userName", storeLinkman)
                        .addParameter("servicePhone", serviceCell)
                        .addParameter("province", province)
                        .addParameter("city", city)
                        .addParameter("area", area)
                        .addParameter("county", county)
                        .addParameter("detaileAddress", detailAddress)

                        .addParameter("realName", realName)
                        .addParameter("nickName", storeName)
                        .addParameter("idCard", cardCode)
                        .addParameter("phone", cellCode)
                        .addParameter("cardPic", frontImage)
                        .addParameter("cardBackPic", backImage)

                        .addParameter("businessLicense", licenceCode)
                        .addParameter("businessLicensePic", businessLicensePic)

                , new RequestListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        hideLoading();
                        ToastUtil.show(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Response result) {
                        hideLoading();
                        if (result.isSuccess()) {
                            // Only a successful server result leaves this screen; any other result
                            // shows the server's message and keeps the form.
                            JumpUtil.jump(getContext(), SubmitSuccessFragment.class.getName(), "");
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    /**
     * Both dialog callbacks record the path under the same key. onGetOrgPath only shows a local
     * preview, while onGetImage starts the upload.
     */
    private void chooseImage() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(3);
        dialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetOrgPath(String path) {
                images.put("营业执照", path);
                showImages();
            }

            @Override
            public void onGetImage(String path) {
                images.put("营业执照", path);
                uploadImage(path);
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * Passes newUrlKey so the uploader's progress is routed to getUploadListener. The subscription
     * is handed to the activity, and the next button stays disabled from onStart until onNext or
     * onError runs.
     */
    private void uploadImage(String path) {
        getBaseActivity().addSubscribe(
                UploadImageUtil.uploadProsImage(path, newUrlKey, new Subscriber<UploadImageUtil.Response>() {
                    @Override
                    public void onStart() {
                        otherNext.setEnabled(false);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Dropping the local path means checkInput again requires a photo, unless
                        // a URL from storeInfo or an earlier upload is still set.
                        images.remove("营业执照");
                        otherNext.setEnabled(true);
                        ToastUtil.show("身份证照片上传失败");
                    }

                    @Override
                    public void onNext(UploadImageUtil.Response response) {
                        otherNext.setEnabled(true);
                        if (response.isSuccess()) {
                            // This URL, not the local path, is what updateVerifyInfo submits.
                            businessLicensePic = response.getSaveurl();
                        } else {
                            // On a rejected upload, businessLicensePic keeps its previous value,
                            // while the preview shown by showImages stays on screen.
                            images.remove("营业执照");
                        }
                    }
                })
        );
    }

    private void showImages() {
        String licenceImage = images.get("营业执照");
        if (!TextUtils.isEmpty(licenceImage)) {
            takeBusinessLicence.setVisibility(View.GONE);
            ivBusinessLicence.setVisibility(View.VISIBLE);
            // The stored value is a plain filesystem path, so the file scheme is prefixed for the
            // image loader.
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + licenceImage, ivBusinessLicence, 5);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The next button validates and submits; both the placeholder and the image itself
            // reopen the picker, so a chosen photo can be replaced.
            case R.id.tv_other_next:
                checkInput();
                break;
            case R.id.take_business_licence:
            case R.id.iv_business_licence:
                chooseImage();
                break;
            default:
        }
    }
}
