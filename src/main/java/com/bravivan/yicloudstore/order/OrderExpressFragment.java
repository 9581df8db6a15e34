/*
 * Shows the tracking history of one shipment. The tracking number ("logistics") and a product
 * image come from the fragment arguments, and getExpress requests the order_express API with that
 * number and stores the parsed ExpressResponse. The adapter renders a header row with the image,
 * state, number and company, then one row per tracking entry. Data loads when the view is created
 * and again on each swipe-to-refresh, and load-more is turned off.
 */
package com.bravivan.yicloudstore.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravivan.common.view.RefreshableRecyclerView;
import com.bravivan.yicloudstore.API;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.order.model.ExpressCompany;
import com.bravivan.yicloudstore.order.model.ExpressItem;
import com.bravivan.yicloudstore.order.model.ExpressResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.request.RequestListener;
import com.bravivan.yicloudstore.request.Response;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.ToastUtil;
import com.bravivan.yicloudstore.tools.Utils;

public class OrderExpressFragment extends BaseNotifyFragment {

    private RefreshableRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Both stay empty strings when the arguments lack the matching key.
     */
    private String image = "";
    private String logistics = "";
    private ExpressResponse expressResponse;
    private ExpressCompany expressCompany;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the adapter is attached below, since init creates it.
        init();
        setContentView(R.layout.fragment_refreshable_recycler_view);
        recyclerView = findView(R.id.refreshable_recycler_view);
        recyclerView.setCanLoadMore(false);
        recyclerView.getRecyclerView().setAdapter(adapter);
        recyclerView.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getExpress();
            }
        });
    }

    private void init() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("logistics")) {
                logistics = bundle.getString("logistics");
            }
            if (bundle.containsKey("image")) {
                image = bundle.getString("image");
            }
        }

        expressCompany = new ExpressCompany();
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                // Before any response arrives, the single header row is left unbound.
                if (expressResponse == null) {
                    return;
                }
                switch (getItemViewType(position)) {
                    case 1:
                        ImageLoadUtils.loadImage(getActivity(), Utils.getSmallImageUrl(image), holder.getImageView(R.id.express_image));
                        holder.getTextView(R.id.express_state).setText(expressResponse.getStateString());
                        holder.getTextView(R.id.express_number).setText(expressResponse.getNumber());
                        // The company is looked up from the response type. If nothing is found,
                        // the company name and phone fields keep their layout defaults.
                        ExpressCompany.Company company = expressCompany.getCompany(expressResponse.getType());
                        if (company != null) {
                            holder.getTextView(R.id.express_company).setText(company.getName());
                            holder.getTextView(R.id.express_phone).setText(company.getTel());
                        }
                        break;

                    case 2:
                    case 3:
                        // Position 0 is the header, so each tracking row is offset by one. For
                        // example, position 1 shows list entry 0.
                        ExpressItem expressItem = expressResponse.getList().get(position - 1);
                        holder.getTextView(R.id.express_message).setText(expressItem.getStatus());
                        holder.getTextView(R.id.express_date).setText(expressItem.getTime());
                        break;
                }
            }

            @Override
            public int getItemCount() {
                // One header row plus one row per tracking entry. For example, 4 entries give 5
                // rows. With no response there is just the header.
                return expressResponse == null ? 1 : expressResponse.getList().size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // Position 1 uses the "recent" layout (type 2) and every later row uses the normal
                // layout (type 3). Both bind the same fields.
                if (position == 0) {
                    return 1;
                } else if (position == 1) {
                    return 2;
                } else {
                    return 3;
                }
            }

            @Override
            public int getItemLayout(int type) {
                return type == 1 ? R.layout.v301_fragment_order_express_header : type == 2 ? R.layout.v301_item_order_express_recent : R.layout.v301_item_order_express_normal;
            }
        };
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load happens here, and onRefresh repeats it.
        getExpress();
    }

    private void getExpress() {
        request(RequestBuilder.get()
                .url(API.order.order_express)
                .addParameter("number", logistics)
                .addParameter("type", ""), new RequestListener() {
            @Override
            public void onStart() {
                recyclerView.getSwipeRefreshLayout().setRefreshing(true);
            }

            @Override
            public void onFail(Throwable e) {
                recyclerView.complete();
            }

            @Override
            public void onSuccess(Response result) {
                recyclerView.complete();
                if (result.isSuccess()) {
                    // The previous response is replaced and the whole list is redrawn. A failed or
                    // unsuccessful request keeps the earlier data.
                    expressResponse = result.convertDataToObject(ExpressResponse.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(result.getMessage());
                }
            }
        });
    }
}
