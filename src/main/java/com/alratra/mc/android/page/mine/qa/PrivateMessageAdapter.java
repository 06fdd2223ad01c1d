/*
 * Turns a list of PrivateMessage items into chat rows of two kinds: getItemViewType gives 2 when
 * isFrom() is true and 1 otherwise, and createHolder uses that number to pick a layout and holder
 * class. The right-hand self row has a resend icon and the left-hand row does not. Both holders
 * share the base binding of content and time, and each subclass adds the avatar and name. Only
 * self rows wire clicks, and they report them to the adapter's item click listener with the
 * clicked view's id.
 */
package com.alratra.mc.android.page.mine.qa;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.widget.CircularImageView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.PrivateMessage;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

public class PrivateMessageAdapter extends BaseRecyclerAdapter<PrivateMessage> {

    public PrivateMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        PrivateMessage message = mItems.get(position);
        // A message with isFrom() true becomes type 2, which createHolder inflates as the
        // right-hand self row; every other message becomes type 1, the left-hand row.
        return message.isFrom() ? 2 : 1;
    }

    public PrivateMessageViewHolder createHolder(ViewGroup parent, int viewType) {

        PrivateMessageViewHolder holder;
        // Any type other than 2 falls through to the left layout, so these numbers must stay in
        // step with getItemViewType.
        if (2 == viewType) {
            View root = mInflater.inflate(R.layout.item_msg_right, parent, false);
            holder = new SelfMessageViewHolder(root, mItemClickListener);
        } else {
            View root = mInflater.inflate(R.layout.item_msg_left, parent, false);
            holder = new OtherMessageViewHolder(root, mItemClickListener);
        }

        return holder;
    }

    public class PrivateMessageViewHolder extends BaseViewHolder<PrivateMessage> implements View.OnClickListener {

        @BindView(viewId = R.id.item_message_avatar_iv, clickListener = true)
        protected CircularImageView avatarView;

        @BindView(viewId = R.id.item_message_name_tv)
        protected TextView nameView;

        @BindView(viewId = R.id.item_message_date_tv)
        protected TextView dateView;

        @BindView(viewId = R.id.item_message_content_tv)
        protected TextView contentView;


        public PrivateMessageViewHolder(View root, OnItemClickListener listener) {
            super(root, listener);
        }

        @Override
        public void recycle() {
            super.recycle();
            // Clearing the avatar with resource 0 stops a reused row from showing the previous
            // row's picture while the new image loads.
            avatarView.setImageResource(0);
        }

        @Override
        public void bindData(Context context, int position, final PrivateMessage data) {
            // The base binding fills only content and time; the avatar and name are set by the
            // subclasses.
            contentView.setText(data.getContent());
            dateView.setText(data.getTime());


        }

        @Override
        public void onClick(View v) {

        }
    }

    public class SelfMessageViewHolder extends PrivateMessageViewHolder {

        @BindView(viewId = R.id.item_message_resend_iv, clickListener = true)
        protected ImageView resendView;

        public SelfMessageViewHolder(View root, OnItemClickListener listener) {
            super(root, listener);

            // Clicks are wired only when a listener is passed in; onClick then reports through the
            // adapter's mItemClickListener rather than this parameter.
            if (listener != null) {
                resendView.setOnClickListener(this);
                avatarView.setOnClickListener(this);
            }

        }

        @Override
        public void recycle() {
            super.recycle();
        }

        @Override
        public void bindData(Context context, int position, final PrivateMessage data) {
            super.bindData(context, position, data);

            // The placeholder drawable fills the avatar until the logo image arrives or if it
            // cannot be shown.
            ImageLoaderHelper.displayWithPlaceholder(data.getLogo(), avatarView, R.drawable.default_avatar_02);
            

            nameView.setText(data.getUsername());

            // The resend icon is visible only while the message is not marked as arrived.
            resendView.setVisibility(data.isArrived() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The clicked view's id goes along as the extra argument, so one listener can tell a
            // resend tap from an avatar tap for the row at the current layout position.
            mItemClickListener.onItemClick(v, getLayoutPosition(), v.getId());
        }
    }

    public class OtherMessageViewHolder extends PrivateMessageViewHolder {

        public OtherMessageViewHolder(View root, OnItemClickListener listener) {
            super(root, listener);
        }

        @Override
        public void recycle() {
            super.recycle();
        }

        @Override
        public void bindData(Context context, int position, final PrivateMessage data) {
            super.bindData(context, position, data);

            // Other people's rows show an avatar and name but no resend control.
            ImageLoaderHelper.displayWithPlaceholder(data.getLogo(), avatarView, R.drawable.default_avatar_02);
            nameView.setText(data.getUsername());
        }

    }

}
