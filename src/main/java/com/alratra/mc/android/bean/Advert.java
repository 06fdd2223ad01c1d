/*
 * Maps one advert record from JSON through Gson field names and turns it into a navigation Intent.
 * getIntent switches on type. For the detail pages it passes the target string through
 * getTargetAsInteger, and for the web page case it uses url instead. There are no setters, so the
 * fields are filled only by deserialization.
 */
package com.alratra.mc.android.bean;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.android.page.news.PostDetailActivity;
import com.alratra.mc.android.page.player.PlayerDetailActivity;

import java.io.Serializable;

public class Advert implements Serializable {

    @SerializedName("ad_id")
    int id;

    @SerializedName("ad_logo")
    String logo;

    @SerializedName("ad_target")
    String target;

    @SerializedName("ad_title")
    String title;

    @SerializedName("ad_type")
    int type;

    @SerializedName("ad_url")
    String url;

    public int getId() {
        return id;
    }

    @Nullable
    public Intent getIntent(Context context) {
        Intent intent = null;
        // Types 1 to 4 each pick a screen. Any other type leaves intent null, so callers must
        // handle a null result.
        switch (type) {
            case 1://资讯详情页
                intent = PostDetailActivity.createIntent(context, getTargetAsInteger());
                break;
            case 2://球员详情页
                intent = PlayerDetailActivity.newIntent(context, getTargetAsInteger());
                break;
            case 3://网页页面
                intent = GeneralWebViewActivity.createIntent(context, " ", getUrl());
                break;
            case 4://广场首页
                intent = MainActivity.getGameIntent(context);
                break;
        }
        return intent;
    }

    public String getLogo() {
        return logo;
    }

    public String getTarget() {
        return target;
    }

    /**
     * Parses target as a decimal int, so "42" gives 42. Null, blank or non-numeric text such as
     * "abc" falls back to 0.
     */
    public int getTargetAsInteger() {
        int i = 0;
        try {
            i = Integer.parseInt(target);
        } catch (Exception e) {
            // not a number: fall back to 0
        }
        return i;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
