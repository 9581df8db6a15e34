/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list and lets each one be picked,
 * edited, deleted or made the default. getData reloads the list on every onResume and pull
 * gesture, and each load rebuilds the adapter from the server response. setDefaultAddress and
 * DeleteAddress post the address id and call refresh only when the server reports success. The
 * select flag, read from the arguments in onCreate, decides whether tapping a row sends that
 * address back as JSON with result code 19 and finishes the activity, or does nothing.
 */
package com.bravivan.yicloudstore.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.address.model.UserAddressModel;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.dialog.TwoButtonDialog;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.JsonUtil;
import com.bravivan.yicloudstore.tools.JumpUtil;
import com.bravivan.yicloudstore.tools.ToastUtil;

import java.util.List;

/**
 * Description:地址管理
 */


public class AddressMangeFragment extends BaseNotifyFragment {
    /**
     * Assigned in findViews; initViews configures it, setAdapter attaches each new adapter to it,
     * and complete() is called on it after requests.
     */
    private RefreshableRecyclerView mRefreshRlv;

    /**
     * Defaults to false, so a fragment opened without a "select" argument only manages addresses
     * and never returns one.
     */
    private boolean select = false;

    /**
     * Opens this screen in select mode with request code 18, so a tapped row is handed back to the
     * launching fragment as its result.
     */
    public static void selectAddress(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("select", true);
        JumpUtil.jumpForResult(fragment, AddressMangeFragment.class.getName(), "管理收货地址", bundle, 18);
    }

    /**
     * Uses the same request code as selectAddress but turns select mode off, so tapping a row
     * returns nothing and the screen is only for managing addresses.
     */
    public static void selectAddressSetting(Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("select", false);
        JumpUtil.jumpForResult(fragment, AddressMangeFragment.class.getName(), "管理收货地址", bundle, 18);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // The containsKey check keeps the default of false when the key is absent.
        if (bundle != null && bundle.containsKey("select")) {
            this.select = bundle.getBoolean("select");
        }
        // initViews runs only after the content and empty layouts are set, because it looks up the
        // list view by id.
        setContentView(R.layout.fragment_address_manage);
        setEmptyLayoutId(R.layout.fragment_address_empty);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up addresses added or changed in the edit screen, which
        // is opened with a plain jump and sends no result back.
        refresh();
    }

    private void setAdapter(List<UserAddressModel> addressList) {
        // A new adapter is built on each load and captures that load's list, so the item count and
        // every binding read from this captured list.
        EasyAdapter adapter = new EasyAdapter(getContext()) {
            @Override
            public int getItemCount() {
                return addressList.size();
            }

            // getItemViewType returns the layout id itself and this method passes it through
            // unchanged, so every row inflates list_item_address_manger.
            @Override
            public int getItemLayout(int viewType) {
                return viewType;
            }

            @Override
            public int getItemViewType(int position) {
                return R.layout.list_item_address_manger;
            }

            @Override
            public void onBindViewHolder(EasyViewHolder holder, final int position) {
                // Declared final so the click listeners below capture this row's model rather than
                // a later position.
                final UserAddressModel dataBean = addressList.get(position);

                String userName = "收货人：" + dataBean.getUserName();
                holder.getTextView(R.id.user_address_list_name).setText(userName);
                holder.getTextView(R.id.user_address_list_phone).setText(dataBean.getPhone());
                // Region and detail are joined with no separator after the label.
                String detailAddress = "收货地址：" + dataBean.getUserRegion() + dataBean.getDetailAddress();
                holder.getTextView(R.id.user_address_list_address).setText(detailAddress);
                final ImageView ivDefault = holder.getView(R.id.user_address_list_default);
                final TextView tvDefault = holder.getView(R.id.user_address_list_default_state);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In manage mode the tap is ignored. In select mode the JSON goes back
                        // under "address" with result code 19.
                        if (select) {
                            Intent intent = new Intent();
                            intent.putExtra("address", JsonUtil.newGson().toJson(dataBean));
                            getActivity().setResult(19, intent);
                            getActivity().finish();
                        }
                    }
                });


                //设置默认
                holder.getView(R.id.user_address_list_default).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping an address that is already the default sends no request.
                        if (!dataBean.isIsDefault())//如果不是默认
                        {
                            setDefaultAddress(String.valueOf(dataBean.getId()));
                        }

                    }
                });
                holder.getView(R.id.iv_address_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The edit screen receives the whole model as Gson JSON under "address",
                        // the same key used when returning an address in select mode.
                        bundle.putString("address", JsonUtil.newGson().toJson(dataBean));
                        JumpUtil.jump(getActivity(), AddressEditFragment.class.getName(), "编辑收货地址", bundle);
                    }
                });
                holder.getView(R.id.iv_address_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TwoButtonDialog dialog = TwoButtonDialog.newInstance("确认删除该地址？", "取消", "确定", 0);
                        dialog.setOperator(new TwoButtonDialog.Operator() {
                            @Override
                            public void clickPositiveButton() {

                            }

                            @Override
                            public void clickNegativeButton() {
                                //删除
                                DeleteAddress(String.valueOf(dataBean.getId()));
                            }
                        });
                        // The delete request is sent only from the dialog's callback, never
                        // directly on the icon tap.
                        dialog.show(getFragmentManager(), null);
                    }
                });


                // Both branches set the icon and text on every bind, so a recycled row never keeps
                // the default state of the address it showed before.
                if (dataBean.isIsDefault()) {
                    ivDefault.setImageResource(R.mipmap.icon_common_gou_hov);
                    tvDefault.setText("默认地址");
                } else {
                    ivDefault.setImageResource(R.mipmap.icon_common_gou_nor);
                    tvDefault.setText("设为默认地址");
                }
            }
        };
        mRefreshRlv.getRecyclerView().setAdapter(adapter);
    }

    /**
     * The single reload path shared by onResume, the pull gesture and the successful set-default
     * and delete callbacks.
     */
    private void refresh() {
        getData();
    }

    @Override
    protected void initViews() {
        findViews();
        registerViews();
        // The server returns the whole list in one request, so load-more is switched off.
        mRefreshRlv.setCanLoadMore(false);
        mRefreshRlv.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        mRefreshRlv.getRecyclerView().setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void findViews() {
        mRefreshRlv = findView(R.id.refreshable_recycler_view);
    }

    @Override
    protected void registerViews() {
        // The pull spinner is stopped by complete() in getData's success callback.
        mRefreshRlv.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        findView(R.id.ll_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit screen without an "address" bundle, unlike the per-row edit
                // button.
                JumpUtil.jump(getActivity(), AddressEditFragment.class.getName(), "添加收货地址");
            }
        });

    }

    private void getData() {
        request(RequestBuilder.get().url("https://cloud.store.example/userAddress/getall"), new RequestListener() {

            @Override
            public void onStart() {
                showLoading();

            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
                // A failed load shows the empty layout.
                loadingEmpty("");
            }

            @Override
            public void onSuccess(Response result) {
                hideLoading();
                // Stops the pull-to-refresh spinner once data arrives.
                mRefreshRlv.complete();

                List<UserAddressModel> userAddressModelList = result.convertDataToList(UserAddressModel.class);
                // An empty result shows the empty layout, but the adapter is still replaced below,
                // so rows from an earlier load are cleared rather than left on screen.
                if (userAddressModelList.isEmpty()) {
                    loadingEmpty("");
                }
                setAdapter(userAddressModelList);
            }
        });
    }

    private void setDefaultAddress(String addressId) {
        request(RequestBuilder.post().url("https://cloud.store.example/userAddress/setDefault")
                .addParameter("id", addressId)
                , new RequestListener() {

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
                        mRefreshRlv.complete();
                        // The server's own success flag is checked. When it is false, the server
                        // message is shown and the list is not reloaded.
                        if(result.isSuccess()){
                            ToastUtil.show("设置默认地址成功");
                            // The list is re-fetched instead of patched locally, so the tick moves
                            // to the new default and leaves the old one exactly as the server
                            // reports.
                            refresh();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }

    private void DeleteAddress(String addressId) {
        request(RequestBuilder.post().url("https://cloud.store.example/userAddress/del")
                        .addParameter("id", addressId)
                , new RequestListener() {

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
                        if(result.isSuccess()){
                            ToastUtil.show("删除成功");
                            // Reloading removes the deleted row; the list is not edited locally.
                            refresh();
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });
    }
}
