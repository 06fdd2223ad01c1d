/*
 * One page of the score screen, listing score changes 10 at a time through BaseListFragment's
 * loadData and onDataLoaded. Paging uses the id of the last loaded item as a cursor. setupList
 * assigns this page's adapter, and each row shows the type, the time, the score and a signed
 * increment.
 */
package com.alratra.mc.android.page.mine.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Score;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName(name = "我的学分-学分明细")
public class ScoreDetailFragment extends BaseListFragment<Score.Detail>
{

    /**
     * A null bundle leaves the fragment with no arguments.
     */
    public static ScoreDetailFragment newInstance(@Nullable Bundle bundle)
    {
        ScoreDetailFragment fragment = new ScoreDetailFragment();
        if (bundle != null)
        {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public CharSequence getTitle(Context context)
    {
        return context.getString(R.string.score_detail);
    }

    @Override
    protected void loadData(final boolean refresh)
    {
        // Cursor paging: 0 on refresh or when nothing is loaded, otherwise the id of the last loaded item.
        int id = refresh || mData.isEmpty() ? 0 : mData.get(mData.size() - 1).getId();
        // Asks for 10 items after the cursor id.
        mRequest.getCreditsDetail(id, 10, new SimpleCallback<Score>()
        {
            @Override
            public void onResult(NetResponse<Score> response)
            {
                if (!response.hasError())
                {
                    Score score = response.getData();
                    List<Score.Detail> details = score.getDetails();
                    // This raw cast needs getDetails to return an ArrayList at runtime.
                    onDataLoaded((ArrayList) details, refresh);
                }
                else
                {
                    // An error passes null: the loading flag and the refresh indicator are reset.
                    onDataLoaded(null, refresh);
                }
            }
        });
    }

    @Override
    protected void setupList()
    {
        // The adapter is assigned before super.setupList is called.
        adapter = new ScoreAdapter(mActivity);
        super.setupList();
    }

    class ScoreAdapter extends BaseRecyclerAdapter<Score.Detail>
    {

        public ScoreAdapter(Context context)
        {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public ScoreViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return new ScoreViewHolder(mInflater.inflate(R.layout.item_score, parent, false), mItemClickListener);
        }

        private class ScoreViewHolder extends BaseViewHolder<Score.Detail>
        {
            @BindView(viewId = R.id.item_score_name_tv)
            protected TextView mNameTv;
            @BindView(viewId = R.id.item_score_time_tv)
            protected TextView mTimeTv;
            @BindView(viewId = R.id.item_score_count_tv)
            protected TextView mCountTv;
            @BindView(viewId = R.id.item_score_cash_tv)
            protected TextView mCashTv;

            public ScoreViewHolder(View itemView, final OnItemClickListener itemClickListener)
            {
                super(itemView, itemClickListener);
                if (itemClickListener != null)
                {
                    mCashTv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            itemClickListener.onItemClick(mCashTv, getLayoutPosition());
                        }
                    });

                }
            }

            @Override
            public void recycle()
            {
                super.recycle();
            }

            @Override
            public void bindData(Context context, int position, Score.Detail item)
            {
                mNameTv.setText(item.getTypeDesc());
                mTimeTv.setText(item.getTime());

                mCountTv.setText(context.getString(R.string.score2) + item.getScore());

                // On every bind the cash view is restyled as a plain right-aligned label, with
                // zero top margin, no background and clicks disabled.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCashTv.getLayoutParams();
                params.topMargin = 0;
                mCashTv.requestLayout();
                mCashTv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                mCashTv.setBackgroundResource(0);
                mCashTv.setEnabled(false);
                // Example: an increment of 5 shows "+5" in main_red; -3 shows "-3" and 0 shows
                // "0", both in textColor_19.
                int color = context.getResources().getColor(item.getIncrement() > 0 ? R.color.main_red : R.color.textColor_19);
                String text = (item.getIncrement() > 0 ? "+" : "") + item.getIncrement();
                mCashTv.setTextColor(color);
                mCashTv.setText(text);
            }
        }
    }
}
