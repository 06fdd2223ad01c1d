/*
 * Shows the ranking list for one player. onCreate reads the pid from the intent, sets up an empty
 * RankAdapter and requests /player.rank through the shared FbAccount. The reply is parsed into
 * RankItemModel rows and handed to the adapter on the UI thread. Each row keeps a
 * RankItemViewHolder in its tag, which fills in the head picture, name, exp, achievement and rank,
 * and marks ranks below 4 with a highlight, an icon and a title.
 */
package com.lorvenia.footballplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorvenia.footballplugin.image.ImageLoadTask;
import com.lorvenia.footballplugin.net.ResponseCallback;

public class RankListActivity extends Activity {

    private RankAdapter adapter;
    private ListView listView;
    private FbAccount account;
    private int pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = getIntent();

        // A missing pid extra gives 0, which is still sent as the pid param.
        this.pid = data.getIntExtra("pid", 0);


        setContentView(R.layout.rank_view);

        this.adapter = new RankAdapter(this);

        account = FbAccount.getInstance();
        listView = (ListView) this.findViewById(R.id.rankListView);
        listView.setAdapter(this.adapter);

        // The click handler is set only when the layout has this button.
        View backBtn = this.findViewById(R.id.titleBackButton);

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        this.loadRank();
    }

    /**
     * The ranking request does not wait for login; the parsed rows are set on the UI thread
     * because the adapter change refreshes the list.
     */
    void loadRank() {
        this.account.getPlayerRank(this.pid, new ResponseCallback() {
            @Override
            public void onSuccess(JsonElement data) {
                // A null parse result is passed on unchanged; getCount then reports zero rows.
                final FbAccount.RankItemModel[] items = JsonUtil.fromJson(data, FbAccount.RankItemModel[].class);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setRankItems(items);
                    }
                });
            }
        });
    }

    public class RankAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public RankAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Null until the reply arrives; getCount and getItem treat null as an empty list.
         */
        private FbAccount.RankItemModel[] rankItems;

        public void setRankItems(FbAccount.RankItemModel[] items) {
            rankItems = items;
            notifyDataSetChanged();
        }

        class RankItemViewHolder {
            public View rootView;
            public View flagView;

            public ImageView headView;
            public ImageView iconView;
            public TextView nameView;
            public TextView expView;
            public TextView achieveView;
            public TextView orderView;
            public TextView titleView;

            public View bind(FbAccount.RankItemModel model) {
                // The head image is set only for a non-empty upic; otherwise a recycled row's head is cleared.
                if (model.upic != null && model.upic.isEmpty() == false) {
                    new ImageLoadTask(headView).execute(model.upic);
                } else {
                    headView.setImageDrawable(null);
                }

                nameView.setText(model.uname);
                expView.setText(Integer.toString(model.exp));
                achieveView.setText(model.achieve);

                orderView.setText(Integer.toString(model.rank));

                // Ranks 1 to 3 get their own icon and title; e.g. rank 2 sets rank_icon_2 and the
                // second-place title. Any other rank below 4, such as 0, keeps iconId -1 and an
                // empty title but still gets the highlight and the flag.
                if (model.rank < 4) {
                    int iconId = -1;
                    String title = "";

                    switch (model.rank) {
                        case 1: {
                                iconId = R.drawable.rank_icon_1;
                                title = "冠军";
                            }
                            break;

                        case 2: {
                                iconId = R.drawable.rank_icon_2;
                                title = "亚军";
                            }
                            break;

                        case 3: {
                                iconId = R.drawable.rank_icon_3;
                                title = "季军";
                            }
                            break;

                        default:
                            break;
                    }

                    // Fully opaque highlight colour behind the rank number.
                    orderView.setBackgroundColor(0xFFEB483C);
                    iconView.setImageResource(iconId);
                    titleView.setText(title);
                    flagView.setVisibility(View.VISIBLE);
                }
                else {
                    // Rows are recycled, so the highlight and the flag are reset for ranks 4 and
                    // above; the colour value 0 is transparent.
                    orderView.setBackgroundColor(0);
                    flagView.setVisibility(View.GONE);
                }

                return rootView;
            }

            /**
             * Returns null for anything that is not a RankItemModel.
             */
            public View bindObject(Object item) {
                if (item instanceof FbAccount.RankItemModel) {
                    return this.bind((FbAccount.RankItemModel) item);
                }

                return null;
            }

            /**
             * Stored in the row's tag so getView can reuse the holder when the row is recycled.
             */
            public RankItemViewHolder(View rootView) {
                this.rootView = rootView;
                headView = rootView.findViewById(R.id.imageRankItemHead);
                nameView = rootView.findViewById(R.id.textRankItemName);
                expView = rootView.findViewById(R.id.textRankItemExp);
                achieveView = rootView.findViewById(R.id.textRankItemAchieve);
                orderView = rootView.findViewById(R.id.textRankOrder);
                flagView = rootView.findViewById(R.id.rankFlag);
                iconView = rootView.findViewById(R.id.imageRankIcon);
                titleView = rootView.findViewById(R.id.textRankTitle);

                rootView.setTag(this);
            }
        }

        @Override
        public int getCount() {
            return rankItems == null ? 0 : rankItems.length;
        }

        @Override
        public Object getItem(int i) {
            return rankItems == null ? null : rankItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * No row is built when there is no data for position i. Otherwise a recycled view with a
         * holder in its tag is bound again, and a new row is inflated only when there is no such
         * view.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Object item = getItem(i);
            if (item == null) {
                return null;
            }

            RankItemViewHolder holder = null;

            if (view != null) {
                holder =(RankItemViewHolder) view.getTag();
            }

            if (holder == null) {
                view = inflater.inflate(R.layout.rank_list_item, viewGroup, false);
                holder = new RankItemViewHolder(view);
            }

            return holder.bindObject(item);
        }
    }
}
