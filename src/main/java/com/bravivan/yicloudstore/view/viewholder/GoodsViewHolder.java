/*
 * Holds the views of one goods cell, found once by id in the item view so that binding can set the
 * image, mark, title, price and buy count without searching again. The fields are public and are
 * set only in the constructor.
 */
package com.bravivan.yicloudstore.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivan.yicloudstore.R;

/**
 * A goods cell of the home grids (R.layout.item_home_goods).
 */
public class GoodsViewHolder extends RecyclerView.ViewHolder {

    public ImageView goodsImg;
    /** The group-purchase mark in front of the title. */
    public View jcIconView;
    public TextView goodsTitleView;
    public TextView goodsPriceView;
    public TextView buyNumView;

    public GoodsViewHolder(View itemView) {
        super(itemView);
        goodsImg = itemView.findViewById(R.id.goods_img);
        jcIconView = itemView.findViewById(R.id.jc_icon_view);
        goodsTitleView = itemView.findViewById(R.id.goods_title_view);
        goodsPriceView = itemView.findViewById(R.id.goods_price_view);
        buyNumView = itemView.findViewById(R.id.buy_num_view);
    }
}
