/*
 * Runs a two-step province-then-city picker over one list. Creation builds an inline adapter over
 * the areas field and loads provinces. The first tap stores the province name and reloads the list
 * with that province's cities. The second tap stores the city and ends the activity with result
 * code 20 and an "area" extra of the form province-city. Which step a tap belongs to depends only
 * on whether province is still empty, so both requests share one adapter and one list field.
 */
package com.bravivan.yicloudstore.money;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.BaseNotifyFragment;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.money.entity.Area;
import com.bravivan.yicloudstore.request.QDZRequestListener;
import com.bravivan.yicloudstore.request.QDZResponse;
import com.bravivan.yicloudstore.request.RequestBuilder;
import com.bravivan.yicloudstore.tools.ToastUtil;

import java.util.List;

public class CardAreaFragment extends BaseNotifyFragment implements View.OnClickListener {
    /**
     * Replaced by each successful load; null until the first response, which getItemCount counts
     * as zero rows.
     */
    private List<Area> areas;
    private EasyAdapter adapter;
    private RecyclerView recyclerView;
    private String province;
    private String city;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recycler_view);
        adapter = new EasyAdapter(getActivity()) {
            @Override
            public void onBindViewHolder(EasyViewHolder holder, int position) {
                Area area = areas.get(position);
                holder.getTextView(R.id.selection_text).setText(area.getName());
                // The row index is stored as the tag so the shared onClick can find the tapped
                // area.
                holder.itemView.setTag(position);
                holder.itemView.setOnClickListener(CardAreaFragment.this);
            }

            @Override
            public int getItemCount() {
                return areas == null ? 0 : areas.size();
            }

            @Override
            public int getItemLayout(int viewType) {
                return R.layout.item_selection;
            }
        };
        recyclerView = findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        getProvince();
    }

    private void getProvince() {
        request(RequestBuilder.post().url("https://pay.example/user/bank/getpaypro")
                .useCookie("https://pay.example"), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    // Assigns a new list rather than changing the old one, then notifies so the
                    // adapter reads areas again.
                    areas = result.convertList(Area.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }

        });
    }

    /**
     * Requests the cities of one province, identified by its id sent as proid; the response
     * replaces areas the same way the provinces did.
     */
    private void getCity(String provinceId) {
        // Emptying the list at once hides the provinces while cities load; with province already
        // set, a tap on them would be taken as the city choice.
        areas.clear();
        adapter.notifyDataSetChanged();
        request(RequestBuilder.post().url("https://pay.example/user/bank/getpaycity")
                .useCookie("https://pay.example")
                .addParameter("proid", provinceId), new QDZRequestListener() {

            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onFail(Throwable e) {
                hideLoading();
            }

            @Override
            public void onSuccess(QDZResponse result) {
                hideLoading();
                if (result.isSuccess()) {
                    areas = result.convertList(Area.class);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.show(result.getMsg());
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        // The tag is the row index into areas, which at this point holds whichever level was
        // loaded last.
        int position = (int) view.getTag();
        Area area = areas.get(position);
        // An empty province means this tap is the first step. Example: tapping province X, then
        // city Y, returns "X-Y".
        if (TextUtils.isEmpty(province)) {
            province = area.getName();
            getCity(area.getId());
        } else {
            city = area.getName();
            Intent intent = new Intent();
            intent.putExtra("area", province + "-" + city);
            // The launching screen receives result code 20 with the area string, and the activity
            // closes right after.
            getActivity().setResult(20, intent);
            getActivity().finish();
        }
    }
}
