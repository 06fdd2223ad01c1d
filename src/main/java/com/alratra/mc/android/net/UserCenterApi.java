/*
 * Fetches another user's center page as a UserCenter, paging with endid and pagesize, which are
 * sent only when positive.
 */
package com.alratra.mc.android.net;

import android.content.Context;

import com.android.volley.Request;
import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.alratra.mc.android.page.user.UserCenter;

public class UserCenterApi extends ApiRequest {

    public UserCenterApi(Context context) {
        super(context);
    }

    public void getOtherUserCenter(int uid, int endId, int pagesize,
                                   Callback<UserCenter> callback) {
        // The full URL is formed here by prefixing getBaseUrl() to the path, while OrderApi and
        // PlayerApi pass a bare path to createRequest.
        NetRequest request = createRequest(Request.Method.GET, getBaseUrl()+"/mendez_info/other_center",
                callback);
        request.addParam("uid", uid);
        if (endId > 0) {
            request.addParam("endid", endId);
        }
        if (pagesize > 0) {
            request.addParam("pagesize", pagesize);
        }
        request.execute(new JsonResponse<UserCenter>("data"){});
    }
}
