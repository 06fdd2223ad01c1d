/*
 * Gson-mapped news feed response holding banner posts, list posts and the id marking where the
 * page ended. Both list getters replace a missing list with an empty one, so they never return
 * null.
 */
package com.alratra.mc.android.page.news;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.bean.Post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class NewsBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("focus")
    private List<Post> banners;

    @SerializedName("end_id")
    String endId;

    /**
     * Either JSON key fills this list.
     */
    @SerializedName(value = "news_list", alternate = {"report_list"})
    private List<Post> posts;

    public List<Post> getBanners() {
        if (banners == null) {
            banners = new ArrayList<>();
        }
        return banners;
    }

    public String getEndId() {
        return endId;
    }

    public List<Post> getPosts() {
        if (posts == null) {
            posts = new ArrayList<>();
        }
        return posts;
    }

    public void setBanners(List<Post> banners) {
        this.banners = banners;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }
}
