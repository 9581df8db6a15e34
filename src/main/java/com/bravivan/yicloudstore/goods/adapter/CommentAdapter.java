/*
 * Binds product comments into list rows showing an avatar, name, time, text, the commodity name
 * and a grid of attached images. addComments appends to the list and clear empties it, and each
 * triggers a full refresh. The adapter is itself the click listener for the commodity labels.
 * onClick reads back the commodity id that binding stored in the label's tag and opens the goods
 * detail. The image cell size is computed once in the constructor and passed to every nested
 * CommentImageAdapter.
 */
package com.bravivan.yicloudstore.goods.adapter;

import android.content.Context;
import android.view.View;

import com.bravivan.common.util.ScreenUtil;
import com.bravivan.yicloudstore.R;
import com.bravivan.yicloudstore.base.EasyAdapter;
import com.bravivan.yicloudstore.base.EasyViewHolder;
import com.bravivan.yicloudstore.goods.GoodsDetailFragment;
import com.bravivan.yicloudstore.goods.model.Comment;
import com.bravivan.yicloudstore.tools.DateUtils;
import com.bravivan.yicloudstore.tools.ImageLoadUtils;
import com.bravivan.yicloudstore.tools.Utils;
import com.bravivan.yicloudstore.view.FixedGridRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CommentAdapter extends EasyAdapter implements View.OnClickListener {

    private List<Comment> comments = new ArrayList<>();
    private int imageWidth;


    /**
     * Comments from the current year omit the year ("MM-dd HH:mm"), and older ones use "yyyy-MM-dd
     * HH:mm".
     */
    public static String getCommentTime(long time) {
        Calendar comment = Calendar.getInstance();
        comment.setTimeInMillis(time);
        return comment.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR) ? DateUtils.date2String(time, "yyyy-MM-dd HH:mm") : DateUtils.date2String(time, "MM-dd HH:mm");
    }

    public CommentAdapter(Context mContext) {
        super(mContext);
        // Three images per row: screen width minus 44dp, split in three. For example, a 1080px
        // screen at density 3 gives (1080 - 132) / 3 = 316px.
        imageWidth = (ScreenUtil.getScreenWidth() - ScreenUtil.dip2px(44)) / 3;
    }

    /**
     * 添加评论
     *
     * @param comments
     */
    public void addComments(List<Comment> comments) {
        // Appends without removing duplicates.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * 清空评论
     */
    public void clear() {
        comments.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemLayout(int viewType) {
        return R.layout.item_circle_comment;
    }

    @Override
    public void onBindViewHolder(EasyViewHolder holder, int position) {
        Comment comment = comments.get(position);

        ImageLoadUtils.loadCircleImage(getContext(), Utils.getSmallImageUrl(comment.getHead()), holder.getImageView(R.id.comment_head));
        holder.getTextView(R.id.comment_name).setText(comment.getEvaluationPerson());
        holder.getTextView(R.id.comment_time).setText(getCommentTime(comment.getAddTime()));
        holder.getTextView(R.id.comment_desc).setText(comment.getEvaluationContent());
        holder.getTextView(R.id.comment_commodity).setText(comment.getCommodityName());
        // The tag carries the commodity id to onClick, which casts it to String.
        holder.getView(R.id.comment_commodity).setTag(comment.getCommodityId());
        holder.getView(R.id.comment_commodity).setOnClickListener(this);
        FixedGridRecyclerView recyclerView = holder.getView(R.id.comment_images);
        // Row height equals the column width, so image cells are square.
        recyclerView.setItemHeight(imageWidth);
        ArrayList<String> imageList = comment.images(comment.getEvaluationImage());
        // Rows are recycled, so the grid must be shown again explicitly when a comment has images.
        if (imageList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built for each bind with this comment's images.
            recyclerView.setAdapter(new CommentImageAdapter(getContext(), imageWidth, imageList));
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_commodity:
                GoodsDetailFragment.showGoodsDetail(getContext(), (String) v.getTag());
                break;
            default:
                break;
        }
    }
}
