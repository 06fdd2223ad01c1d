/*
 * Lists a user's courses, showing each course's player logo and name, a holding or returned status
 * icon, a score and end-time line, and the profit. A click on a row's root layout goes through the
 * adapter's listener, which the hosting screen maps back to a course index before calling
 * onItemClick. onItemClick then opens the player detail page for that course's player.
 */
package com.alratra.mc.android.page.user;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Course;
import com.alratra.mc.android.bean.Player;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.player.PlayerDetailActivity;

public class CourseAdapter extends BaseRecyclerAdapter<Course> {
    public CourseAdapter(Context context) {
        super(context);
    }

    public CourseViewHolder createCourseViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_course_user, parent, false);
        return new CourseViewHolder(itemView, mItemClickListener);
    }

    /**
     * Expects an index into the course list, not a raw adapter position. Out-of-range indexes,
     * such as a header position that became negative after subtraction, are ignored.
     */
    public void onItemClick(View view, int position) {
        if (position >= 0 && position < mItems.size()) {
            Intent intent = PlayerDetailActivity.newIntent(mContext, mItems
                    .get(position).getPlayer().getId());
            mContext.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    private static class CourseViewHolder extends BaseRecyclerAdapter.BaseViewHolder<Course> {
        @BindView(viewId = R.id.course_root_layout)
        protected View mRootLayout;
        @BindView(viewId = R.id.course_poster_iv)
        protected ImageView mPosterIv;
        @BindView(viewId = R.id.course_name_tv)
        protected TextView mNameTv;
        @BindView(viewId = R.id.course_invest_status_iv)
        protected ImageView mStatusIv;
        @BindView(viewId = R.id.course_invest_score_tv)
        protected TextView mScoreTv;
        @BindView(viewId = R.id.course_invest_deadline_tv)
        protected TextView mDeadlineTv;
        @BindView(viewId = R.id.course_invest_profit_tv)
        protected TextView mProfitTv;

        /**
         * The listener receives the layout position with no extra items; callers with header rows
         * must subtract the header count themselves.
         */
        public CourseViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView, listener);
            if (listener != null)
                mRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(mRootLayout, getLayoutPosition());
                    }
                });
        }

        /**
         * Splits sourceText around subText and wraps the parts in bracketed segments, one color
         * per segment. subText is used by split as a regular expression. For "积分85" with subText
         * "85" the split gives one part, so the result is "[积分 ][85]" with two colors. A match in
         * the middle gives two parts and a third segment. If sourceText is only matches of
         * subText, split returns nothing and the plain text is shown.
         */
        private Spanned buildSpannedText(@NonNull Context context, @NonNull String sourceText,
                                         @NonNull String subText, int textColorRes,
                                         int subTextColorRes) {
            String[] texts = sourceText.split(subText);
            if (texts.length == 0)
                return Html.fromHtml(sourceText);

            String head = "[" + texts[0] + " " + "]["
                    + subText + "]";
            if (texts.length == 2)
                return TextUtil.fromHtmlWithColorResources(head + "[" + texts[1] + "]", context,
                        textColorRes, subTextColorRes, textColorRes);
            else
                return TextUtil.fromHtmlWithColorResources(head, context, textColorRes,
                        subTextColorRes);
        }

        @Override
        public void recycle() {
            super.recycle();
            // Clears the poster so a reused row does not briefly show the previous player's image.
            mPosterIv.setImageResource(0);
        }

        @Override
        public void bindData(Context context, final int position, Course item) {
            Player player = item.getPlayer();
            if (player != null) {
                ImageLoaderHelper.displayWithPlaceholder(player.getLogo(), mPosterIv,
                        R.drawable.default_player);
                mNameTv.setText(player.getName());
            }
            // Status 0 shows the holding icon; every other status shows the returned icon.
            mStatusIv.setImageResource(item.getStatus() == 0 ? R.drawable.icon_trade_holding :
                    R.drawable.icon_trade_returned);
            // The score string serves both as the tail of the label and as the part that
            // buildSpannedText colors differently.
            String score = "" + item.getScore();
            String scoreText = context.getString(R.string.invest_score) + score;
            mScoreTv.setText(buildSpannedText(context, scoreText, score, R.color.textColor_a0, R
                    .color.textColor_19));
            String deadline = item.getEndTime();
            // The deadline line is written only when an end time exists.
            if (!TextUtils.isEmpty(deadline)) {
                String deadlineText = context.getString(R.string.time_end) + deadline;
                mDeadlineTv.setText(buildSpannedText(context, deadlineText, deadline, R.color
                        .textColor_a0, R.color.textColor_19));
            }
            mProfitTv.setText(item.getProfit());
        }

    }
}
