/*
 * Shows the current store's business licence number and licence photo, which the server returns by
 * store id when the view is set up. findViews binds the three views and then calls getStoreData,
 * so the views exist before any response arrives. On success the response is converted to
 * StoreNew, kept in storeInfo and used to fill in the number and the image.
 */
package com.bravivan.yicloudstore.user.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.user.AppUser;
import com.bravivan.yicloudstore.user.entity.StoreNew;

public class OtherInfoFragment extends BaseNotifyFragment {

    /**
     * Set only by a successful response; it stays null before that or when the request fails.
     */
    private StoreNew storeInfo;
    private LinearLayout takeBusinessLicence;
    private ImageView ivBusinessLicence;
    private TextView tvLicenceCode;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_other_info);
        findViews();
    }


    @Override
    protected void findViews() {
        tvLicenceCode= findView(R.id.tv_licence_code);

        takeBusinessLicence = findView(R.id.take_business_licence);

        ivBusinessLicence = findView(R.id.iv_business_licence);

        // The request starts after the fields are bound because onSuccess writes to them.
        getStoreData();

    }

    private void getStoreData() {


        request(RequestBuilder.get().url("https://store-api.example/store/checkShowDetail")
                .addParameter("storeId", AppUser.getUser().getStoreId()), new RequestListener() {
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
                    storeInfo= result.convertDataToObject(StoreNew.class);

                    //营业执照号
                    tvLicenceCode.setText(storeInfo.getBusinessLicense());
                    //营业照照片
                    String businessLicensePic = storeInfo.getBusinessLicensePic();
                    // Both branches hide the takeBusinessLicence layout and show the image view.
                    // They differ only in source: a non-empty picture URL is loaded, and otherwise
                    // the R.mipmap.icon_loading resource is shown. Both pass 5 to loadRoundImage.
                    if(!TextUtils.isEmpty(businessLicensePic)){
                        takeBusinessLicence.setVisibility(View.GONE);
                        ivBusinessLicence.setVisibility(View.VISIBLE);
                        ImageLoadUtils.loadRoundImage(getContext(), businessLicensePic,
                                ivBusinessLicence,5);
                    }else {
                        takeBusinessLicence.setVisibility(View.GONE);
                        ivBusinessLicence.setVisibility(View.VISIBLE);
                        ImageLoadUtils.loadRoundImage(getContext(), R.mipmap.icon_loading,
                                ivBusinessLicence,5);
                    }
                } else {
                    // A server-side failure shows its message and leaves the views as the layout
                    // set them; a transport failure only hides the loading indicator.
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }

}
