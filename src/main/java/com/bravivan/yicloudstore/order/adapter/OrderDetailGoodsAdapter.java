/*
 * Binds one order's goods to list rows: getView inflates a row or reuses a recycled one, fetches
 * the row's item through getItem, and has a ViewHolder fill the image, name, count and price.
 * Subclasses supply getCount, getItem (which must return OrderDetail.Commodity), the Context for
 * inflation and the click handler. The order's collection flag is shared by every row and decides
 * whether each row shows the extra icon and an indented name.
 */
package com.bravivan.yicloudstore.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.order.model.OrderDetail;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.Utils;

public abstract class OrderDetailGoodsAdapter extends BaseAdapter {

    private OrderDetail orderDetail;

    public OrderDetailGoodsAdapter(OrderDetail orderDetail) {
        this.orderDetail = orderDetail;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a ViewHolder kept in its tag; a recycled row reuses that holder, so the
        // findViewById lookups run once per row view.
        if (null == convertView) {
            convertView = LayoutInflater.from(getCustomContext()).inflate(R.layout.item_detail_goods,
                    null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OrderDetail.Commodity goods = (OrderDetail.Commodity) getItem(position);
        viewHolder.showInfo(goods);
        // The listener is replaced on every bind, so a recycled row reports the position it now
        // shows, not the one it was created for.
        viewHolder.goodsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClick(position);
            }
        });
        return convertView;
    }

    private class ViewHolder {

        private TextView nameTextView, countTextView, priceTextView;
        private ImageView imageView, jcIconView;
        private View goodsView;

        public ViewHolder(View view) {
            imageView = view.findViewById(R.id.order_goods_image);
            nameTextView = view.findViewById(R.id.order_goods_name);
            countTextView = view.findViewById(R.id.order_goods_count);
            priceTextView = view.findViewById(R.id.order_goods_price);
            jcIconView = view.findViewById(R.id.jc_icon_view);
            goodsView = view.findViewById(R.id.order_goods_back);
        }

        private void showInfo(OrderDetail.Commodity goods) {
            // Only the first image is shown; an empty image list makes get(0) throw.
            ImageLoadUtils.loadImage(imageView.getContext(),
                    Utils.getSmallImageUrl(goods.getImageList().get(0)), imageView);
            jcIconView.setVisibility(orderDetail.isIscollection() ? View.VISIBLE : View.GONE);
            String nameStr = goods.getName();
            // Three full-width spaces shift the name whenever the collection icon is visible; both
            // follow the same flag.
            if (orderDetail.isIscollection()) nameStr = "　　　" + nameStr;
            nameTextView.setText(nameStr);
            String numStr = "× " + goods.getNum();
            countTextView.setText(numStr);
            priceTextView.setText(Utils.getRMBMoneyString(goods.getPrice()));
        }
    }

    public abstract void onItemClick(int position);

    public abstract Context getCustomContext();

}
