/*
 * Binds Comment items into rows inflated from item_comment, showing avatar, user name, time text,
 * like count and comment text. Each row's view holder wires the avatar and the like counter to the
 * adapter's shared item click listener. It passes 1 or 2 as the first extra, so a single listener,
 * such as CommentFragment's, can tell the two taps apart.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Comment;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

/**
 * 热门点评
 */
public class CommentAdapter extends BaseRecyclerAdapter<Comment> {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached to it. The adapter's
        // current click listener is handed to the holder at creation, so a listener set after a
        // holder exists does not reach that holder.
        return new CommentViewHolder(mInflater.inflate(R.layout.item_comment, parent, false), mItemClickListener);
    }

    public static class CommentViewHolder extends BaseViewHolder<Comment> {
        @BindView(viewId = R.id.comment_logo_imageview)
        private ImageView logo;

        @BindView(viewId = R.id.comment_name_textview)
        private TextView name;

        @BindView(viewId = R.id.comment_time_textview)
        private TextView time;

        @BindView(viewId = R.id.comment_like_textview)
        private TextView like;

        @BindView(viewId = R.id.comment_comment_textview)
        private TextView comment;

        public CommentViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView, listener);
            // With no listener, the avatar and like views get no click handlers at all.
            if (listener != null) {
                logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra 1 marks an avatar tap. The whole row view and its layout
                        // position are reported, so the receiver must subtract any header rows to
                        // get a data index.
                        listener.onItemClick(CommentViewHolder.this.itemView, getLayoutPosition(), 1);
                    }
                });
                like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extra 2 marks a tap on the like counter. It is reported the same way
                        // as the avatar tap.
                        listener.onItemClick(CommentViewHolder.this.itemView, getLayoutPosition(), 2);
                    }
                });
            }
        }

        @Override
        public void bindData(Context context, int position, Comment item) {
            ImageLoaderHelper.displayScaled(item.getAvatar(), logo, R.drawable.default_avatar_02);
            name.setText(item.getUsername());
            time.setText(item.getDatelineDesc());
            // The like count is shown as plain digits, and the selected state follows isLiked, so
            // a liked comment can be styled differently by the view's state.
            like.setText(String.valueOf(item.getZan()));
            like.setSelected(item.isLiked());
            comment.setText(item.getComment());
        }
    }
}
