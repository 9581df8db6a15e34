/*
 * Shows and edits the signed-in account's profile, using one of two layouts chosen by
 * AppUser.getRole(). The distributor layout covers avatar, nickname, sex and birthday, and the
 * store layout covers avatar, name, contact, service phone and address. An edit starts from a
 * click in onClick, a dialog, the sex picker screen or the crop result in onActivityResult, and
 * ends in a POST request. A successful POST triggers getDistributorData or getStoreData, which
 * refill the views and the cached person or storeNew. The avatar path is pick image, crop,
 * compress with Luban, upload, then post the saved URL as head. Both loads also copy head and
 * nickname into AppUser's store object.
 */
package com.bravivan.yicloudstore.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.dialog.ChooseImageDialog;
import com.bravivan.yicloudstore.dialog.EditTextDialog;
import com.bravivan.yicloudstore.dialog.TimePickerDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.CropUtil;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.UploadImageUtil;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.Person;
import com.bravivan.yicloudstore.user.entity.StoreNew;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;

import rx.Subscriber;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * A single onClick serves every bound row and switches on the view id.
 */
public class PersonalDataFragment extends BaseNotifyFragment implements View.OnClickListener{


    /**
     * These four are bound only when AppUser.getRole() is true. In the store layout they stay
     * null.
     */
    private CircleImageView distributorHead;
    private TextView distributorNickname;
    private TextView distributorSex;
    private TextView distributorBirth;
    /**
     * These six are bound only in the store layout. In distributor mode they stay null.
     */
    private CircleImageView ivStoreHead;
    private TextView tvStoreName;
    private TextView tvStoreLinkman;
    private TextView tvServicePhone;
    private TextView tvStoreArea;
    private TextView tvDetailAddress;


    /**
     * person is set only after getDistributorData succeeds, and storeNew only after getStoreData
     * succeeds. Until that load has finished, the handlers that read them (dialog defaults, the sex
     * and birthday comparisons, updateUserInfo) open and send nothing.
     */
    private Person person;
    private StoreNew storeNew;

    /**
     * Passed to JumpUtil.jumpForResult for the sex picker, and matched in onActivityResult to read
     * the returned sexCode extra.
     */
    private final int SEX_REQUEST_CODE = 18;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppUser.getRole()) {
            setContentView(R.layout.fragment_distributor_personal_data);
        }else {
            setContentView(R.layout.fragment_store_data);
        }
        findViews();
    }

    @Override
    protected void findViews() {
        if (AppUser.getRole()) {//分销商
            distributorHead = findViewById(R.id.distributor_head);
            distributorNickname = findViewById(R.id.distributor_nickname);
            distributorSex = findViewById(R.id.distributor_sex);
            distributorBirth = findViewById(R.id.distributor_birth);
            findViewById(R.id.distributor_head_layout).setOnClickListener(this);
            findViewById(R.id.distributor_nickname_layout).setOnClickListener(this);
            findViewById(R.id.distributor_sex_layout).setOnClickListener(this);
            findViewById(R.id.distributor_birth_layout).setOnClickListener(this);
            findViewById(R.id.settlement_info_layout).setOnClickListener(this);
            getDistributorData();
        } else {//自己的店 cloudShop
            ivStoreHead = findViewById(R.id.iv_store_head);
            tvStoreName = findViewById(R.id.tv_store_name);
            tvStoreLinkman = findViewById(R.id.tv_store_linkman);
            tvServicePhone = findViewById(R.id.tv_service_cell);
            tvStoreArea = findViewById(R.id.tv_store_area);
            tvDetailAddress = findViewById(R.id.tv_detail_address);

            // The store avatar image is itself the click target, while the distributor version
            // uses its whole row.
            ivStoreHead.setOnClickListener(this);
            findViewById(R.id.cloud_shop_name_layout).setOnClickListener(this);
            findViewById(R.id.service_phone_layout).setOnClickListener(this);
            findViewById(R.id.store_linkman_layout).setOnClickListener(this);
            findViewById(R.id.settlement_info_layout).setOnClickListener(this);
            findViewById(R.id.other_info_layout).setOnClickListener(this);
            getStoreData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case SEX_REQUEST_CODE:
                // Leaving the picker without a choice gives no extras, so nothing changes.
                if (data == null || data.getExtras() == null) {
                    return;
                }
                String sexCode = data.getExtras().getString("sexCode");
                // A missing code, a profile not loaded, or a code equal to the current value sends
                // no request.
                if (sexCode == null || person == null || sexCode.equals(person.getSexCode())) {
                    return;
                }
                updateUserInfo("sex", sexCode);
                break;
            // Reached after chooseImage hands the picked image to CropUtil. The cropped image
            // becomes a file path, is compressed, uploaded, and its saved URL is posted as head.
            case Crop.REQUEST_CROP:
                // A cancelled crop leaves the avatar unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    final String path = Utils.uriToFile(getActivity(), Crop.getOutput(data));
                    // Compression runs through callbacks. The dialog shown in onStart stays up
                    // until the upload fails or the head update and reload finish.
                    Luban.get(getActivity()).load(new File(path))
                            .putGear(Luban.THIRD_GEAR)
                            .setCompressListener(new OnCompressListener() {

                                @Override
                                public void onStart() {
                                    showLoadingDialog("");
                                }

                                @Override
                                public void onSuccess(File file) {
                                    UploadImageUtil.uploadImage(
                                            file.getPath(),
                                            new Subscriber<UploadImageUtil.Response>() {

                                                @Override
                                                public void onStart() {

                                                }

                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // Hides the dialog opened in the compressor's
                                                    // onStart, since no further request follows.
                                                    ToastUtil.show("修改失败");
                                                    hideLoadingDialog();
                                                }

                                                @Override
                                                public void onNext(UploadImageUtil.Response response) {
                                                    // Only the URL returned by the upload is sent.
                                                    // setUserInfo keeps the dialog up, and the reload's
                                                    // callback closes it.
                                                    setUserInfo(new Pair<>("head", response.getSaveurl()));
                                                }
                                            });
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.show("修改失败");
                                    hideLoadingDialog();
                                }
                            }).launch();
                }
                break;
        }
    }


    @SafeVarargs
    private final void setUserInfo(Pair<String, String>... pairs) {
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://store-api.example/store/update");
        for (Pair<String, String> pair : pairs) {
            requestBuilder.addParameter(pair.first, pair.second);
        }
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Response result) {
                // The dialog is not hidden here, because getDistributorData or getStoreData hides
                // it in its own onSuccess. A rejected update hides it directly.
                if (result.isSuccess()) {
                    if (AppUser.getRole()) {
                        getDistributorData();
                    } else {
                        getStoreData();
                    }
                } else {
                    hideLoadingDialog();
                    ToastUtil.show(result.getMessage());
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both avatar targets share the choose, crop and upload flow.
            case R.id.iv_store_head:
            case R.id.distributor_head_layout://修改头像
                chooseImage();
                break;
            case R.id.distributor_nickname_layout://修改昵称
                // The default text comes from person in distributor mode and from storeNew
                // otherwise. Nothing opens until that one is loaded.
                if (AppUser.getRole() ? person == null : storeNew == null) {
                    break;
                }
                EditTextDialog nameDialog =
                        EditTextDialog.newInstance("修改昵称", "确定", "取消", AppUser.getRole() ? person.getName() : storeNew.getUserName(),
                                InputType.TYPE_CLASS_TEXT);
                nameDialog.setOperator(new EditTextDialog.Operator() {
                    @Override
                    public void clickPositiveButton(String name) {
                        // Accepts 1 to 16 characters. An empty name or a 17-character one only
                        // shows a toast and sends nothing.
                        if (name.length() > 16 || name.length() < 1) {
                            ToastUtil.show("请输入1-16字符的昵称");
                            return;
                        }
                        // Sent through updateUserInfo, which reloads distributor data after a
                        // success.
                        updateUserInfo("name", name);
                    }

                    @Override
                    public void clickNegativeButton() {
                    }

                });
                nameDialog.show(getFragmentManager(), null);
                break;
            case R.id.distributor_sex_layout://选择性别
                // The choice comes back through onActivityResult under SEX_REQUEST_CODE.
                JumpUtil.jumpForResult(this, SexSelectFragment.class.getName(), "性别", SEX_REQUEST_CODE);
                break;
            case R.id.distributor_birth_layout://选择生日
                TimePickerDialog.newInstance(new TimePickerDialog.TimePickerListener() {
                    @Override
                    public void getTime(Date selectDate) {
                        // Formatting comes first, so the comparison with the stored birthday
                        // string is made in the same yyyy-MM-dd form.
                        String date = DateUtils.formatToString(selectDate, "yyyy-MM-dd");
                        // Nothing is shown or sent while the profile is not loaded.
                        if (person == null) {
                            return;
                        }
                        // The label is updated before the equality check, so picking the current
                        // birthday redraws it but sends no request.
                        distributorBirth.setText(date);
                        if (date.equals(person.getBirthday())) {
                            return;
                        }
                        updateUserInfo("birthday", date);
                    }
                }).show(getFragmentManager(), "");
                break;
            case R.id.settlement_info_layout://结算信息
                JumpUtil.jump(getContext(), SettlementInfoFragment.class.getName(), "结算信息");
                break;
            case R.id.cloud_shop_name_layout://云店名称
                // The store name cannot be edited from here, so this row only shows a toast.
                ToastUtil.show("无法修改");
                break;
            case R.id.service_phone_layout://客服电话
                if (AppUser.getRole() ? person == null : storeNew == null) {
                    break;
                }
                EditTextDialog phoneDialog =
                        EditTextDialog.newInstance("修改客服电话", "确定", "取消", AppUser.getRole() ? person.getServicePhone() : storeNew.getServicePhone(),
                                0);
                phoneDialog.setOperator(new EditTextDialog.Operator() {
                    @Override
                    public void clickPositiveButton(String phone) {
                        // Only empty input is rejected. No format or length check is applied to
                        // the phone.
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtil.show("客服电话号码不能为空！");
                            return;
                        }
                        // Posts only servicePhone and then reloads store data.
                        updateServicePhone(phone);
                    }

                    @Override
                    public void clickNegativeButton() {
                    }

                });
                phoneDialog.show(getFragmentManager(), null);
                break;
            case R.id.other_info_layout://其他信息
                JumpUtil.jump(getContext(), OtherInfoFragment.class.getName(), "其他信息");
                break;
            case R.id.store_linkman_layout://门店联系人
                // Reads storeNew only, so this row does nothing in distributor mode or before the
                // store load.
                if (storeNew == null) {
                    break;
                }
                EditTextDialog linkManDialog = EditTextDialog.newInstance("修改门店联系人", "确定", "取消", storeNew.getUserName(),
                        InputType.TYPE_CLASS_TEXT);
                linkManDialog.setOperator(new EditTextDialog.Operator() {
                    @Override
                    public void clickPositiveButton(String linkMan) {
                        if (TextUtils.isEmpty(linkMan)) {
                            ToastUtil.show("门店联系人不能为空！");
                            return;
                        }
                        // Limit of 8 characters, so a 9-character contact name is refused with a
                        // toast.
                        if (linkMan.length() > 8) {
                            ToastUtil.show("门店联系人超过限制！");
                            return;
                        }
                        updateLinkMan(linkMan);
                    }

                    @Override
                    public void clickNegativeButton() {
                    }

                });
                linkManDialog.show(getFragmentManager(), null);
                break;

        }
    }

    private void getStoreData() {
        // Fetches store details for the current storeId. On success it caches storeNew, fills the
        // store views, and mirrors head and nickname into AppUser's store object.
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://store-api.example/store/checkShowDetail")
                .addParameter("storeId", AppUser.getUser().getStoreId());
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Response result) {
                // Hiding first means both the success and the failure branch close the dialog,
                // including after setUserInfo left it open.
                hideLoadingDialog();
                if (result.isSuccess()) {
                    // Setting storeNew here is what lets the store dialogs open.
                    storeNew = result.convertDataToObject(StoreNew.class);
                    ImageLoadUtils.loadCircleImage(getContext(), storeNew.getHead(), ivStoreHead);
                    tvStoreName.setText(storeNew.getNickName());
                    tvStoreLinkman.setText(storeNew.getUserName());
                    tvServicePhone.setText(storeNew.getServicePhone());
                    tvStoreArea.setText(storeNew.getStoreAddress());
                    tvDetailAddress.setText(storeNew.getDetaileAddress());

                    AppUser.getUser().getStore().setHead(storeNew.getHead());
                    AppUser.getUser().getStore().setNickName(storeNew.getNickName());

                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
    /**
     * 获取个人信息
     */
    private void getDistributorData() {
        // Same shape as getStoreData but fills person. The role check on success keeps it away
        // from the distributor views, which are null in the store layout.
        RequestBuilder requestBuilder = RequestBuilder.get().url("https://store-api.example/store/personalData")
                .addParameter("storeId", AppUser.getUser().getStoreId());
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    if (AppUser.getRole()) {
                        person = result.convertDataToObject(Person.class);
                        ImageLoadUtils.loadCircleImage(getContext(), person.getHead(), distributorHead);
                        distributorNickname.setText(person.getName());
                        distributorSex.setText(person.getSex());
                        distributorBirth.setText(person.getBirthday());

                        // Mirrors the avatar and name into the same AppUser store fields that the
                        // store load updates.
                        AppUser.getUser().getStore().setHead(person.getHead());
                        AppUser.getUser().getStore().setNickName(person.getName());
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * Opens the image chooser and handles only onGetImage. It passes the picked path and this
     * fragment to CropUtil, and onActivityResult handles the crop under Crop.REQUEST_CROP.
     */
    private void chooseImage() {
        ChooseImageDialog dialog = ChooseImageDialog.newInstance(true);
        dialog.setOperator(new ChooseImageDialog.ShowBigOperator() {

            @Override
            public void onShowBigImage() {

            }

            @Override
            public void onGetOrgPath(String orgPath) {

            }

            @Override
            public void onGetImage(String imagePath) {
                CropUtil.crop(getActivity(), imagePath, PersonalDataFragment.this);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * 更改客服电话
     */
    private void updateServicePhone(String servicePhone) {
        // Posts the new servicePhone alone. On success it reloads store data, so the label and
        // storeNew show the saved value.
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://store-api.example/store/update");
        requestBuilder.addParameter("servicePhone", servicePhone);
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoadingDialog("");
            }

            @Override
            public void onFail(Throwable e) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoadingDialog();
                if (result.isSuccess()) {
                    getStoreData();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

    /**
     * 更改数据信息
     */
    private void updateUserInfo(String key, String value) {
        // Sends the changed key and value together with person's current servicePhone, so person
        // must already be loaded. On success it reloads distributor data.
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://store-api.example/store/update");
        requestBuilder.addParameter(key, value);
        requestBuilder.addParameter("servicePhone", person.getServicePhone());
        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                // Uses showLoading and hideLoading, not the showLoadingDialog pair used by the
                // loads.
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
                    getDistributorData();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
    /**
     * 更改门店联系人
     */
    private void updateLinkMan(String linkMan) {
        // Posts the store id and the new userName to a separate endpoint. On success it reloads
        // store data, which refreshes the contact label from storeNew.getUserName().
        RequestBuilder requestBuilder = RequestBuilder.post().url("https://store-api.example/store/updateStoreAsCheck");
        requestBuilder.addParameter("id", AppUser.getUser().getStoreId());
        requestBuilder.addParameter("userName", linkMan);
        request(requestBuilder, new RequestListener() {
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
                    getStoreData();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

}
