/*
 * Feed tab that shows a plain list of posts, with no banner. Its stored data is an ArrayList of
 * posts that starts out empty. Each request passes the response's post list to onDataLoaded, which
 * sends it back through parsePosts and toPostList.
 */
package com.alratra.mc.android.page.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.NewsApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@PageName(name = "资讯分类-转会动态")
public class NewsDynamicFragment extends BaseNewsPage {

	public static NewsDynamicFragment newInstance(@Nullable Bundle args) {
		NewsDynamicFragment fragment = new NewsDynamicFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getString(R.string.news_tab_dynamic);
	}

	@NonNull
	@Override
	protected List parsePosts(Serializable data) {
		// createInitialData supplies an empty ArrayList, so this cast holds for the first data as
		// well.
		return toPostList((ArrayList<Post>) data);
	}

    /**
     * Hook for subclasses to reshape the list; here it is returned as is.
     */
    @NonNull
    protected List<Post> toPostList(ArrayList<Post> posts) {
        return posts;
    }

	protected ArrayList<Post> createPostList() {
        return new ArrayList<>();
	}

	@Override
	protected Serializable createInitialData() {
		return createPostList();
	}

    @Override
    protected void requestData(final boolean refresh) {
        // Banners are asked for only while no posts have been loaded yet, that is, on the first
        // fetch.
        boolean updateBanners = posts.isEmpty();
        ((NewsApi) mRequest).getNews(1, getLastRankId(refresh), 10, updateBanners, new SimpleCallback<NewsBean>() {
            @Override
            public void onResult(NetResponse<NewsBean> response) {
                NewsBean data = response.getData();
                // A null body gives a null result, which is handed to onDataLoaded unchanged.
                ArrayList result = data == null ? null : (ArrayList) data.getPosts();
                onDataLoaded(result, refresh);
            }
        });
    }
}
