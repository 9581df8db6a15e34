/*
 * Collects a store's real-name settlement details (name, phone, ID number, and front and back ID
 * photos), prefills them from a JSON store record passed in the arguments, and forwards them to
 * the next step together with store fields it received. onCreate reads the arguments, inflates the
 * layout, and then binds views; binding runs initViews (prefill) and then registerViews (click
 * listeners plus an upload progress listener). Picking a photo shows the local file, marks its
 * view as the active upload, and uploads it under the key returned by the progress registration.
 * The progress listener drives that view and clears the mark when the upload finishes or fails,
 * which lets the chooser open again.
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
import com.bravivan.yicloudstore.request.progressmanager.ProgressListener;
import com.bravivan.yicloudstore.request.progressmanager.ProgressManager;
import com.bravivan.yicloudstore.request.progressmanager.body.ProgressInfo;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.RegexUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.user.entity.StoreNew;
import com.bravivan.yicloudstore.view.ProgressImageView;

import java.util.HashMap;

import rx.Subscriber;

public class SettlementEditFragment extends BaseNotifyFragment implements View.OnClickListener {

    private EditText etRealName, etCellCode, etCardCode;

    private LinearLayout takeCardFront, takeCardOpposite;
    private ProgressImageView ivCardFront, ivCardOpposite;
    private TextView tvSettlementNext;
    //上传文件地址
    private String imgLoadUrl = "http://upload.example/api/system/fileUpLoad?bucketName=images";
    /**
     * Maps a photo tag to the local path picked this session; checkInput only tests whether a key
     * is present, and a failed upload removes the key.
     */
    private HashMap<String, String> images;
    /**
     * These tags serve as the map keys in images, the dialog tag, and the front/back selector in
     * showImages and uploadImage.
     */
    private final String TAG_TYPE_FRONT = "身份证正面", TAG_TYPE_BACK = "身份证反面";
    /**
     * Store fields copied from the arguments in init and passed on unchanged in jumpNext; a
     * missing argument leaves the field null.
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
    private String storeInfo;
    /**
     * Set by checkInput while it validates, and read only by jumpNext.
     */
    private String realName;
    private String cellCode;
    private String cardCode;
    /**
     * Saved image URLs, taken from the prefilled record or from a successful upload; jumpNext
     * forwards these rather than local paths.
     */
    private String cardPic;
    private String cardBackPic;
    /**
     * The image view whose upload is in progress; while it is non-null, onClick will not open the
     * chooser, and the listener clears it when the upload finishes or fails.
     */
    private ProgressImageView actProsView;
    private String newUrlKey;
    /**
     * Newest progress record seen; events carrying a lower id are ignored.
     */
    private ProgressInfo mLastUploadingingInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be read before findViews, because initViews parses storeInfo.
        init();
        setContentView(R.layout.fragment_settlement_edit);
        findViews();
    }

    private void init() {
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("storeHead")) {
                storeHead = b.getString("storeHead");
            }
            if (b.containsKey("storeName")) {
                storeName = b.getString("storeName");
            }
            if (b.containsKey("storeLinkman")) {
                storeLinkman = b.getString("storeLinkman");
            }
            if (b.containsKey("serviceCell")) {
                serviceCell = b.getString("serviceCell");
            }
            if (b.containsKey("detailAddress")) {
                detailAddress = b.getString("detailAddress");
            }
            if (b.containsKey("province")) {
                province = b.getString("province");
            }
            if (b.containsKey("city")) {
                city = b.getString("city");
            }
            if (b.containsKey("area")) {
                area = b.getString("area");
            }
            if (b.containsKey("county")) {
                county = b.getString("county");
            }
            if (b.containsKey("storeInfo")) {
                storeInfo = b.getString("storeInfo");
            }
        }
        // Created after the arguments are read; it starts empty, so only photos picked in this
        // session count.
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
        tvSettlementNext = findViewById(R.id.tv_settlement_next);

        initViews();
        registerViews();
    }

    @Override
    protected void initViews() {
        //预填真实结算信息
        StoreNew storeNew = JsonUtil.convert(storeInfo, StoreNew.class);
        setSettlementInfo(storeNew);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in registerViews under the same key.
        ProgressManager.getInstance().remove(newUrlKey);
    }

    @Override
    protected void registerViews() {
        takeCardFront.setOnClickListener(this);
        takeCardOpposite.setOnClickListener(this);
        ivCardFront.setOnClickListener(this);
        ivCardOpposite.setOnClickListener(this);
        tvSettlementNext.setOnClickListener(this);
        // The returned key is kept for uploadImage, so its progress reaches this listener, and for
        // onDestroy.
        newUrlKey = ProgressManager.getInstance().addDiffRequestListenerOnSameUrl(imgLoadUrl, getUploadListener());
    }

    @NonNull
    private ProgressListener getUploadListener() {
        return new ProgressListener() {
                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    if (mLastUploadingingInfo == null) {
                        mLastUploadingingInfo = progressInfo;
                    }
                    if (progressInfo.getId() < mLastUploadingingInfo.getId()) { //一个已完成的id小于当前的id
                        return;
                    } else if (progressInfo.getId() > mLastUploadingingInfo.getId()) {
                        //一个新的id开始
                        mLastUploadingingInfo = progressInfo;
                    }

                    int progress = progressInfo.getPercent();

                    // Converts the percent to a fraction, e.g. 40 becomes 0.4f.
                    actProsView.setProgress(progress / 100.0f);
                    if (progressInfo.isFinish()) {
                        // Clearing the active view marks the upload as done, so the photo can be
                        // picked again.
                        actProsView = null;
                    }
                }

                @Override
                public void onError(long id, Exception e) {
                    // The failed upload ends as well, so onClick can open the chooser again.
                    if (actProsView != null) {
                        actProsView.setFail();
                        actProsView = null;
                    }
                }
            };
    }

    /**
     * Fills the three inputs from the record and places the cursor after the name. For each side
     * that has a non-empty saved URL, it hides the take-photo placeholder and shows the image with
     * rounded corners of 5. An empty URL leaves the placeholder showing.
     */
    private void setSettlementInfo(StoreNew storeNew) {
        String realName = storeNew.getRealName();
        int len = realName.length();
        etRealName.setText(realName);
        etRealName.setSelection(len);

        String phone = storeNew.getPhone();
        etCellCode.setText(phone);

        String idCard = storeNew.getIdCard();
        etCardCode.setText(idCard);

        cardPic = storeNew.getCardPic();
        if (!TextUtils.isEmpty(cardPic)) {
            takeCardFront.setVisibility(View.GONE);
            ivCardFront.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), cardPic, ivCardFront, 5);
        }

        cardBackPic = storeNew.getCardBackPic();
        if (!TextUtils.isEmpty(cardBackPic)) {
            takeCardOpposite.setVisibility(View.GONE);
            ivCardOpposite.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), cardBackPic, ivCardOpposite, 5);
        }
    }

    /**
     * 输入合规性验证
     */
    private void checkInput() {
        // Stops at the first failing check and shows a toast. The checks run in this order: name,
        // phone, ID number, front photo, back photo. A name of 9 characters is rejected, while a
        // name of 1 to 8 characters passes.
        realName = etRealName.getText().toString();
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show("真实姓名不能为空！");
            return;
        }
        if (realName.length() > 8) {
            ToastUtil.show("真实姓名超过限制！");
            return;
        }
        cellCode = etCellCode.getText().toString();
        if (TextUtils.isEmpty(cellCode)) {
            ToastUtil.show("手机号码不能为空！");
            return;
        }

        // Only the length is checked, so any 11-character string passes this step.
        int len = cellCode.length();
        if (11 != len) {
            ToastUtil.show("手机号码格式错误！");
            return;
        }

        cardCode = etCardCode.getText().toString();
        if (TextUtils.isEmpty(cardCode)) {
            ToastUtil.show("身份证号码不能为空！");
            return;
        }

        // The ID number must match the 18-digit format tested by RegexUtils.
        boolean idCard18 = RegexUtils.isIDCard18(cardCode);
        if (!idCard18) {
            ToastUtil.show("身份证号码格式错误！");
            return;
        }

        // A side passes if it already has a saved URL or a photo was picked this session. A picked
        // photo counts while it uploads (the button is disabled then); a failed upload drops it.
        if (TextUtils.isEmpty(cardPic) && !images.containsKey(TAG_TYPE_FRONT)) {
            ToastUtil.show("身份证照片不能为空！");
            return;
        }

        if (TextUtils.isEmpty(cardBackPic) && !images.containsKey(TAG_TYPE_BACK)) {
            ToastUtil.show("身份证照片不能为空！");
            return;
        }

        // Reached only when every check has passed.
        jumpNext();
    }

    /**
     * 跳转下一步
     */
    private void jumpNext() {
        // Packs the store fields, the validated settlement fields, and the saved photo URLs, and
        // keeps storeInfo so the next screen can prefill its own fields.
        Bundle b = new Bundle();
        //店铺信息
        b.putString("storeHead", storeHead);
        b.putString("storeName", storeName);
        b.putString("storeLinkman", storeLinkman);
        b.putString("serviceCell", serviceCell);
        b.putString("detailAddress", detailAddress);
        b.putString("province", province);
        b.putString("city", city);
        b.putString("area", area);
        b.putString("county", county);

        //实名结算信息
        b.putString("realName", realName);
        b.putString("cellCode", cellCode);
        b.putString("cardCode", cardCode);
        b.putString("frontImage", cardPic);
        b.putString("backImage", cardBackPic);

        //预填其他信息
        b.putString("storeInfo", storeInfo);

        // Opens OtherEditFragment with the title "其他信息".
        JumpUtil.jump(getContext(), OtherEditFragment.class.getName(), "其他信息", b);
    }

    /**
     * 选择照片
     */
    private void chooseImage(final String tag, int cardType) {
        // Passes cardType 1 for the front and 2 for the back to the dialog. Both callbacks store
        // the path under the same tag, so whichever runs later overwrites the entry.
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(cardType);
        dialog.setOperator(new ChooseImageDialog.Operator() {
            @Override
            public void onGetImage(String filePath) {
                images.put(tag, filePath);
                uploadImage(tag, filePath);
            }

            @Override
            public void onGetOrgPath(String filePath) {
                images.put(tag, filePath);
                showImages(tag, filePath);
            }
        });
        dialog.show(getContext(), getFragmentManager(), tag);
    }

    /**
     * 上传图片
     */
    private void uploadImage(final String tag, String filePath) {
        // Uploads the file under newUrlKey so the progress listener follows it, and attaches the
        // subscription to the base activity. A successful response stores the saved URL for its
        // side. An error or an unsuccessful response drops the pick from images, so checkInput
        // falls back to the saved URL.
        getBaseActivity().addSubscribe(UploadImageUtil.uploadProsImage(filePath, newUrlKey, new Subscriber<UploadImageUtil.Response>() {

            @Override
            public void onStart() {
                // The next button stays disabled from the start of an upload until its response or
                // error re-enables it.
                tvSettlementNext.setEnabled(false);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                images.remove(tag);
                tvSettlementNext.setEnabled(true);
                ToastUtil.show("身份证照片上传失败");
            }

            @Override
            public void onNext(UploadImageUtil.Response response) {
                tvSettlementNext.setEnabled(true);
                if (response.isSuccess()) {
                    //保存图片地址
                    if (TAG_TYPE_FRONT.equals(tag)) {
                        // Any tag other than the front tag stores into cardBackPic.
                        cardPic =response.getSaveurl();
                    } else {
                        cardBackPic =response.getSaveurl();
                    }
                } else {
                    // The button has already been re-enabled above; only the pick is dropped here.
                    images.remove(tag);
                }
            }
        }));
    }

    /**
     * 显示本地图片
     */
    private void showImages(String tag, String filepath) {
        // Any tag other than the front tag selects the back view as the active upload view.
        actProsView = tag.equals(TAG_TYPE_FRONT) ? ivCardFront : ivCardOpposite;
        if (tag.equals(TAG_TYPE_FRONT)) {
            takeCardFront.setVisibility(View.GONE);
            ivCardFront.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + filepath, ivCardFront, 5);
        } else if (tag.equals(TAG_TYPE_BACK)) {
            takeCardOpposite.setVisibility(View.GONE);
            ivCardOpposite.setVisibility(View.VISIBLE);
            ImageLoadUtils.loadRoundImage(getContext(), "file://" + filepath, ivCardOpposite, 5);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicking a placeholder or an image opens the chooser only when no upload is active; the
        // next button runs validation.
        switch (v.getId()) {
            case R.id.take_card_front:
            case R.id.iv_card_front:
                if (actProsView == null) {
                    chooseImage(TAG_TYPE_FRONT, 1);
                }
                break;
            case R.id.take_card_opposite:
            case R.id.iv_card_opposite:
                if (actProsView == null) {
                    chooseImage(TAG_TYPE_BACK, 2);
                }
                break;
            case R.id.tv_settlement_next:
                checkInput();
                break;
        }
    }
}
