/*
 * Lets the user fill in a delivery address and posts it to the server as a new address or as an
 * edit of an existing one. When the fragment arguments carry a JSON address under ADDRESS, init
 * parses it into mUserAddressModel, fills the fields and switches to update mode. The area is
 * chosen in a bottom dialog whose Selector loads each level of areas from the server through
 * getAreaData and reports the picked chain, which sets the area label and areaId. Confirm runs
 * checkString, then posts to the add or update endpoint and finishes the activity when the server
 * reports success.
 */
package com.bravivan.yicloudstore.address;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.library.DataProvider;
import com.bravivan.yicloudstore.address.library.SelectedListener;
import com.bravivan.yicloudstore.address.library.Selector;
import com.bravivan.yicloudstore.address.model.ModelArea;
import com.bravivan.yicloudstore.address.model.UserAddressModel;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.BottomDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.RegexUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加/编辑 收货地址
 */
public class AddressEditFragment extends BaseNotifyFragment implements View.OnClickListener {

    public static final String ADDRESS = "address";
    private EditText mEditName, mEditPhone, mEditAddressDetails, mEdAddressPostCode;
    private TextView mAddressText, mConfirmButton;
    private LinearLayout mSelectArea, mLlSetDefault;
    private BottomDialog dialog;
    /**
     * isUpdate selects the update endpoint on confirm; isDefault is sent as the isDefault
     * parameter and toggled by the default row.
     */
    private boolean isUpdate = false, isDefault = false;
    /**
     * Stays empty until an area is picked in the selector. Update then falls back to the stored
     * address's area.
     */
    private String areaId = "";
    private UserAddressModel mUserAddressModel;
    private ImageView mIvSetDefault;
    private TextView mTvDefault;
    /**
     * Set once the selector dialog has been built and hidden, so later area clicks reshow the same
     * dialog instead of building a new Selector.
     */
    private boolean isHided = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_edit_address);

        initViews();
        // init runs after initViews because initData writes into the views that findViews looks
        // up.
        init();
    }

    private void init() {
        Bundle bundle = getArguments();
        if (null == bundle) return;
        // Only the presence of the ADDRESS key switches to update mode; a bundle without it leaves
        // a blank add form.
        if (bundle.containsKey(ADDRESS)) {
            String address = bundle.getString(ADDRESS);
            isUpdate = true;
            initData(address);
        }
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
        dialog = new BottomDialog(getContext());
    }

    @Override
    protected void findViews() {
        mEditName = findView(R.id.ed_adress_person_name);
        mEditPhone = findView(R.id.ed_adress_person_phone);
        mSelectArea = findView(R.id.ed_adress_person_area);
        mAddressText = findView(R.id.adress_text);
        mEditAddressDetails = findView(R.id.ed_adress_details);
        mEdAddressPostCode = findView(R.id.ed_adress_mail);
        mLlSetDefault = findView(R.id.ll_setDefault);
        mIvSetDefault = findView(R.id.iv_address_check);
        mTvDefault = findView(R.id.tv_adress_default);
        mConfirmButton = findView(R.id.tv_adress_sure);

        if (isUpdate) {
            mLlSetDefault.setVisibility(View.GONE);
        }
    }

    @Override
    protected void registerViews() {
        mConfirmButton.setOnClickListener(this);
        mSelectArea.setOnClickListener(this);
        mIvSetDefault.setOnClickListener(this);
        mLlSetDefault.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ed_adress_person_area:
                if (isHided) {
                    dialog.show();
                } else {
                    initAddressDialog();
                }
                break;
            case R.id.ll_setDefault:
            case R.id.iv_address_check:
                // Each tap flips isDefault and swaps the check icon, label text and colour to
                // match, so the visible state and the posted value stay in step.
                if (isDefault) {
                    mIvSetDefault.setImageResource(R.mipmap.icon_common_gou_nor);
                    mTvDefault.setText("设为默认地址");
                    mTvDefault.setTextColor(getResources().getColor(R.color.color_999999));
                    isDefault = false;
                } else {
                    mIvSetDefault.setImageResource(R.mipmap.icon_common_gou_hov);
                    mTvDefault.setText("默认地址");
                    mTvDefault.setTextColor(getResources().getColor(R.color.common_main));
                    isDefault = true;
                }
                break;
            case R.id.tv_adress_sure:
                // Nothing is posted unless checkString passes; on failure it has already shown a
                // toast for the first failing field.
                if (checkString()) {
                    if (isUpdate) {
                        UpdateAddress();
                    } else {
                        AddAddress();
                    }
                }
                break;
        }
    }

    private void AddAddress() {
        request(RequestBuilder.
                post().url("https://store.example/userAddress/add")
                .addParameter("areaId", areaId)
                .addParameter("userName", mEditName.getText().toString())
                .addParameter("phone", mEditPhone.getText().toString())
                .addParameter("detailAddress", mEditAddressDetails.getText().toString())
                .addParameter("postcode", mEdAddressPostCode.getText().toString())
                .addParameter("isDefault", String.valueOf(isDefault)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A failed request only hides the loading indicator; the form stays filled so the
                // user can confirm again.
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                if (result.isSuccess()) {
                    ToastUtil.show("添加地址成功");
                    getActivity().finish();
                } else {
                    // A reply that is not a success keeps the screen open and shows the server's
                    // message.
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    private void UpdateAddress() {
        request(RequestBuilder.
                post().url("https://store.example/userAddress/update")
                .addParameter("areaId", TextUtils.isEmpty(areaId) ? mUserAddressModel.getAreaId() : areaId)
                .addParameter("id", String.valueOf(mUserAddressModel.getId()))
                .addParameter("userName", mEditName.getText().toString())
                .addParameter("phone", mEditPhone.getText().toString())
                .addParameter("detailAddress", mEditAddressDetails.getText().toString())
                .addParameter("postcode", mEdAddressPostCode.getText().toString())
                .addParameter("isDefault", String.valueOf(isDefault)), new RequestListener() {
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
                    ToastUtil.show("修改收货地址成功");
                    getActivity().finish();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 检查输入收货人信息格式是否正确
     */
    private boolean checkString() {
        // Checks run in form order and stop at the first failure, showing one toast for it; result
        // becomes true only when every check passes.
        boolean result = false;
        if (TextUtils.isEmpty(mEditName.getText().toString())) {
            ToastUtil.show("请填写收货人");
        } else if (!RegexUtils.isMobileExact(mEditPhone.getText().toString().trim())) {
            ToastUtil.show("请输入11位有效手机号");
        } else if (TextUtils.isEmpty(mAddressText.getText().toString())) {
            ToastUtil.show("请选择地区");
        } else if (TextUtils.isEmpty(mEditAddressDetails.getText().toString())) {
            ToastUtil.show("请填写详细地址");
        } else {
            String postCode = mEdAddressPostCode.getText().toString().trim();
            // The postcode is optional: an empty field passes, and a non-empty one must satisfy
            // checkPostcode.
            if (!TextUtils.isEmpty(postCode)) {
                boolean checkPostcode = RegexUtils.checkPostcode(postCode);
                if (checkPostcode) {
                    result = true;
                } else {
                    ToastUtil.show("请填写正确的邮政编码");
                }
            } else {
                result = true;
            }

        }
        return result;
    }

    /**
     * 初始化数据
     */
    private void initData(String json) {
        // The stored area is shown as the user region text while areaId stays empty until a new
        // pick.
        mUserAddressModel = JsonUtil.newGson().fromJson(json, UserAddressModel.class);
        mEditName.setText(mUserAddressModel.getUserName());
        mEditName.setSelection(mEditName.length());
        mEditPhone.setText(mUserAddressModel.getPhone());
        mAddressText.setText(mUserAddressModel.getUserRegion());
        mEditAddressDetails.setText(mUserAddressModel.getDetailAddress());
        mEdAddressPostCode.setText(mUserAddressModel.getPostcode());
        isDefault = mUserAddressModel.isIsDefault();
        // An address that is already the default hides the set-default row.
        if (isDefault) {
            mLlSetDefault.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog on destroy keeps it from outliving the fragment.
        dialog.dismiss();
    }


    private void getAreaData(int currentAreaId, final DataProvider.DataReceiver receiver) {
        // A preId of -1 is sent as an empty onid; any other id is sent as its decimal text.
        request(RequestBuilder.
                get().url("https://store.example/area/getarea").addParameter("onid", currentAreaId == -1 ? "" : String.valueOf(currentAreaId)), new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // On failure the receiver is never called, and an empty view with an error message
                // is shown instead.
                loadingEmpty("查询区域信息失败");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                // A reply without data also leaves the receiver uncalled.
                if (result.getData() != null) {
                    List<ModelArea> modelAreaList = result.convertDataToList(ModelArea.class);
                    receiver.send(modelAreaList);
                }
            }
        });
    }

    /**
     * 动态加载省市区信息
     */
    private void initAddressDialog() {
        int deep = 4;
        Selector selector = new Selector(getContext(), deep, false);
        // The Selector asks this provider for each level's areas with the previously chosen area's
        // id, and the provider fetches them through getAreaData.
        selector.setDataProvider(new DataProvider() {
            @Override
            public void provideData(int currentDeep, int preId, final DataReceiver receiver) {
                getAreaData(preId, receiver);
            }
        });
        selector.setSelectedListener(new SelectedListener() {
            @Override
            public void onAddressSelected(ArrayList<ModelArea> models, int tier) {
                // The chosen names are joined in order, each followed by a space; for areas A, B
                // and C the label reads "A B C ".
                String result = "";
                for (ModelArea area : models) {
                    result += area.getName() + " ";
                }
                mAddressText.setText(result);
                // The deepest chosen area is the address's area.
                areaId = models.get(models.size() - 1).getId() + "";
                // The dialog is hidden rather than dismissed so the built Selector can be shown
                // again on the next area click.
                dialog.hide();
                isHided = true;
            }
        });
        dialog.init(selector);
        dialog.show();
    }
}
