/*
 * Collects the settlement holder's name, mobile number, ID number and the front and back ID photos
 * as one step of adding a store. It then hands every earlier value plus these to
 * AddOtherEditFragment. onCreate reads the store and address arguments, inflates the layout and
 * wires the views, which also registers an upload progress listener under newUrlKey. Picking a
 * photo records its path under the front or back tag and previews it in that side's view, which
 * becomes actProsView for progress. The upload then stores the returned URL in cardPicUrl or
 * cardBackPicUrl. Next validates every field, asks the server whether phone and ID match, and only
 * then jumps with request code 18; a returned 19 closes this screen as well.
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
import com.bravivan.yicloudstore.tools.RegexUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.view.ProgressImageView;

import java.util.HashMap;

import rx.Subscriber;

public class AddSettlementEditFragment extends BaseNotifyFragment implements View.OnClickListener {

    /**
     * Read only by registerViews, as the URL the progress listener is registered under.
     */
    private String imgLoadUrl = new String("https://upimg.example/api/system/fileUpLoad?bucketName=images");
    /**
     * Key of the registered progress listener. Each upload is passed this key, and onDestroy uses
     * it to remove the listener.
     */
    private String newUrlKey;
    private EditText etRealName, etCellCode, etCardCode;
    private LinearLayout takeCardFront, takeCardOpposite;
    /**
     * actProsView is the image view that receives upload progress. showImages points it at the
     * front or back view, and the listener clears it when an upload finishes or fails. While it is
     * non-null, onClick won't open another chooser.
     */
    private ProgressImageView ivCardFront, ivCardOpposite, actProsView;
    private TextView addSettlementNext;

    /**
     * Local paths keyed by TAG_TYPE_FRONT or TAG_TYPE_BACK. checkInput takes a key's presence to
     * mean that side was picked.
     */
    private HashMap<String, String> images;
    /**
     * Latest progress seen. Events with a smaller id are dropped, so an older upload can't move
     * the current bar.
     */
    private ProgressInfo mLastUploadingingInfo;
    /**
     * Values from the first page, read from the arguments and forwarded unchanged. A missing key
     * forwards null.
     */
    private String storeHead, storeName, storeLinkman, serviceCell;//第一页传过来的参数
    /**
     * checkInput captures the three text values. The two URLs are set only by successful uploads
     * and go out as frontImage and backImage.
     */
    private String realName, cellCode, cardCode, cardPicUrl, cardBackPicUrl;
    private String detailAddress, province, city, area, county;

    /**
     * These labels key the images map. They also decide which URL an upload fills and which view
     * shows the preview.
     */
    private final String TAG_TYPE_FRONT = "身份证正面";
    private final String TAG_TYPE_BACK = "身份证反面";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes first so the arguments and the images map are ready before the views are
        // wired.
        init();
        setContentView(R.layout.fragment_add_settlement_edit);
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
        }
        images = new HashMap<>();
    }

    @Override
    protected void findViews() {
        etRealName = findViewById(R.id.et_real_name);
        etCellCode = findViewById(R.id.et_cell_code);
        etCardCode = findViewById(R.id.et_card_code);

        takeCardFront = findViewById(R.id.take_card_front);
        takeCardOpposite = findViewById(R.id.take_card_opposite);
        ivCardFront = findViewById(R.id.iv_card_front);
        ivCardOpposite = findViewById(R.id.iv_card_opposite);

        addSettlementNext = findViewById(R.id.add_settlement_next);
        registerViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the progress listener, so later events no longer reach this fragment's
        // views.
        ProgressManager.getInstance().remove(newUrlKey);
    }

    @Override
    protected void registerViews() {
        takeCardFront.setOnClickListener(this);
        takeCardOpposite.setOnClickListener(this);

        ivCardFront.setOnClickListener(this);
        ivCardOpposite.setOnClickListener(this);

        addSettlementNext.setOnClickListener(this);

        // Registration returns a key for this listener, which every upload and onDestroy use
        // again.
        newUrlKey = ProgressManager.getInstance().addDiffRequestListenerOnSameUrl(imgLoadUrl, getUploadListener());
    }

    @NonNull
    private ProgressListener getUploadListener() {
        return new ProgressListener() {
            @Override
            public void onProgress(ProgressInfo progressInfo) {
                // The first event seeds the tracker, so it passes the id check below.
                if (mLastUploadingingInfo == null) {
                    mLastUploadingingInfo = progressInfo;
                }
                // Example: with id 3 tracked, an event for id 4 becomes the new tracker. Events
                // still arriving for id 3 are then skipped.
                if (progressInfo.getId() >= mLastUploadingingInfo.getId()) {
                    if (progressInfo.getId() > mLastUploadingingInfo.getId()) {
                        //新的图片上传，刷新mLastUploadingingInfo来显示新图片的进度
                        mLastUploadingingInfo = progressInfo;
                    }
                    int p = progressInfo.getPercent();
                    // The percent is divided by 100, so 80 becomes 0.8.
                    actProsView.setProgress(((float) p) / 100);
                    // Clearing the view on finish lets onClick accept the next pick.
                    if (progressInfo.isFinish()) {
                        actProsView = null;
                    }
                }
            }

            @Override
            public void onError(long id, Exception e) {
                // An error marks the current view as failed and frees onClick for another pick.
                actProsView.setFail();
                actProsView = null;
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code jumpNext uses, and 19 from the next screen means the flow is
        // done. This screen reports 19 to its activity and closes. AddOtherEditFragment reacts the
        // same way, so the chain of screens unwinds.
        if (18 == requestCode && 19 == resultCode) {
            ContainerActivity activity = getContainerActivity();
            if (activity != null) {
                activity.setResult(19);
                activity.finish();
            }
        }
    }

    /**
     * tag names the side the chosen file belongs to. num is passed to the dialog unchanged.
     */
    private void chooseImage(final String tag, int num) {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(num);
        dialog.setOperator(new ChooseImageDialog.Operator() {

            @Override
            public void onGetImage(String org) {
                // Both callbacks record the path under tag, so a new pick for a side replaces the
                // old one. This callback starts the upload.
                images.put(tag, org);
                uploadImage(tag, org);
            }

            @Override
            public void onGetOrgPath(String org) {
                images.put(tag, org);
                // This callback previews the file and points actProsView at that side's view.
                showImages(tag, org);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void uploadImage(final String tag, String org) {
        getBaseActivity().addSubscribe(UploadImageUtil.uploadProsImage(
                org,
                newUrlKey,
                new Subscriber<UploadImageUtil.Response>() {
                    @Override
                    public void onStart() {
                        // Next stays disabled during the upload, so the user can't continue before
                        // the URL arrives. Both an error and a successful response enable it
                        // again.
                        addSettlementNext.setEnabled(false);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        addSettlementNext.setEnabled(true);
                        ToastUtil.show("身份证照片上传失败");
                    }

                    @Override
                    public void onNext(UploadImageUtil.Response response) {
                        if (response.isSuccess()) {
                            addSettlementNext.setEnabled(true);
                            // The tag captured at pick time chooses the field. The front tag fills
                            // cardPicUrl, and any other tag fills cardBackPicUrl.
                            if (TAG_TYPE_FRONT.equals(tag)) {
                                cardPicUrl = response.getSaveurl();
                            } else {
                                cardBackPicUrl = response.getSaveurl();
                            }
                        }
                    }
                }
        ));
    }

    private void showImages(String tag, String org) {
        // Any tag other than the front one routes progress to the back view.
        actProsView = tag.equals(TAG_TYPE_FRONT) ? ivCardFront : ivCardOpposite;
        if (tag.equals(TAG_TYPE_FRONT)) {
            takeCardFront.setVisibility(View.GONE);
            ivCardFront.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + org, ivCardFront, 5);
        } else if (tag.equals(TAG_TYPE_BACK)) {
            takeCardOpposite.setVisibility(View.GONE);
            ivCardOpposite.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + org, ivCardOpposite, 5);
        }
    }

    /**
     * Checks stop at the first failure with a toast, in this order: name, phone, ID number, front
     * photo, back photo. The server check is sent only when all of them pass.
     */
    private void checkInput() {
        realName = etRealName.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show("真实姓名不能为空！");
            return;
        }

        // length counts UTF-16 chars, so an 8-character name passes and a 9-character one is
        // rejected.
        if (realName.length() > 8) {
            ToastUtil.show("真实姓名超过限制！");
            return;
        }

        cellCode = etCellCode.getText().toString();
        if (TextUtils.isEmpty(cellCode)) {
            ToastUtil.show("手机号码不能为空！");
            return;
        }

        // The format checks rely on RegexUtils, and an empty value is caught before it reaches
        // them.
        if (!RegexUtils.isMobileExact(cellCode)) {
            ToastUtil.show("手机号码格式错误！");
            return;
        }

        cardCode = etCardCode.getText().toString();
        if (TextUtils.isEmpty(cardCode)) {
            ToastUtil.show("身份证号码不能为空！");
            return;
        }

        if (!RegexUtils.isIDCard18(cardCode)) {
            ToastUtil.show("身份证号码格式错误！");
            return;
        }

        // Each side needs both a picked file and an uploaded URL.
        if (!images.containsKey(TAG_TYPE_FRONT) || TextUtils.isEmpty(cardPicUrl)) {
            ToastUtil.show("身份证照片不能为空！");
            return;
        }
        if (!images.containsKey(TAG_TYPE_BACK) || TextUtils.isEmpty(cardBackPicUrl)) {
            ToastUtil.show("身份证照片不能为空！");
            return;
        }

        //检验手机号码和身份证号码是否匹配
        checkPhoneCard();
    }

    /**
     * The bundle keys match what AddOtherEditFragment.init reads, so that screen can forward every
     * value to the confirmation step.
     */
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

        bundle.putString("realName", realName);//真实姓名
        bundle.putString("cellCode", cellCode);//手机号
        bundle.putString("cardCode", cardCode);//身份证号码
        // The uploaded URLs, not the local paths, are sent as frontImage and backImage.
        bundle.putString("frontImage", cardPicUrl);//身份证正面
        bundle.putString("backImage", cardBackPicUrl);//身份证反面

        // Request code 18 links the returned result to onActivityResult.
        JumpUtil.jumpForResult(this, AddOtherEditFragment.class.getName(), "其他信息", bundle, 18);
    }

    private void checkPhoneCard() {
        // Posts phone and card to the server. Only a success response moves on; otherwise the
        // server's message is shown.
        request(RequestBuilder.post()
                        .url("https://api.example/store/checkAppPhoneCard")
                        .addParameter("phone", cellCode)
                        .addParameter("card", cardCode),
                new RequestListener() {
                    @Override
                    public void onStart() {
                        // The loading dialog shown here is hidden on both failure and success.
                        showLoadingDialog("正在验证身份信息...");
                    }

                    @Override
                    public void onFail(Throwable t) {
                        // A request failure shows the exception message and leaves the user on
                        // this screen.
                        ToastUtil.show(t.getMessage());
                        hideLoadingDialog();
                    }

                    @Override
                    public void onSuccess(Response res) {
                        hideLoadingDialog();
                        if (res.isSuccess()) {
                            jumpNext();
                        } else {
                            ToastUtil.show(res.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Picks are ignored while actProsView is set, from a preview until its upload ends, so
        // progress can't be routed to the wrong side.
        switch (v.getId()) {
            case R.id.take_card_front:
            case R.id.iv_card_front:
                //身份证正面
                if (actProsView == null) {
                    chooseImage(TAG_TYPE_FRONT, 1);
                }
                break;
            case R.id.take_card_opposite:
            case R.id.iv_card_opposite:
                //身份证反面
                if (actProsView == null) {
                    chooseImage(TAG_TYPE_BACK, 2);
                }
                break;
            case R.id.add_settlement_next:
                //下一步
                checkInput();
                break;
        }
    }


}
