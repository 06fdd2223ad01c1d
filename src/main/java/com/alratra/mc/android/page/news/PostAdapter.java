/*
 * Recycler adapter for news posts. Each item's type picks the holder and layout, each holder fills
 * title, time, comment count and thumbnail from a Post, and onItemClick opens that post's detail
 * screen. Positions passed to onItemClick must already exclude header rows.
 */
package com.alratra.mc.android.page.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.Logger;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

public class PostAdapter extends BaseRecyclerAdapter<Post> {

    public PostAdapter(Context context) {
        super(context);
    }

    public void onItemClick(View view, int position) {
        // Out-of-range positions, such as -1 from a header row, are ignored.
        if (position >= 0 && position < mItems.size()) {
            mContext.startActivity(PostDetailActivity.createIntent(mContext, mItems.get(position)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Logger.debug("position : ", "" + position);
        // The post's own type becomes the view type that createPostViewHolder receives.
        return mItems.get(position).getType();
    }

    public PostViewHolder createPostViewHolder(ViewGroup parent, int viewType) {
        // Type 2 gets the video layout; every other type, including unknown ones, falls back to
        // the dynamic layout.
        if (viewType == 2) {
            return new VideoViewHolder(mInflater.inflate(R.layout.item_post_video, parent, false),
                    mItemClickListener);
        } else {
            return new DynamicViewHolder(mInflater.inflate(R.layout.item_post_dynamic, parent, false),
                    mItemClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    private static abstract class PostViewHolder extends BaseViewHolder<Post> {

        @BindView(viewId = R.id.post_title_tv)
        protected TextView mTitleTv;
        @BindView(viewId = R.id.post_time_tv)
        protected TextView mTimeTv;
        @BindView(viewId = R.id.post_comment_count_tv)
        protected TextView mCommentCountTv;
        @BindView(viewId = R.id.post_image_iv)
        protected ImageView mImageIv;

        public PostViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }

        @Override
        public void recycle() {
            super.recycle();
            // Clears the thumbnail so a reused holder does not show the previous post's image
            // while the next one loads.
            mImageIv.setImageResource(0);
        }

        @Override
        public void bindData(Context context, int pos, Post post) {

            mTitleTv.setText(post.getTitle());
            mTimeTv.setText(post.getTime());
            // Concatenation turns the count into text, so setText uses its text overload and never
            // reads the number as a resource id.
            mCommentCountTv.setText("" + post.getCommentCount());

            ImageLoaderHelper.displayWithPlaceholder(post.getThumbnail(), mImageIv, R.drawable.default_img);
        }
    }

    /**
     * Used with the dynamic layout for every non-video type; it adds nothing to the base holder.
     */
    private static class DynamicViewHolder extends PostViewHolder {

        public DynamicViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }
    }

    /**
     * Binds the video area and play icon, but binding is inherited, so these views keep whatever
     * state the layout gives them.
     */
    private static class VideoViewHolder extends PostViewHolder {
        @BindView(viewId = R.id.post_video_layout)
        protected View mVideoLayout;
        @BindView(viewId = R.id.post_video_play_iv)
        protected ImageView mVideoPlayIv;

        public VideoViewHolder(View itemView, OnItemClickListener clickListener) {
            super(itemView, clickListener);
        }
    }

}
