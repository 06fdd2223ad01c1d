/*
 * Endpoint calls for user accounts, messages, courses, clothes, credits and red packets. Each
 * method creates a request for a fixed path under getBaseUrl(), adds its parameters and executes
 * it with a parser. The caller's Callback receives the result or failure, and ApiRequest's shared
 * listener shows the failure hints. Paged lists share one convention: endid (or topid) and
 * pagesize are sent only when positive, so zero or negative values leave them out. Parsers are
 * anonymous JsonResponse subclasses, which keeps their type argument visible at runtime, or
 * MessageParser for calls that return only a message.
 */
package com.alratra.mc.android.net;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Request;
import com.common.lib.cache.UploadRequest;
import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.common.lib.util.TextUtil;
import com.google.gson.JsonElement;
import com.alratra.mc.android.bean.Course;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.bean.Message;
import com.alratra.mc.android.bean.PrivateMessage;
import com.alratra.mc.android.bean.Profit;
import com.alratra.mc.android.bean.QAMessage;
import com.alratra.mc.android.bean.Score;
import com.alratra.mc.android.bean.Shirt;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.List;

public class MendezApi extends UserCenterApi {

    public MendezApi(Context context) {
        super(context);
    }

    /**
     * Returns the verify code from data.verify_code of a raw response, but only outside the online
     * environment and only when the text contains verify_code. In every other case, and on any
     * parse failure (including a code other than 200), it returns an empty string.
     */
    public String extractVerifyCode(Context context, String responseString) {
        String code = "";

        if (!NetConfig.isOnline(context) && responseString.contains("verify_code")) {
            // parseElement narrows the data object to its verify_code member, then JsonResponse's
            // Gson conversion turns it into a String. A missing member yields null rather than an
            // error.
            final JsonResponse<String> parser = new JsonResponse<String>("data") {
                @Override
                public String parseElement(JsonElement root) {
                    return parseVerifyCode(root);
                }

                public String parseVerifyCode(JsonElement root) {
                    root = root.getAsJsonObject().get("verify_code");
                    return super.parseElement(root);
                }
            };

            try {
                code = parser.parse(responseString);
            } catch (Exception e) {
            }
        }

        return code;
    }

    public void getMessages(int maxId, int pageSize, Callback<List<Message>> callback) {
        final String url = "/mendez_home/message";
        // The path is already joined with getBaseUrl() here. ApiRequest.createRequest adds the
        // base again only when the joined URL lacks an http or https scheme.
        NetRequest<List<Message>> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }
        // Expects {"code":200,"data":{"message_list":[...]}}; the list is read one level below
        // data.
        request.execute(new JsonResponse<List<Message>>("data") {
            @Override
            public List<Message> parseElement(JsonElement root) {
                return parseMessageList(root);
            }

            public List<Message> parseMessageList(JsonElement root) {
                root = root.getAsJsonObject().get("message_list");
                return super.parseElement(root);
            }
        });
    }

    public void getPrivateMessages(int maxId, int pageSize, boolean newer, Callback<List<PrivateMessage>> callback) {
        final String url = "/mendez_info/user_pm";
        NetRequest<List<PrivateMessage>> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            // newer picks the paging direction: true sends maxId as endid, false sends it as
            // topid.
            request.addParam(newer ? "endid" : "topid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }
        // Unlike getMessages, the list is read directly from data.
        request.execute(new JsonResponse<List<PrivateMessage>>("data") {
            // nothing;
        });
    }

    public void uploadAvatar(Context context, File file, UploadRequest.UploadCallback callback) {
        // Nothing is sent, and the callback is never called, when file is null or does not exist.
        if (file != null && file.exists()) {
            final String url = "/mendez_do/user_upload_avatar";
            // ApiRequest.buildRequest is used here instead of createRequest. The common values go
            // as parameters rather than headers, the upload timeouts apply, and no base-URL
            // joining or retry dialog takes place.
            UploadRequest request = ApiRequest.buildRequest(context, getBaseUrl() + url, callback);

            request.addParam("file", file);
            request.setCompress(null, null);
            request.execute();
        }
    }

    public void getHome(Callback<LoginUser> callback) {
        final String url = "/mendez_home/index";
        NetRequest<LoginUser> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        request.execute(new JsonResponse<LoginUser>("data") {
            // nothing;
        });
    }

    public void logout(String token, Callback<String> callback) {
        final String url = "/mendez_do/user_logout";
        NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);

        // The token parameter is optional. The common values still carry the stored token while
        // the application reports it valid.
        if (!TextUtils.isEmpty(token)) {
            request.addParam("token", token);
        }

        // ApiRequest's listener shows no toast for requests flagged this way, so logout ends
        // without a hint.
        request.setResponseCached(true);
        request.execute(new MessageParser());
    }

    public void login(String mobile, String password, Callback<LoginUser> callback) {
        // Does nothing, and never calls the callback, when either argument is empty. The password
        // is sent as the code parameter, as in the other account calls.
        if (!TextUtil.isEmpty(mobile) && !TextUtil.isEmpty(password)) {
            final String url = "/mendez_do/user_login";
            NetRequest<LoginUser> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);

            request.addParam("username", mobile);
            request.addParam("code", password);
            // deviceid carries this device's JPush registration ID.
            request.addHeader("deviceid", JPushInterface.getRegistrationID(getContext()));
            request.addHeader("clientbrand", !"".equalsIgnoreCase(Build.BRAND)
                && (Build.FINGERPRINT == null || !Build.FINGERPRINT.contains("")) ? "0" : "1");

            request.execute(new JsonResponse<LoginUser>("data") {
                // nothing;
            });
        }
    }

    /**
     * @param mobile      手机号码
     * @param smsCode    短信验证码
     * @param password 密码
     * @param callback 用于显示结果
     */
    public void findPassword(String mobile, String smsCode, String password, Callback<String> callback) {
        // The arguments are not checked here. MessageParser passes the reply's message text to the
        // callback.
        final String url = "/mendez_do/user_findpwd";
        NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);

        request.addParam("mobile", mobile);
        request.addParam("verify_code", smsCode);
        request.addParam("code", password);

        request.execute(new MessageParser());
    }

    /**
     * Takes the same parameter names as findPassword plus username; a successful reply's data is
     * converted to LoginUser.
     */
    public void register(String username, String mobile, String verifyCode, String password, Callback<LoginUser> callback) {
        final String url = "/mendez_do/user_register";
        NetRequest<LoginUser> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);

        request.addParam("username", username);
        request.addParam("mobile", mobile);
        request.addParam("verify_code", verifyCode);
        request.addParam("code", password);

        request.execute(new JsonResponse<LoginUser>("data") {
            // nothing;
        });
    }

    public void getFaq(int maxId, int pageSize, Callback<List<QAMessage>> callback) {
        final String url = "/mendez_info/cs_faq";
        NetRequest<List<QAMessage>> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }
        // FAQ entries are read directly from data as a list.
        request.execute(new JsonResponse<List<QAMessage>>("data") {
            // nothing;
        });
    }

    public void changePassword(int step, String code, Callback<String> callback) {
        final String url = "/mendez_do/user_changepwd";
        NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);

        // step and code are both sent exactly as given.
        request.addParam("step", step);
        request.addParam("code", code);

        request.execute(new MessageParser());
    }

    public void getUser(Callback<LoginUser> callback) {
        final String url = "/mendez_info/user";
        NetRequest<LoginUser> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        // Same shape as getHome: the data object becomes a LoginUser.
        request.execute(new JsonResponse<LoginUser>("data") {
            // nothing;
        });
    }

    public void sendSms(String mobile, Callback<String> callback) {
        // Skipped silently, with no callback, when mobile is empty.
        if (!TextUtil.isEmpty(mobile)) {
            final String url = "/mendez_do/sms_send";
            NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
            request.addParam("mobile", mobile);
            request.execute(new MessageParser());
        }
    }

    public void getRedPacketDetail(String orderNo, String alipayAccount, Callback<Profit.Detail> callback) {
        if (!TextUtils.isEmpty(orderNo) && !TextUtils.isEmpty(alipayAccount)) {
            final String url = "/mendez_player/get_red_packet";
            // This is the only POST in this class. Both orderNo and alipayAccount are required;
            // otherwise nothing is sent.
            NetRequest<Profit.Detail> request = createRequest(Request.Method.POST, getBaseUrl() + url, callback);

            request.addParam("order_no", orderNo);
            request.addParam("alipay_no", alipayAccount);

            request.execute(new JsonResponse<Profit.Detail>("data") {
                // nothing;
            });
        }
    }

    public void getCourses(final int maxId, final int pageSize, Callback<List<Course>> callback) {
        final String url = "/mendez_home/course";
        NetRequest<List<Course>> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }

        // Courses are read from data.course_list, one level below data.
        request.execute(new JsonResponse<List<Course>>("data") {
            @Override
            public List<Course> parseElement(JsonElement root) {
                return parseCourseList(root);
            }

            public List<Course> parseCourseList(JsonElement root) {
                root = root.getAsJsonObject().get("course_list");
                return super.parseElement(root);
            }
        });
    }

    /**
     * @param uid 接收者id
     * @param content 私信内容
     * @param callback 用于显示结果
     */
    public void sendPrivateMessage(int uid, @NonNull String content, Callback<String> callback) {
        final String url = "/mendez_do/user_pm";
        NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        // uid_to is left out when uid is zero or negative, while content is always sent.
        if (uid > 0){
            request.addParam("uid_to", uid);
        }
        request.addParam("content", content);

        request.execute(new MessageParser());
    }

    /**
     * @param type          类型，2 表示用旧密码修改，其它表示用手机验证码设置
     * @param mobile        手机号码
     * @param smsCode       短信验证码
     * @param oldPassword   旧密码
     * @param code          新密码
     * @param callback 用于显示结果
     */
    public void setSafePassword(int type, String mobile, String smsCode, String oldPassword, String code, Callback<String> callback) {
        final String url = "/mendez_home/set_safe_password_do";
        NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);

        // Type 2 sends code_old with the old password. Any other type is treated as 1 and sends
        // mobile and verify_code instead. The new password goes as code in both cases.
        request.addParam("type", type == 2 ? 2 : 1);
        if (type == 2) {
            request.addParam("type", 2);
            request.addParam("code_old", oldPassword);
        } else {
            request.addParam("type", 1);
            request.addParam("mobile", mobile);
            request.addParam("verify_code", smsCode);
        }
        request.addParam("code", code);

        request.execute(new MessageParser());
    }

    public void getSettings(Callback<LoginUser> callback) {
        final String url = "/mendez_home/setting";
        NetRequest<LoginUser> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        // The settings reply is converted into LoginUser, the same bean used by getHome and
        // getUser.
        request.execute(new JsonResponse<LoginUser>("data") {
            // nothing;
        });
    }

    public void sendFeedback(String content, Callback<String> callback) {
        final String url = "/mendez_do/user_feedback";
        NetRequest<String> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        // content is sent as given, and the reply's message text reaches the callback.
        request.addParam("content", content);
        request.execute(new MessageParser());
    }

    public void getClothes(final int maxId, final int pageSize, Callback<List<Shirt>> callback) {
        final String url = "/mendez_home/clothes";
        NetRequest<List<Shirt>> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }

        // Clothes come from data.clothes_list and are converted into Shirt beans.
        request.execute(new JsonResponse<List<Shirt>>("data") {
            @Override
            public List<Shirt> parseElement(JsonElement root) {
                return parseClothesList(root);
            }

            public List<Shirt> parseClothesList(JsonElement root) {
                root = root.getAsJsonObject().get("clothes_list");
                return super.parseElement(root);
            }
        });
    }

    /**
     * The credit summary shares its parameters and the Score bean with getCreditsDetail below;
     * only the path differs.
     */
    public void getCredits(int maxId, int pageSize, Callback<Score> callback) {
        final String url = "/mendez_home/credits";
        NetRequest<Score> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }
        request.execute(new JsonResponse<Score>("data") {
            // nothing;
        });
    }

    public void getCreditsDetail(int maxId, int pageSize, Callback<Score> callback) {
        final String url = "/mendez_home/credits_detail";
        NetRequest<Score> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }
        request.execute(new JsonResponse<Score>("data") {
            // nothing;
        });
    }

    public void getRedPackets(int maxId, int pageSize, Callback<Profit> callback) {
        final String url = "/mendez_home/red_packet";
        NetRequest<Profit> request = createRequest(Request.Method.GET, getBaseUrl() + url, callback);
        if (maxId > 0) {
            request.addParam("endid", maxId);
        }
        if (pageSize > 0) {
            request.addParam("pagesize", pageSize);
        }

        // The red-packet page's data object is converted into a Profit bean.
        request.execute(new JsonResponse<Profit>("data") {
            // nothing;
        });
    }

}
