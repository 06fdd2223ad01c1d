/*
 * Banner adapter for posts. Each page shows the post's thumbnail, with a default image as
 * placeholder, and its title, and tapping a page opens that post in PostDetailActivity.
 */
package com.alratra.mc.android.page.news;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.display.ImageLoaderHelper;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Post;

public class PostBannerAdapter extends BannerPagerAdapter<Post> {

    public PostBannerAdapter(Context context) {
        super(context);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position, Object... args) {
                PostBannerAdapter.this.context.startActivity(
                        PostDetailActivity.createIntent(PostBannerAdapter.this.context, items.get(position)));
            }
        });
    }

    @Override
    protected void bindView(int position, ImageView imageView,
                            TextView textView) {
        // Called with padded positions, which index items directly.
        Post post = items.get(position);
        ImageLoaderHelper.displayWithPlaceholder(post.getThumbnail(), imageView, R.drawable.default_img);
        textView.setText(post.getTitle());
    }
}
