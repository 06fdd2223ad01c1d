/*
 * Shows the user's credit courses as a paged list, ten per request, each row with a name, end
 * time, credit score and a cash button whose look and state follow the course status. loadData
 * asks the API for the page after the last loaded course id and passes each answer to the base
 * class's onDataLoaded, which adds it to the shared list. A refresh answer also records whether a
 * pay password is set, and an OK activity result can later overwrite that value. Clicks on a row's
 * cash button reach onItemChildClick through the adapter's item click listener.
 */
package com.alratra.mc.android.page.mine.assets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Course;
import com.alratra.mc.android.bean.Score;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName(name = "我的学分-学分状态")
public class ScoreStatusFragment extends BaseListFragment<Course> {
    /**
     * Set from the server on each refresh and from the param_data extra of an OK activity result.
     */
    private boolean hasPayPwd;

    public static ScoreStatusFragment newInstance(@Nullable Bundle arguments) {
        ScoreStatusFragment fragment = new ScoreStatusFragment();
        // setArguments is skipped for null, so getArguments stays null for such a fragment.
        if (arguments != null) {
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.score_status);
    }

    @Override
    protected void loadData(final boolean refresh) {
        int id;
        // Paging cursor: 0 asks for the first page; otherwise the last course's id is sent, e.g.
        // 57 when the list ends with course 57.
        if (refresh || mData.isEmpty()) {
            id = 0;
        } else {
            id = mData.get(mData.size() - 1).getId();
        }
        mRequest.getCredits(id, 10, new SimpleCallback<Score>() {
            @Override
            public void onResult(NetResponse<Score> response) {
                if (!response.hasError()) {
                    Score score = response.getData();
                    // Only a refresh answer updates hasPayPwd; later pages leave it alone.
                    if (refresh) {
                        hasPayPwd = score.hasPayPwd();
                    }
                    List<Course> courses = score.getCourses();
                    // The course list is cast to ArrayList, so getCourses must return one.
                    onDataLoaded((ArrayList<Course>) courses, refresh);
                } else {
                    // An error passes null: the loading flag and the refresh indicator are reset.
                    onDataLoaded(null, refresh);
                }
            }
        });
    }

    @Override
    protected void setupList() {
        // The adapter must exist before super.setupList, which hands it to the RecyclerView via
        // setAdapter.
        adapter = new ScoreAdapter(mActivity);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... objects) {
                ((ScoreAdapter) adapter).onItemChildClick(view, position);
            }
        });
        super.setupList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes hasPayPwd, and the value falls back to false when the extra is
        // absent.
        if (resultCode == Activity.RESULT_OK) {
            hasPayPwd = data.getBooleanExtra("param_data", false);
        }
    }

    class ScoreAdapter extends BaseRecyclerAdapter<Course> {
        public ScoreAdapter(Context context) {
            super(context);
        }

        /**
         * Each holder gets the adapter's click listener as it is when the holder is created, so
         * the listener must be set before rows are made, as setupList does.
         */
        public ScoreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            return new ScoreViewHolder(mInflater.inflate(R.layout.item_score, parent, false),
                    mItemClickListener);
        }

        public void onItemChildClick(View view, int position) {
            // The position is checked against the item count, so a position out of range does
            // nothing.
            if (position >= 0 && position < mItems.size()) {
                if (view.getId() == R.id.item_score_cash_tv) {
                    // The cash button has no action here.
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Holders are made through inflateViewHolder whatever the viewType.
            return inflateViewHolder(parent, viewType);
        }

        private class ScoreViewHolder extends BaseViewHolder<Course> {
            @BindView(viewId = R.id.item_score_name_tv)
            protected TextView mNameTv;
            @BindView(viewId = R.id.item_score_cash_tv)
            protected TextView mCashTv;
            @BindView(viewId = R.id.item_score_count_tv)
            protected TextView mCountTv;
            @BindView(viewId = R.id.item_score_time_tv)
            protected TextView mTimeTv;


            public ScoreViewHolder(View itemView, final OnItemClickListener listener) {
                super(itemView, listener);
                // The cash button reports clicks, with the holder's layout position, only when a
                // listener was given at creation.
                if (listener != null) {
                    mCashTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(mCashTv, getLayoutPosition());
                        }
                    });
                }
            }

            @Override
            public void recycle() {
                super.recycle();
            }

            @Override
            public void bindData(Context context, int position, Course item) {
                mNameTv.setText(item.getName());
                mTimeTv.setText(context.getString(R.string.time_end) + item.getEndTime());
                mCountTv.setText(context.getString(R.string.score2) + item.getScore());

                // The button can be clicked only for STATUS_CASH; every other status shows it
                // disabled.
                mCashTv.setEnabled(item.getStatus() == Course.STATUS_CASH);
                mCashTv.setBackgroundResource(R.drawable.level_bg_btn);
                // The status number is passed as the drawable's level, so the background can
                // change with the status.
                mCashTv.getBackground().setLevel(item.getStatus());
                // STATUS_CASHED shows the cashed label; every other status shows the cash label.
                mCashTv.setText(item.getStatus() == Course.STATUS_CASHED ? R.string.score_cashed : R.string.score_cash);
            }
        }
    }
}
