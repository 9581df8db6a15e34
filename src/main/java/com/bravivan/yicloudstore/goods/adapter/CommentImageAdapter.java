/*
 * Shows one comment's images as square, center-cropped tiles, each loaded from the image's
 * medium-size URL. Item views are ImageViews built in code rather than inflated. Tapping a tile
 * opens BigImageFragment on the whole list, starting at that tile.
 */
package com.bravivan.yicloudstore.goods.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.goods.BigImageFragment;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.Utils;

import java.util.ArrayList;

public class CommentImageAdapter extends EasyAdapter {


    private RecyclerView.LayoutParams imageLayoutParams;
    private ArrayList<String> imageList;

    public CommentImageAdapter(Context mContext, int imageWidth, ArrayList<String> imageList) {
        super(mContext);
        this.imageList = imageList;
        // One LayoutParams template for all item views; each view gets its own copy, since
        // RecyclerView keeps a view's holder in its LayoutParams. It gives square images of
        // imageWidth with a 2dp margin on each side.
        imageLayoutParams = new RecyclerView.LayoutParams(imageWidth, imageWidth);
        int margin = ScreenUtil.dip2px(2);
        imageLayoutParams.setMargins(margin, margin, margin, margin);
    }

    @Override
    public View getItemView(ViewGroup parent, int viewType) {

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cast selects the MarginLayoutParams copy constructor, which carries over the width,
        // the height and the 2dp margins.
        imageView.setLayoutParams(new RecyclerView.LayoutParams((ViewGroup.MarginLayoutParams) imageLayoutParams));
        return imageView;
    }

    @Override
    public void onBindViewHolder(final EasyViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct if items shift. The empty title makes showImages use its default
                // title.
                BigImageFragment.showImages(getContext(), "", holder.getAdapterPosition(), imageList);
            }
        });
        // The cast holds because getItemView always returns an ImageView.
        ImageLoadUtils.loadImage(getContext(), Utils.getMiddleImageUrl(imageList.get(position)), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
