/*
 * Shows the store's settlement details read-only. On creation it inflates the layout, binds the
 * views and at once requests the store record for the logged-in user's store id. A successful
 * response is converted to StoreNew. Its real name, phone and ID-card number fill the three text
 * views, and the front and back card pictures load as rounded images. The request listener shows
 * the loading indicator around the call, and a failed business result appears as a toast.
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

public class SettlementInfoFragment extends BaseNotifyFragment {

    private TextView tvRealName;
    private TextView tvCellCode;
    private TextView tvCardCode;
    private LinearLayout takeCardFront;
    private ImageView ivCardFront;
    private LinearLayout takeCardOpposite;
    private ImageView ivCardOpposite;
    private StoreNew storeInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must run before findViews, because findView looks up ids in the inflated
        // layout and findViews also starts the request whose callback writes into those views.
        setContentView(R.layout.fragment_settlement_info);
        findViews();
    }

    @Override
    protected void findViews() {
        tvRealName = findView(R.id.tv_real_name);
        tvCellCode = findView(R.id.tv_cell_code);
        tvCardCode = findView(R.id.tv_card_code);
        takeCardFront = findView(R.id.take_card_front);
        ivCardFront = findView(R.id.iv_card_front);
        takeCardOpposite = findView(R.id.take_card_opposite);
        ivCardOpposite = findView(R.id.iv_card_opposite);

        // The request starts only after every view field above is bound, so the callback can never
        // reach an unbound view.
        getStoreData();
    }

    /**
     * The store id is read from AppUser when this runs, so a user must already be logged in before
     * the fragment is created.
     */
    private void getStoreData() {
        RequestBuilder requestBuilder = RequestBuilder
                .get()
                .url("https://api.example/store/checkShowDetail")
                .addParameter("storeId", AppUser.getUser().getStoreId());

        request(requestBuilder, new RequestListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                // A network failure only hides the loading indicator; no message is shown and the
                // views keep their layout defaults.
                hideLoading();
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();

                if (result.isSuccess()) {
                    // Kept in a field so the converted record is still available after the
                    // callback returns.
                    storeInfo = result.convertDataToObject(StoreNew.class);
                    tvRealName.setText(storeInfo.getRealName());
                    tvCellCode.setText(storeInfo.getPhone());
                    tvCardCode.setText(storeInfo.getIdCard());
                    String frontUrl = storeInfo.getCardPic();
                    // In both branches the take-picture placeholder is hidden and the image view
                    // is shown. With an empty or null URL the loading icon resource is drawn
                    // instead, with the same corner radius of 5.
                    if (!TextUtils.isEmpty(frontUrl)) {
                        takeCardFront.setVisibility(View.GONE);
                        ivCardFront.setVisibility(View.VISIBLE);
                        ImageLoadUtils.loadRoundImage(getContext(), frontUrl, ivCardFront, 5);
                    } else {
                        takeCardFront.setVisibility(View.GONE);
                        ivCardFront.setVisibility(View.VISIBLE);
                        ImageLoadUtils.loadRoundImage(getContext(), R.mipmap.icon_loading, ivCardFront, 5);
                    }
                    String oppositeUrl = storeInfo.getCardBackPic();
                    if (!TextUtils.isEmpty(oppositeUrl)) {
                        takeCardOpposite.setVisibility(View.GONE);
                        ivCardOpposite.setVisibility(View.VISIBLE);
                        ImageLoadUtils.loadRoundImage(getContext(), oppositeUrl, ivCardOpposite, 5);
                    } else {
                        takeCardOpposite.setVisibility(View.GONE);
                        ivCardOpposite.setVisibility(View.VISIBLE);
                        ImageLoadUtils.loadRoundImage(getContext(), R.mipmap.icon_loading, ivCardOpposite, 5);
                    }
                } else {
                    // Reached when the request completed but isSuccess is false; the server's
                    // message is shown as a toast.
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
