/*
 * Video tab of the news pages. It fetches posts through NewsApi.getNews, paging by the last rank
 * id, and passes the response's post list unchanged to BaseNewsPage.onDataLoaded. The data type is
 * an ArrayList of posts, which also serves as the cached mData and starts out empty.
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

import java.util.ArrayList;
import java.util.List;

@PageName(name = "资讯分类-视频")
public class NewsVideoPage extends BaseNewsPage<ArrayList<Post>> {

    public NewsVideoPage() {
    }

    public static NewsVideoPage newInstance(@Nullable Bundle args) {
        NewsVideoPage fragment = new NewsVideoPage();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.news_tab_video);
    }

    @Override
    @NonNull
    protected List<Post> parsePosts(ArrayList<Post> data) {
        return toPostList(data);
    }

    /**
     * Hook for subclasses. Here the list is returned as is, so the parsed posts are the fetched
     * list itself.
     */
    @NonNull
    protected List<Post> toPostList(ArrayList<Post> data) {
        return data;
    }

    @Override
    protected void requestData(final boolean refresh) {
        // BaseNewsPage.loadData sets posts before this runs, so it is not null here; an empty list
        // marks the first page.
        boolean isFirstPage = posts.isEmpty();
        ((NewsApi) mRequest).getNews(2, getLastRankId(refresh), 10, isFirstPage, new SimpleCallback<NewsBean>() {
            @Override
            public void onResult(NetResponse<NewsBean> result) {
                NewsBean newsBean = result.getData();
                // A missing body becomes null, which onDataLoaded treats as no result after
                // clearing the loading state.
                ArrayList<Post> posts = newsBean == null ? null : (ArrayList<Post>) newsBean.getPosts();
                onDataLoaded(posts, refresh);
            }
        });
    }

    @Override
    protected ArrayList<Post> createInitialData() {
        return createPostList();
    }

    /**
     * Returns a fresh empty list on each call, so each page instance starts with its own data.
     */
    protected ArrayList<Post> createPostList() {
        return new ArrayList<>();
    }
}
