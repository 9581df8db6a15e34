/*
 * Turns each goods line of an order detail into a list row showing its cover image, name, price
 * times quantity and income. The class is abstract: a subclass supplies the context plus getCount
 * and getItem. getView casts each item to OrderDetail.OrderCommodity, so items must be of that
 * type.
 */
package com.bravivan.yicloudstore.distributor.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.distributor.order.entity.OrderDetail;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.Utils;

/**
 * 订单商品列表
 */
public abstract class OrderDetailGoodsAdapter extends BaseAdapter {

    /**
     * Used only to get a LayoutInflater when a new row has to be inflated.
     */
    public abstract Context getContext();

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so view lookups happen once
        // per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_oder_detail, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderDetail.OrderCommodity goods = (OrderDetail.OrderCommodity) getItem(position);
        viewHolder.showInfo(goods);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView orderGoodsImage;//商品图片
        private TextView orderGoodsName;//商品名字
        private TextView orderGoodsAmount;//商品价格和数量
        private TextView orderGoodsIncome;//商品收入

        public ViewHolder(View convertView) {
            orderGoodsImage = convertView.findViewById(R.id.order_goods_image);
            orderGoodsName = convertView.findViewById(R.id.order_goods_name);
            orderGoodsAmount = convertView.findViewById(R.id.order_goods_amount);
            orderGoodsIncome = convertView.findViewById(R.id.order_goods_income);
        }

        public void showInfo(OrderDetail.OrderCommodity goods) {
            // The first entry of the image list is used as the cover, turned into its small form
            // by Utils.getSmallImageUrl before loading.
            final String coverImgStr = Utils.getSmallImageUrl(goods.getImageList().get(0));
            ImageLoadUtils.loadImage(orderGoodsImage.getContext(), coverImgStr, orderGoodsImage);
            orderGoodsName.setText(goods.getName());
            // Shows, e.g., amount 9.9 and num 3 as ¥9.9 X 3.
            final String priceAndNumStr = "¥" + goods.getAmount() + " X " + goods.getNum();
            orderGoodsAmount.setText(priceAndNumStr);
            final String incomeStr = "收入：" + goods.getOrgProfit();
            orderGoodsIncome.setText(incomeStr);
        }

    }
}
