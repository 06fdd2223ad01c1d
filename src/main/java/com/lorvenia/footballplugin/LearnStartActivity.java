/*
 * Shows a list of tips fetched from the server. onCreate sets up a TipsAdapter that starts with no
 * rows, then asks the shared FbAccount for /tips, a request that does not wait for login. A
 * successful reply is parsed into TipsModel objects and handed to the adapter on the UI thread.
 * Each row is bound through a TipsViewHolder kept in the row view's tag.
 */
package com.lorvenia.footballplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.lorvenia.footballplugin.net.ResponseCallback;

public class LearnStartActivity extends Activity {

    private TipsAdapter adapter;
    private ListView listView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_start);

        listView = findViewById(R.id.listView);
        adapter = new TipsAdapter(this);
        listView.setAdapter(adapter);

        findViewById(R.id.titleBackButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // getInstance creates a guest account if none exists yet; the tips call still goes out at
        // once, as it is marked as not needing login.
        FbAccount.getInstance().getTips(new ResponseCallback(){
            @Override
            protected void onSuccess(JsonElement data) {
                super.onSuccess(data);

                TipsModel[] tips = JsonUtil.fromJson(data, TipsModel[].class);

                // A null parse result leaves the list as it was.
                if (tips != null) {
                    showTips(tips);
                }
            }
        });
    }

    /**
     * Posted to the UI thread so that the adapter change, and the list refresh it triggers, happen
     * only on that thread.
     */
    void showTips(final TipsModel[] items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setTips(items);
            }
        });
    }

    @Keep
    class TipsModel {
        public int id;
        public String title;
        public String content;
        public String icon;
    }

    class TipsViewHolder {
        private View itemView;
        private ImageView iconView;
        private TextView contentView;
        private TextView titleView;

        public View bind(TipsModel model) {
            titleView.setText(model.title);
            contentView.setText(model.content);
            iconView.setImageResource(getIconResource(model.id));

            return itemView;
        }


        /**
         * Maps tip ids 1 to 9 to the matching btn drawable; any other id returns -1.
         */
        int getIconResource(int id) {
            int resourceId = -1;
            switch (id) {

                case 1:
                    resourceId = R.drawable.btn_1;
                    break;

                case 2:
                    resourceId = R.drawable.btn_2;
                    break;

                case 3:
                    resourceId = R.drawable.btn_3;
                    break;

                case 4:
                    resourceId = R.drawable.btn_4;
                    break;

                case 5:
                    resourceId = R.drawable.btn_5;
                    break;

                case 6:
                    resourceId = R.drawable.btn_6;
                    break;

                case 7:
                    resourceId = R.drawable.btn_7;
                    break;

                case 8:
                    resourceId = R.drawable.btn_8;
                    break;

                case 9:
                    resourceId = R.drawable.btn_9;
                    break;
            }

            return resourceId;
        }

        /**
         * Looks up the row's views once and stores itself in the row's tag, so getView can reuse
         * it when the row is recycled.
         */
        public TipsViewHolder(View rootView) {
            titleView = rootView.findViewById(R.id.textView);
            contentView = rootView.findViewById(R.id.textView2);
            iconView = rootView.findViewById(R.id.imageViewLearnIcon);
            itemView = rootView;

            rootView.setTag(this);
        }
    }

    class TipsAdapter extends BaseAdapter {

        /**
         * Starts as an empty array so getCount and getView work before the reply arrives; callers
         * pass only non-null arrays, as getCount reads the length.
         */
        private TipsModel[] tips = new TipsModel[0];
        private LayoutInflater inflater;

        public TipsAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setTips(TipsModel[] tips) {
            this.tips = tips;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.tips.length;
        }

        @Override
        public Object getItem(int i) {
            return this.tips[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled view whose tag holds a holder is reused; otherwise a new row is inflated and
         * given a holder. Either way the row is bound again to the tip at position i.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TipsViewHolder holder = null;

            if (view != null) {
                holder = (TipsViewHolder)view.getTag();
            }

            if (holder == null) {
                view = inflater.inflate(R.layout.learn_list_item, viewGroup, false);

                if (view == null) {
                    return null;
                }

                holder = new TipsViewHolder(view);
            }

            return holder.bind((TipsModel)getItem(i));
        }
    }
}
