/*
 * Issues player, comment, report, buyer and square-feed requests. Each method builds a request
 * from an endpoint path and the callback, adds parameters, and runs it with a typed JsonResponse.
 * The two write calls run it with a MessageParser instead, which yields a String. Paging follows
 * one pattern: pagesize is sent only when positive and endid only when present, so a first-page
 * call can pass 0 and null or 0. Methods that return the NetRequest give the caller a handle to a
 * request that is already executing.
 */
package com.alratra.mc.android.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.common.lib.callback.SimpleCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alratra.mc.android.bean.SquareData;
import com.alratra.mc.android.bean.player.Comment;
import com.alratra.mc.android.bean.player.GoodsDetail;
import com.alratra.mc.android.bean.player.Investor;
import com.alratra.mc.android.bean.player.PlayerData;
import com.alratra.mc.android.bean.player.PlayerDetail;
import com.alratra.mc.android.page.news.NewsBean;

import java.util.ArrayList;

public class PlayerApi extends ApiRequest {

    public PlayerApi(Context context) {
        super(context);
    }

    public NetRequest<?> getGoodsDetail(int playerId, int goodsId, Callback<GoodsDetail> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/body", callback);
        request.addParam("player_id", playerId);
        request.addParam("goods_id", goodsId);
        request.execute(new JsonResponse<GoodsDetail>("data"){});
        return request;
    }

    /** 字符串类型的评论id */
    public NetRequest<?> getComments(int playerId, int pageSize, String endId, SimpleCallback<ArrayList<Comment>> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/comment", callback);
        request.addParam("player_id", playerId);
        if(pageSize > 0){
            request.addParam("pagesize", pageSize);
        }
        // endId is a string here; null and "" both leave endid out, as in getReports and
        // getBuyerList.
        if(!TextUtils.isEmpty(endId)){
            request.addParam("endid", endId);
        }
        request.execute(new JsonResponse<ArrayList<Comment>>("data"){
            @Override
            public ArrayList<Comment> parseElement(JsonElement element) {
                return parseComments(element);
            }

            public ArrayList<Comment> parseComments(JsonElement element){
                JsonObject data = element.getAsJsonObject();
                // The reply's end_id is stored on the callback under "param_data" before the list
                // is parsed, so the caller can read it as the next page's endId. A reply without
                // end_id throws here.
                callback.putExtra("param_data", data.get("end_id").getAsString());
                JsonElement list = data.get("comment_list");
                // Only comment_list is parsed into the Comment list; the other fields of the data
                // object are dropped.
                return super.parseElement(list);
            }
        });
        return request;
    }

    public NetRequest<?> getReports(int playerId, int pageSize, String endId, Callback<NewsBean> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/report", callback);
        request.addParam("player_id", playerId);
        if(pageSize > 0){
            request.addParam("pagesize", pageSize);
        }
        if(!TextUtils.isEmpty(endId)){
            request.addParam("endid", endId);
        }
        request.execute(new JsonResponse<NewsBean>("data"){});
        return request;
    }

    public NetRequest<?> getPlayerHead(int playerId, Callback<PlayerDetail> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/head", callback);
        request.addParam("player_id", playerId);
        request.execute(new JsonResponse<PlayerDetail>("data"){});
        return request;
    }

    public void getBuyerList(int playerId, int goodsId, int goodsType, int pageSize, String endId,
                               Callback<Investor.InvestorList> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/buyer_list", callback);
        request.addParam("player_id", playerId);
        request.addParam("goods_id", goodsId);
        request.addParam("goods_type", goodsType);
        if(pageSize > 0){
            request.addParam("pagesize", pageSize);
        }
        if(!TextUtils.isEmpty(endId)){
            request.addParam("endid", endId);
        }
        // goods_type is always sent, even when 0, unlike pagesize and endid.
        request.execute(new JsonResponse<Investor.InvestorList>("data") {});
    }

    /** int类型的评论id */
    public void getSquareIndex(boolean cache, int pageSize, int endId, Callback<SquareData> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_info/index", callback);
        if(pageSize > 0){
            request.addParam("pagesize", pageSize);
        }
        // Unlike the string end ids above, this id is an int, and 0 or a negative value leaves
        // endid out.
        if(endId > 0){
            request.addParam("endid", endId);
        }
        // The cache flag is passed straight to setEncodeParams; this method does nothing else with
        // it.
        request.setEncodeParams(cache);
        request.execute(new JsonResponse<SquareData>("data"){});
    }

    public NetRequest<?> getPlayerData(int playerId,
                                   Callback<PlayerData> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/data", callback);
        request.addParam("player_id", playerId);
        request.execute(new JsonResponse<PlayerData>("data"){});
        return request;
    }

    public void postComment(int id, String content, Callback<String> callback){
        NetRequest request = createRequest(Request.Method.POST, "mendez_do/comment", callback);
        request.addParam("relation_id", id);
        // type is the constant 2 in both postComment and likeComment.
        request.addParam("type", 2);
        request.addParam("comment", content);
        request.execute(new MessageParser());
    }

    public void likeComment(int commentId, Callback<String> callback){
        // Liking goes over GET while posting a comment uses POST.
        NetRequest request = createRequest(Request.Method.GET, "mendez_do/zan", callback);
        request.addParam("comment_id", commentId);
        request.addParam("type", 2);
        request.execute(new MessageParser());
    }
}
