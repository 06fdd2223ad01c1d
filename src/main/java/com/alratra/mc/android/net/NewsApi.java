/*
 * News and share-info calls built on ApiRequest. Both convert the reply's data member with an
 * anonymous JsonResponse subclass, and their optional parameters are sent only when positive.
 */
package com.alratra.mc.android.net;

import android.content.Context;

import com.android.volley.Request;
import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.alratra.mc.android.bean.ShareInfo;
import com.alratra.mc.android.page.news.NewsBean;

public class NewsApi extends ApiRequest {

    public NewsApi(Context context) {
        super(context);
    }

    public void getNews(int type, int maxId, int pageSize, boolean cache, Callback<NewsBean> callback) {
        final String url = "/mendez_news/index";
        NetRequest<NewsBean> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        // type is always sent, unlike endid and pagesize.
        request.addParam("type", type);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }
        // The cache argument is passed straight to setEncodeParams.
        request.setEncodeParams(cache);
        request.execute(new JsonResponse<NewsBean>("data") {
            // nothing;
        });
    }

    public void getShareInfo(int type, int id, Callback<ShareInfo> callback) {
        final String url = "/mendez_info/share";
        NetRequest<ShareInfo> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        // type and relation_id are each left out when zero or negative.
        if (type > 0) {
            request.addParam("type", type);
        }
        if (id > 0) {
            request.addParam("relation_id", id);
        }
        request.execute(new JsonResponse<ShareInfo>("data") {
            // nothing;
        });
    }

}
