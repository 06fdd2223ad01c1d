/*
 * Feeds the player's scout reports into the shared news page. Each request asks the player API for
 * 10 posts after the stored cursor. The response's end id then becomes the cursor for the next
 * page. Posts reach the base class through onDataLoaded together with the refresh flag. The post
 * list is itself the page's data type, so parsePosts returns it unchanged.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.support.annotation.NonNull;

import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.news.BaseNewsPage;
import com.alratra.mc.android.page.news.NewsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 球探报告: the player's scout reports as a post list, 10 a page, paged by the server's end_id.
 * Loaded the first time the tab is shown; a refresh starts again from no cursor.
 */
@PageName(name = "球员-球探报告")
public class ReportFragment extends BaseNewsPage<ArrayList<Post>> {
    /**
     * End id from the last response that carried data. A response with no data leaves it as it
     * was, so the next page asks from the same cursor.
     */
    private String cursor;

    @Override
    public CharSequence getTitle(Context context) {
        return "球探报告";
    }

    @NonNull
    @Override
    protected List<Post> parsePosts(ArrayList<Post> data) {
        return data;
    }

    @Override
    protected ArrayList<Post> createInitialData() {
        return new ArrayList<>();
    }

    @Override
    protected void requestData(final boolean refresh) {
        // The host activity must be a PlayerDetailActivity; the cast throws otherwise.
        PlayerDetailActivity activity = (PlayerDetailActivity) getActivity();
        // A refresh sends a null cursor to start from the first page. The loader handle is kept in
        // mLoader.
        mLoader = activity.getPlayerApi().getReports(activity.getPlayerId(), 10, refresh ? null : cursor,
                new SimpleCallback<NewsBean>() {
                    @Override
                    public void onResult(NetResponse<NewsBean> response) {
                        NewsBean data = response.getData();
                        if (data != null) {
                            cursor = data.getEndId();
                        }
                        // Null is passed through when the response had no data; otherwise the
                        // posts are copied into a new ArrayList to match the page's data type.
                        onDataLoaded(data == null ? null : new ArrayList<>(data.getPosts()), refresh);
                    }
                });
    }
}
