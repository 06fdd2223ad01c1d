// Stand-in for the app's own HTTP server, which cannot be had (app API, web pages, the game's paths); it
// never confirms a payment on its own. The class comment below says more.
package com.alratra.mc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own HTTP server, which cannot be had: the app API (mendez_* paths), the web
 * pages its web views load, and the football game's server (/guest, /login, /tips, /player.*, /task.*).
 * Java on the JDK's own HTTP server, bound to the loopback address. Every API answer is HTTP 200 with
 * {"code","message","data"} (code 200 on success, 401 for a missing, unknown or expired token).
 * State lives in memory, seeded from seed.json next to this file, and changes with what the app sends.
 *
 * Payment is never confirmed by the server on its own: order_pay only hands out the data the pay SDK
 * needs, and an order becomes paid only when the app reports the SDK's success (order_success).
 */
public class StubServer implements HttpHandler {

    interface Route {
        JsonElement handle(Req r) throws Fail;
    }

    interface Page {
        String handle(Req r) throws Fail;
    }

    static class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Session {
        final int uid;
        final long expire;
        boolean verified;

        Session(int uid, long expire) {
            this.uid = uid;
            this.expire = expire;
        }
    }

    static class Req {
        HttpExchange exchange;
        Map<String, String> params = new HashMap<>();
        byte[] file;
        String message = "操作成功";

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value.trim();
        }

        int intParam(String key) {
            try {
                return Integer.parseInt(param(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int pageSize(int size) {
            return intParam("pagesize") > 0 ? intParam("pagesize") : size;
        }

        String token() {
            String token = exchange.getRequestHeaders().getFirst("token");
            return token != null && !token.isEmpty() ? token : param("token");
        }

        String base() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host");
        }
    }

    private static final long TOKEN_LIFE = 30L * 24 * 3600 * 1000;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final JsonObject db;
    private final JsonObject game;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Integer> gameTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();

    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening on " + stub.baseUrl());
    }

    public String baseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The last SMS code sent to a phone (there is no SMS here: tests and the console read it).
     */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private StubServer(HttpServer server) throws IOException {
        this.server = server;
        db = loadSeed();
        game = db.getAsJsonObject("game");
        for (JsonObject player : where(gamePlayers(), p -> p.has("hurt_time"))) {
            player.addProperty("hurt_end", now() + num(player, "hurt_time"));
        }
        server.createContext("/", this);
        server.setExecutor(executor);
        addAccountRoutes();
        addMineRoutes();
        addPlayerRoutes();
        addOrderRoutes();
        addGameRoutes();
        addPages();
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ---- account: login, register, SMS, passwords, logout ----

    private void addAccountRoutes() {
        routes.put("/mendez_do/user_login", r -> {
            String name = r.param("username");
            String code = r.param("code");
            if (name.isEmpty() || code.isEmpty()) {
                throw new Fail(1001, "请输入手机号和密码");
            }
            for (JsonObject user : where(arr("users"), u -> name.equals(str(u, "mobile")) || name.equals(str(u, "username")))) {
                if (code.equals(str(user, "code"))) {
                    r.message = "登录成功";
                    return session(user);
                }
            }
            throw new Fail(1002, "用户名或密码错误");
        });
        routes.put("/mendez_do/user_logout", r -> {
            sessions.remove(r.token());
            r.message = "已退出登录";
            return null;
        });
        routes.put("/mendez_do/sms_send", r -> {
            String mobile = r.param("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail(1003, "请输入正确的手机号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
            System.out.println("StubServer: SMS code for " + mobile + ": " + code);
            r.message = "验证码已发送";
            return obj("verify_code", code);
        });
        routes.put("/mendez_do/user_register", r -> {
            String username = r.param("username");
            String mobile = r.param("mobile");
            if (username.isEmpty() || r.param("code").isEmpty()) {
                throw new Fail(1001, "参数错误");
            }
            if (first(arr("users"), u -> username.equals(str(u, "username"))) != null) {
                throw new Fail(1005, "用户名已存在");
            }
            if (first(arr("users"), u -> mobile.equals(str(u, "mobile"))) != null) {
                throw new Fail(1006, "该手机号已注册");
            }
            checkSms(mobile, r.param("verify_code"));
            JsonObject user = obj("uid", nextId(arr("users"), "uid"), "username", username, "nick_name", username,
                    "mobile", mobile, "code", r.param("code"), "avatar", "", "red_packet", "0.00", "all_credits", 0,
                    "jifen", 0, "status", 1, "need_set_safe_password", 1, "need_exchange", 0, "have_new_msg", 0);
            arr("users").add(user);
            r.message = "注册成功";
            return session(user);
        });
        routes.put("/mendez_do/user_findpwd", r -> {
            String mobile = r.param("mobile");
            JsonObject user = first(arr("users"), u -> mobile.equals(str(u, "mobile")));
            if (user == null) {
                throw new Fail(1007, "该手机号未注册");
            }
            if (r.param("code").isEmpty()) {
                throw new Fail(1001, "参数错误");
            }
            checkSms(mobile, r.param("verify_code"));
            user.addProperty("code", r.param("code"));
            endSessions(num(user, "uid"));
            r.message = "密码已重置，请重新登录";
            return null;
        });
        routes.put("/mendez_do/user_changepwd", r -> {
            JsonObject user = user(r);
            Session session = sessions.get(r.token());
            if (r.intParam("step") == 1) {
                if (!r.param("code").equals(str(user, "code"))) {
                    throw new Fail(1008, "原密码错误");
                }
                session.verified = true;
                r.message = "验证成功";
            } else if (r.intParam("step") == 2 && !r.param("code").isEmpty()) {
                if (!session.verified) {
                    throw new Fail(1009, "请先验证原密码");
                }
                user.addProperty("code", r.param("code"));
                endSessions(num(user, "uid"));
                r.message = "密码已修改，请重新登录";
            } else {
                throw new Fail(1001, "参数错误");
            }
            return null;
        });
    }

    // ---- mine: home, info, avatar, pay password, feedback, messages, courses, shirts, credits, red packets ----

    private void addMineRoutes() {
        Route home = r -> view(user(r), true);
        routes.put("/mendez_home/index", home);
        routes.put("/mendez_info/user", home);
        routes.put("/mendez_home/setting", home);
        routes.put("/mendez_do/user_upload_avatar", r -> {
            JsonObject user = user(r);
            if (r.file == null || r.file.length == 0) {
                throw new Fail(1010, "请选择图片");
            }
            String path = "/upload/avatar_" + num(user, "uid") + "_" + System.currentTimeMillis() + ".jpg";
            uploads.put(path, r.file);
            user.addProperty("avatar", r.base() + path);
            r.message = "头像已更新";
            return obj("avatar", r.base() + path);
        });
        routes.put("/mendez_home/set_safe_password_do", r -> {
            JsonObject user = user(r);
            if (r.param("code").isEmpty()) {
                throw new Fail(1001, "参数错误");
            }
            if (r.intParam("type") == 2) {
                if (!r.param("code_old").equals(str(user, "safe_code"))) {
                    throw new Fail(1008, "原支付密码错误");
                }
            } else {
                if (!r.param("mobile").equals(str(user, "mobile"))) {
                    throw new Fail(1011, "手机号与账号不符");
                }
                checkSms(r.param("mobile"), r.param("verify_code"));
            }
            user.addProperty("safe_code", r.param("code"));
            user.addProperty("need_set_safe_password", 0);
            r.message = "支付密码设置成功";
            return null;
        });
        routes.put("/mendez_do/user_feedback", r -> {
            if (r.param("content").isEmpty()) {
                throw new Fail(1012, "内容不能为空");
            }
            JsonObject user = optionalUser(r);
            arr("feedback").add(obj("uid", user == null ? 0 : num(user, "uid"), "content", r.param("content"), "dateline", now()));
            r.message = "感谢您的反馈";
            return null;
        });
        routes.put("/mendez_home/message", r -> {
            JsonObject user = user(r);
            user.addProperty("have_new_msg", 0);
            List<JsonObject> list = sorted(where(arr("messages"), m -> num(m, "uid") == 0 || num(m, "uid") == num(user, "uid")), "id");
            return obj("message_list", page(list, "id", r.param("endid"), r.pageSize(10)));
        });
        routes.put("/mendez_info/user_pm", r -> {
            int uid = num(user(r), "uid");
            int endId = r.intParam("endid");
            int topId = r.intParam("topid");
            List<JsonObject> list = where(arr("private_messages"), m -> num(m, "uid") == uid
                    && (endId <= 0 || num(m, "id") > endId) && (topId <= 0 || num(m, "id") < topId));
            list.sort((a, b) -> num(a, "id") - num(b, "id"));
            int size = r.pageSize(20);
            List<JsonObject> page = endId > 0 ? list.subList(0, Math.min(size, list.size()))
                    : list.subList(Math.max(0, list.size() - size), list.size());
            return array(page);
        });
        routes.put("/mendez_do/user_pm", r -> {
            JsonObject user = user(r);
            if (r.param("content").isEmpty()) {
                throw new Fail(1012, "内容不能为空");
            }
            arr("private_messages").add(obj("id", nextId(arr("private_messages"), "id"), "uid", num(user, "uid"),
                    "is_user", 1, "username", str(user, "username"), "avatar", str(user, "avatar"),
                    "content", r.param("content"), "dateline_desc", time("MM-dd HH:mm"), "dateline", String.valueOf(now())));
            r.message = "发送成功";
            return null;
        });
        routes.put("/mendez_info/cs_faq", r -> page(where(arr("faq"), f -> true), "id", r.param("endid"), r.pageSize(10)));
        routes.put("/mendez_home/course", r -> obj("course_list", page(mine("courses", user(r)), "order_id", r.param("endid"), r.pageSize(10))));
        routes.put("/mendez_home/clothes", r -> obj("clothes_list", page(mine("shirts", user(r)), "order_id", r.param("endid"), r.pageSize(10))));
        routes.put("/mendez_home/credits", r -> {
            JsonObject user = user(r);
            List<JsonObject> list = where(mine("courses", user), c -> num(c, "credits") > 0);
            return obj("course_list", page(list, "order_id", r.param("endid"), r.pageSize(10)),
                    "need_set_safe_password", num(user, "need_set_safe_password"));
        });
        routes.put("/mendez_home/credits_detail", r -> {
            JsonObject user = user(r);
            return obj("credits_list", page(sorted(mine("credits", user), "id"), "id", r.param("endid"), r.pageSize(10)),
                    "need_set_safe_password", num(user, "need_set_safe_password"));
        });
        routes.put("/mendez_home/red_packet", r -> {
            List<JsonObject> list = sorted(mine("red_packets", user(r)), "rank_id");
            double got = 0;
            double notGot = 0;
            for (JsonObject packet : list) {
                double amount = Double.parseDouble(str(packet, "red_packet"));
                if (num(packet, "red_packet_status") == 1) {
                    got += amount;
                } else {
                    notGot += amount;
                }
            }
            return obj("get", got, "un_get", notGot, "allAmount", (int) (got + notGot),
                    "red_packet_list", page(list, "rank_id", r.param("endid"), r.pageSize(10)));
        });
        routes.put("/mendez_player/get_red_packet", r -> {
            JsonObject packet = first(mine("red_packets", user(r)), p -> r.param("order_no").equals(str(p, "order_no")));
            if (packet == null) {
                throw new Fail(1013, "红包不存在");
            }
            if (num(packet, "red_packet_status") == 1) {
                throw new Fail(1014, "该红包已领取");
            }
            if (r.param("alipay_no").isEmpty()) {
                throw new Fail(1001, "请输入支付宝账号");
            }
            packet.addProperty("red_packet_status", 1);
            packet.addProperty("alipay", r.param("alipay_no"));
            packet.addProperty("get_time", time("yyyy-MM-dd HH:mm"));
            r.message = "领取成功";
            return packet;
        });
        routes.put("/mendez_info/other_center", r -> {
            JsonObject user = first(arr("users"), u -> num(u, "uid") == r.intParam("uid"));
            if (user == null) {
                throw new Fail(1015, "用户不存在");
            }
            JsonArray courses = page(mine("courses", user), "order_id", r.param("endid"), r.pageSize(10));
            int endId = courses.size() > 0 ? num(courses.get(courses.size() - 1).getAsJsonObject(), "order_id") : r.intParam("endid");
            return obj("userinfo", view(user, false), "course_list", courses, "end_id", endId);
        });
    }

    // ---- square, news, player pages, comments, buyers ----

    private void addPlayerRoutes() {
        routes.put("/mendez_info/index", r -> {
            JsonObject user = optionalUser(r);
            JsonObject square = db.getAsJsonObject("square");
            JsonArray players = page(where(arr("players"), p -> true), "player_id", r.param("endid"), r.pageSize(10));
            return obj("ad_list", square.get("ad_list"), "platform_data", square.get("platform_data"),
                    "trade_list", square.get("trade_list"), "player_list", players, "end_id", last(players, "player_id", r),
                    "user_data", obj("have_new_msg", user != null && num(user, "have_new_msg") == 1 ? "1" : "0"));
        });
        routes.put("/mendez_news/index", r -> {
            List<JsonObject> list = sorted(where(arr("news"), n -> num(n, "list") == r.intParam("type")), "rank_id");
            JsonArray news = page(list, "rank_id", r.param("endid"), r.pageSize(10));
            JsonArray focus = r.param("endid").isEmpty() ? array(where(list, n -> num(n, "focus") == 1)) : new JsonArray();
            return obj("focus", focus, "news_list", news, "end_id", last(news, "rank_id", r));
        });
        routes.put("/mendez_player/report", r -> {
            List<JsonObject> list = sorted(where(arr("news"), n -> num(n, "player_id") == r.intParam("player_id")), "rank_id");
            JsonArray news = page(list, "rank_id", r.param("endid"), r.pageSize(10));
            return obj("report_list", news, "end_id", last(news, "rank_id", r));
        });
        routes.put("/mendez_info/share", r -> {
            JsonObject post = first(arr("news"), n -> num(n, "id") == r.intParam("relation_id"));
            if (post == null) {
                throw new Fail(1016, "文章不存在");
            }
            return obj("title", str(post, "title"), "content", str(post, "description"), "image", str(post, "thumb"),
                    "url", r.base() + "/club_news/content?report_id=" + num(post, "id"));
        });
        routes.put("/mendez_player/head", r -> {
            JsonObject player = player(r.intParam("player_id")).deepCopy();
            JsonArray tabs = new JsonArray();
            tabs.addAll(player.getAsJsonArray("course_list"));
            tabs.addAll(player.getAsJsonArray("clothes_list"));
            player.add("tab_list", tabs);
            return player;
        });
        routes.put("/mendez_player/body", r -> {
            JsonObject goods = goods(r.intParam("goods_id"));
            List<JsonObject> buyers = sorted(where(arr("buyers"), b -> num(b, "goods_id") == num(goods, "goods_id")), "id");
            return obj("buyer_total_count", buyers.size(), "buyer_list", array(buyers.subList(0, Math.min(6, buyers.size()))),
                    "common_intro", db.get("intro"), "goods_info", goodsView(goods, optionalUser(r)));
        });
        routes.put("/mendez_player/data", r -> {
            player(r.intParam("player_id"));
            return db.get("player_data");
        });
        routes.put("/mendez_player/buyer_list", r -> {
            List<JsonObject> buyers = sorted(where(arr("buyers"), b -> num(b, "goods_id") == r.intParam("goods_id")), "id");
            int total = 0;
            for (JsonObject buyer : buyers) {
                total += (int) Double.parseDouble(str(buyer, "buy_price"));
            }
            JsonArray list = page(buyers, "id", r.param("endid"), r.pageSize(10));
            return obj("buyer_total_price", total, "buyer_total_count", buyers.size(), "end_id", last(list, "id", r), "buyer_list", list);
        });
        routes.put("/mendez_player/comment", r -> {
            JsonObject user = optionalUser(r);
            List<JsonObject> list = sorted(where(arr("comments"), c -> num(c, "player_id") == r.intParam("player_id")), "comment_id");
            JsonArray comments = page(list, "comment_id", r.param("endid"), r.pageSize(10));
            for (int i = 0; i < comments.size(); i++) {
                JsonObject comment = comments.get(i).getAsJsonObject().deepCopy();
                comment.addProperty("have_zan", user != null && comment.getAsJsonArray("liked_by").contains(new JsonPrimitive(num(user, "uid"))) ? "1" : "0");
                comment.remove("liked_by");
                comments.set(i, comment);
            }
            return obj("end_id", last(comments, "comment_id", r), "comment_list", comments);
        });
        routes.put("/mendez_do/zan", r -> {
            JsonPrimitive uid = new JsonPrimitive(num(user(r), "uid"));
            JsonObject comment = first(arr("comments"), c -> num(c, "comment_id") == r.intParam("comment_id"));
            if (comment == null) {
                throw new Fail(1019, "评论不存在");
            }
            if (comment.getAsJsonArray("liked_by").contains(uid)) {
                throw new Fail(1020, "您已经赞过了");
            }
            comment.getAsJsonArray("liked_by").add(uid);
            comment.addProperty("zan", num(comment, "zan") + 1);
            r.message = "点赞成功";
            return null;
        });
        routes.put("/mendez_do/comment", r -> {
            JsonObject user = user(r);
            player(r.intParam("relation_id"));
            if (r.param("comment").isEmpty()) {
                throw new Fail(1012, "内容不能为空");
            }
            arr("comments").add(obj("comment_id", nextId(arr("comments"), "comment_id"), "player_id", r.intParam("relation_id"),
                    "uid", num(user, "uid"), "username", str(user, "username"), "avatar", str(user, "avatar"), "role", 0,
                    "comment", r.param("comment"), "dateline", now(), "dateline_desc", "刚刚", "point", 0, "point_desc", "",
                    "zan", 0, "liked_by", new JsonArray()));
            r.message = "评论成功";
            return null;
        });
    }

    // ---- orders: buy, order pages, pay data, the app's success report, result ----

    private void addOrderRoutes() {
        routes.put("/mendez_player/order_page1", r -> obj("body", obj("goods_info", goodsView(goods(r.intParam("goods_id")), optionalUser(r)))));
        routes.put("/mendez_player/order_buy", r -> {
            JsonObject user = user(r);
            JsonObject goods = goods(r.intParam("goods_id"));
            int quantity = r.intParam("quantity");
            if (quantity < 1) {
                throw new Fail(1021, "购买数量错误");
            }
            if (quantity > num(goods, "quantity_left")) {
                throw new Fail(1022, "库存不足");
            }
            if (quantity > num(goodsView(goods, user), "user_can_buy")) {
                throw new Fail(1023, "超出限购数量");
            }
            JsonObject order = obj("order_no", "M" + System.currentTimeMillis() + random.nextInt(10), "uid", num(user, "uid"),
                    "goods_id", num(goods, "goods_id"), "quantity", quantity, "total_price", quantity * num(goods, "price"),
                    "order_time", now(), "pay_type", 0, "pay_type_name", "", "status", 0, "status_name", "待支付");
            arr("orders").add(order);
            r.message = "下单成功";
            return order;
        });
        routes.put("/mendez_player/order_page2", r -> {
            JsonObject user = user(r);
            JsonObject order = order(r, user);
            JsonObject address = obj("have_address", str(user, "post_address").isEmpty() ? "0" : "1", "post_name", str(user, "post_name"),
                    "post_mobile", str(user, "post_mobile"), "post_address", str(user, "post_address"));
            return obj("body", obj("order_info", order, "address_info", address, "goods_info", goodsView(goods(num(order, "goods_id")), user)));
        });
        routes.put("/mendez_player/order_pay", r -> {
            JsonObject order = order(r, user(r));
            if (num(order, "status") == 1) {
                throw new Fail(1025, "订单已支付");
            }
            JsonObject goods = goods(num(order, "goods_id"));
            boolean alipay = r.intParam("pay_type") == 2;
            order.addProperty("pay_type", alipay ? 2 : 3);
            order.addProperty("pay_type_name", alipay ? "支付宝" : "微信支付");
            if (alipay) {
                // The Alipay order string holds only out_trade_no, total_amount and the
                // URL-encoded subject, with no app id and no signature, unlike the signed order
                // string the Alipay SDK needs to start a real payment.
                return new JsonPrimitive("out_trade_no=" + str(order, "order_no") + "&total_amount=" + num(order, "total_price")
                        + "&subject=" + encode(str(goods, "goods_name")));
            }
            // The WeChat pay data has fixed partnerid and sign values and a prepayid built from
            // the order number, not ones issued by WeChat Pay's order API and signed with a
            // merchant key, so the WeChat SDK cannot complete a payment with it.
            return obj("partnerid", "stand-in", "prepayid", "prepay_" + str(order, "order_no"), "package", "Sign=WXPay",
                    "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", String.valueOf(now()),
                    "sign", "stand-in");
        });
        routes.put("/mendez_player/order_success", r -> {
            JsonObject user = user(r);
            JsonObject order = order(r, user);
            if (num(order, "status") != 1) {
                order.addProperty("status", 1);
                order.addProperty("status_name", "已支付");
                order.addProperty("pay_no", r.param("pay_no"));
                deliver(order, user);
            }
            r.message = "支付成功";
            return null;
        });
        routes.put("/mendez_player/pay_result", r -> {
            JsonObject user = user(r);
            JsonObject order = order(r, user);
            JsonObject goods = goods(num(order, "goods_id"));
            JsonObject result = obj("order_info", order);
            if (num(goods, "goods_type") == 2) {
                result.add("goods_info", goodsView(goods, user));
            }
            return result;
        });
    }

    /**
     * A paid order: the stock drops, the buyer is listed and the user gets the course or the shirt.
     */
    private void deliver(JsonObject order, JsonObject user) throws Fail {
        JsonObject goods = goods(num(order, "goods_id"));
        JsonObject player = first(arr("players"), p -> p.getAsJsonArray("course_list").contains(goods) || p.getAsJsonArray("clothes_list").contains(goods));
        int quantity = num(order, "quantity");
        goods.addProperty("quantity_left", num(goods, "quantity_left") - quantity);
        player.addProperty("buyer_num", num(player, "buyer_num") + 1);
        player.addProperty("amount", num(player, "amount") + num(order, "total_price"));
        arr("buyers").add(obj("id", nextId(arr("buyers"), "id"), "goods_id", num(goods, "goods_id"), "buyer_id", num(user, "uid"),
                "buyer_name", str(user, "username"), "buyer_logo", str(user, "avatar"), "buy_price", String.valueOf(num(order, "total_price")),
                "buy_time", time("yyyy-MM-dd HH:mm"), "buy_time_desc", "刚刚"));
        JsonObject brief = obj("player_id", num(player, "player_id"), "player_name", str(player, "player_name"),
                "player_logo", str(player, "player_logo"), "team_name", str(player, "team_name"));
        if (num(goods, "goods_type") == 1) {
            arr("courses").add(obj("order_id", nextId(arr("courses"), "order_id"), "uid", num(user, "uid"), "order_no", str(order, "order_no"),
                    "goods_name", str(goods, "goods_name"), "money", num(order, "total_price"), "red_packet", "0.00",
                    "credits", num(goods, "course_point") * quantity, "order_time", time("yyyy-MM-dd"), "expiration_time", str(goods, "time_limit_day"),
                    "status", 0, "status_desc", "持有中", "explain", "到期返还学分和红包", "player", brief));
        } else {
            arr("shirts").add(obj("order_id", nextId(arr("shirts"), "order_id"), "uid", num(user, "uid"), "order_no", str(order, "order_no"),
                    "goods_name", str(goods, "goods_name"), "goods_pic", str(goods, "pic_url"), "price", num(goods, "price"),
                    "quantity", quantity, "total_price", num(order, "total_price"), "contacts", str(user, "post_name"),
                    "mobile", str(user, "post_mobile"), "address", str(user, "post_address"), "order_time", time("yyyy-MM-dd"),
                    "status", 0, "status_desc", "待发货", "player_info", brief));
        }
    }

    // ---- the football game's server ----

    private void addGameRoutes() {
        routes.put("/guest", r -> {
            if ("player".equals(r.param("type"))) {
                gameUid(r);
                return playerView(game.getAsJsonObject("guest_player"), new JsonObject());
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            gameTokens.put(token, 0);
            return loginModel(token, 0, 0, 0);
        });
        routes.put("/login", r -> {
            Session session = sessions.get(r.param("tToken"));
            if (session == null || session.expire < System.currentTimeMillis()) {
                throw new Fail(401, "请先登录");
            }
            JsonObject account = account(session.uid);
            if (where(gamePlayers(), p -> num(p, "uid") == session.uid).isEmpty()) {
                for (JsonElement template : game.getAsJsonArray("new_players")) {
                    JsonObject player = template.getAsJsonObject().deepCopy();
                    int pid = nextId(gamePlayers(), "pid");
                    player.addProperty("pid", pid);
                    player.addProperty("id", pid);
                    player.addProperty("uid", session.uid);
                    gamePlayers().add(player);
                }
            }
            int add = 0;
            if (!time("yyyy-MM-dd").equals(str(account, "day"))) {
                add = num(game, "daily_gold");
                account.addProperty("day", time("yyyy-MM-dd"));
                account.addProperty("gold", num(account, "gold") + add);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            gameTokens.put(token, session.uid);
            JsonObject model = loginModel(token, session.uid, num(account, "gold"), add);
            model.add("rank_prize", game.has("rank_prizes") ? game.getAsJsonObject("rank_prizes").remove(String.valueOf(session.uid)) : null);
            return model;
        });
        routes.put("/tips", r -> game.get("tips"));
        routes.put("/player.index", r -> {
            JsonObject player = gamePlayer(r);
            return playerView(player, settle(player));
        });
        routes.put("/task.index", r -> {
            JsonObject player = gamePlayer(r);
            settle(player);
            return taskModel(player, taskCfg(r.intParam("task_id")));
        });
        routes.put("/task.add", r -> {
            JsonObject player = gamePlayer(r);
            JsonObject cfg = taskCfg(r.intParam("task_id"));
            settle(player);
            if (num(player, "task") > 0) {
                throw new Fail(1033, "球员正在执行其他任务");
            }
            if (num(cfg, "addpower") > 0 && num(player, "tired") == 0) {
                throw new Fail(1034, "球员精力充沛,不能执行此任务");
            }
            if (num(cfg, "power") > 100 - num(player, "tired")) {
                throw new Fail(1035, "球员体力不足");
            }
            player.addProperty("task", num(cfg, "idx"));
            player.addProperty("task_end", now() + num(cfg, "time"));
            player.addProperty("tired", num(player, "tired") + num(cfg, "power"));
            player.addProperty("task_cnt", num(player, "task_cnt") + 1);
            return taskModel(player, cfg);
        });
        routes.put("/task.item", r -> {
            JsonObject player = gamePlayer(r);
            JsonObject item = game.getAsJsonObject("itemCfg").getAsJsonObject(r.param("item_id"));
            if (item == null) {
                throw new Fail(1036, "道具不存在");
            }
            JsonObject account = account(num(player, "uid"));
            if (num(account, "gold") < num(item, "cost")) {
                throw new Fail(1037, "金币不足");
            }
            account.addProperty("gold", num(account, "gold") - num(item, "cost"));
            player.addProperty("tired", Math.max(0, num(player, "tired") - num(item, "power")));
            if (num(player, "task") > 0) {
                player.addProperty("task_end", num(player, "task_end") - num(item, "time"));
            }
            JsonObject result = settle(player);
            JsonObject cfg = num(player, "task") > 0 ? taskCfg(num(player, "task")) : new JsonObject();
            result.addProperty("gold", num(account, "gold"));
            result.addProperty("task", num(player, "task"));
            result.addProperty("task_name", str(cfg, "name"));
            result.addProperty("task_time", Math.max(0, num(player, "task_end") - now()));
            result.addProperty("tired", num(player, "tired"));
            return result;
        });
        routes.put("/player.rank", r -> {
            List<JsonObject> players = where(gamePlayers(), p -> true);
            players.sort((a, b) -> num(a, "level") != num(b, "level") ? num(b, "level") - num(a, "level") : num(b, "exp") - num(a, "exp"));
            JsonArray ranks = new JsonArray();
            for (JsonObject player : players) {
                JsonObject owner = first(arr("users"), u -> num(u, "uid") == num(player, "uid"));
                ranks.add(obj("rank", ranks.size() + 1, "uname", owner == null ? str(player, "name") : str(owner, "username"),
                        "upic", owner == null ? "" : str(owner, "avatar"), "achieve", str(player, "achieve"), "level", num(player, "level"),
                        "exp", num(player, "exp"), "atk", num(player, "atk"), "pass", num(player, "pass"), "def", num(player, "def")));
            }
            return ranks;
        });
    }

    private JsonObject loginModel(String token, int uid, int gold, int add) {
        JsonArray pids = new JsonArray();
        for (JsonObject player : where(gamePlayers(), p -> uid > 0 && num(p, "uid") == uid)) {
            pids.add(num(player, "pid"));
        }
        return obj("token", token, "uid", uid, "gold", gold, "pids", pids, "taskCfg", game.get("taskCfg"),
                "itemCfg", game.get("itemCfg"), "tips", str(game, "tips_text"), "gift", str(game, "gift"), "add", add);
    }

    /**
     * Finishes a task whose time is up: the gains are added and reported once, as task_add, plus
     * level_add when the player reached a new level (100 experience a level).
     */
    private JsonObject settle(JsonObject player) throws Fail {
        JsonObject done = new JsonObject();
        int task = num(player, "task");
        if (task > 0 && num(player, "task_end") <= now()) {
            JsonObject cfg = taskCfg(task);
            int exp = num(player, "exp") + num(cfg, "exp");
            int level = exp / 100 + 1;
            JsonObject add = obj("task_id", task, "task_name", str(cfg, "name"), "base_atk", num(player, "atk"),
                    "base_pass", num(player, "pass"), "base_def", num(player, "def"), "base_exp", num(player, "exp"),
                    "base_power", 100 - num(player, "tired"), "atk", num(cfg, "jingong"), "pass", num(cfg, "jiqiao"),
                    "def", num(cfg, "naili"), "exp", num(cfg, "exp"), "power", num(cfg, "addpower"), "add_rate", 0, "add_score", 0,
                    "level", level, "level_exp", (level - 1) * 100, "next_exp", level * 100);
            player.addProperty("atk", num(player, "atk") + num(cfg, "jingong"));
            player.addProperty("pass", num(player, "pass") + num(cfg, "jiqiao"));
            player.addProperty("def", num(player, "def") + num(cfg, "naili"));
            player.addProperty("exp", exp);
            player.addProperty("tired", Math.max(0, num(player, "tired") - num(cfg, "addpower")));
            player.addProperty("task", 0);
            done.add("task_add", add);
            if (level > num(player, "level")) {
                player.addProperty("level", level);
                JsonObject levelUp = add.deepCopy();
                levelUp.remove("task_id");
                done.add("level_add", levelUp);
            }
        }
        return done;
    }

    private JsonObject playerView(JsonObject player, JsonObject done) {
        JsonObject view = player.deepCopy();
        int level = num(player, "level");
        JsonArray others = new JsonArray();
        for (JsonObject other : where(gamePlayers(), p -> num(player, "uid") > 0 && num(p, "uid") == num(player, "uid") && p != player)) {
            others.add(obj("pid", num(other, "pid"), "name", str(other, "name"), "logo", str(other, "pic")));
        }
        view.add("other", others);
        view.addProperty("gold", num(account(num(player, "uid")), "gold"));
        view.addProperty("task_time", num(player, "task") > 0 ? Math.max(1, num(player, "task_end") - now()) : 0);
        view.addProperty("hurt_time", Math.max(0, num(player, "hurt_end") - now()));
        view.addProperty("level_exp", (level - 1) * 100);
        view.addProperty("next_exp", level * 100);
        for (Map.Entry<String, JsonElement> entry : done.entrySet()) {
            view.add(entry.getKey(), entry.getValue());
        }
        return view;
    }

    private JsonObject taskModel(JsonObject player, JsonObject cfg) {
        boolean running = num(player, "task") == num(cfg, "idx");
        return obj("cfg", cfg, "task", num(player, "task"), "task_name", str(cfg, "name"), "task_cnt", num(player, "task_cnt"),
                "task_time", running ? Math.max(0, num(player, "task_end") - now()) : 0, "hurt_rate", 0, "hurt_time", 0,
                "gold", num(account(num(player, "uid")), "gold"));
    }

    private JsonArray gamePlayers() {
        return game.getAsJsonArray("players");
    }

    private int gameUid(Req r) throws Fail {
        Integer uid = gameTokens.get(r.param("token"));
        if (uid == null) {
            throw new Fail(401, "请重新登录");
        }
        return uid;
    }

    private JsonObject gamePlayer(Req r) throws Fail {
        int uid = gameUid(r);
        JsonObject player = first(gamePlayers(), p -> uid > 0 && num(p, "uid") == uid && num(p, "pid") == r.intParam("pid"));
        if (player == null) {
            throw new Fail(1030, "球员不存在");
        }
        return player;
    }

    private JsonObject taskCfg(int idx) throws Fail {
        JsonObject cfg = game.getAsJsonObject("taskCfg").getAsJsonObject(String.valueOf(idx));
        if (cfg == null) {
            throw new Fail(1031, "任务不存在");
        }
        return cfg;
    }

    private JsonObject account(int uid) {
        if (!game.has("accounts")) {
            game.add("accounts", new JsonObject());
        }
        JsonObject accounts = game.getAsJsonObject("accounts");
        if (!accounts.has(String.valueOf(uid))) {
            accounts.add(String.valueOf(uid), obj("gold", uid > 0 ? num(game, "start_gold") : 0, "day", ""));
        }
        return accounts.getAsJsonObject(String.valueOf(uid));
    }

    // ---- web pages ----

    private void addPages() {
        Page rights = r -> {
            JsonObject user = optionalUser(r);
            if (user == null) {
                return loginFirst();
            }
            StringBuilder html = new StringBuilder("<p>" + esc(str(user, "username")) + " 的权益</p><ul>");
            for (JsonObject course : mine("courses", user)) {
                html.append("<li>").append(esc(str(course, "goods_name"))).append("：").append(esc(str(course, "status_desc"))).append("</li>");
            }
            for (JsonObject shirt : mine("shirts", user)) {
                html.append("<li>").append(esc(str(shirt, "goods_name"))).append("：").append(esc(str(shirt, "status_desc"))).append("</li>");
            }
            return html.append("</ul>").toString();
        };
        pages.put("/mendez_home/rights_center", rights);
        pages.put("/mendez_home/gift", rights);
        pages.put("/mendez_home/about_train", r -> {
            StringBuilder html = new StringBuilder();
            for (JsonElement tip : game.getAsJsonArray("tips")) {
                html.append("<h4>").append(esc(str(tip.getAsJsonObject(), "title"))).append("</h4><p>")
                        .append(esc(str(tip.getAsJsonObject(), "content"))).append("</p>");
            }
            return html.toString();
        });
        pages.put("/mendez_home/asset_confirm", r -> {
            JsonObject user = optionalUser(r);
            if (user == null) {
                return loginFirst();
            }
            if (r.intParam("confirm") == 1) {
                user.addProperty("need_exchange", 0);
                return "<p>资产兑换成功</p><button onclick=\"Android.NativeCancel()\">完成</button>";
            }
            return "<p>请确认兑换您的资产。</p><a href=\"/mendez_home/asset_confirm?confirm=1&token=" + encode(r.token()) + "\">确认兑换</a>";
        });
        pages.put("/mendez_home/address", r -> {
            JsonObject user = optionalUser(r);
            if (user == null) {
                return loginFirst();
            }
            String address = str(user, "post_address").isEmpty() ? "<p>暂无收货地址</p>"
                    : "<p>" + esc(str(user, "post_name")) + " " + esc(str(user, "post_mobile")) + "</p><p>" + esc(str(user, "post_address")) + "</p>";
            return address + "<a href=\"/mendez_home/add_address?token=" + encode(r.token()) + "\">修改收货地址</a>";
        });
        pages.put("/mendez_home/add_address", r -> {
            JsonObject user = optionalUser(r);
            if (user == null) {
                return loginFirst();
            }
            if (!r.param("post_address").isEmpty()) {
                for (String key : new String[]{"post_name", "post_mobile", "post_address"}) {
                    user.addProperty(key, r.param(key));
                }
                user.addProperty("address", r.param("post_address"));
                return "<p>收货地址已保存</p><button onclick=\"Android.NativeBack()\">返回</button>";
            }
            return "<form method=\"post\" action=\"/mendez_home/add_address\"><input type=\"hidden\" name=\"token\" value=\"" + esc(r.token()) + "\">"
                    + "<p>收货人 <input name=\"post_name\" value=\"" + esc(str(user, "post_name")) + "\"></p>"
                    + "<p>手机号 <input name=\"post_mobile\" value=\"" + esc(str(user, "post_mobile")) + "\"></p>"
                    + "<p>地址 <input name=\"post_address\" value=\"" + esc(str(user, "post_address")) + "\"></p>"
                    + "<button type=\"submit\">保存</button></form>";
        });
        pages.put("/mendez_home/safeguard", r -> "<p>平台对每笔交易提供资金安全保障，课程到期按约定返还学分和红包。</p>");
        pages.put("/mendez_home/about_service", r -> "<p>本服务为球迷提供球员课程、签名商品与训练游戏。客服在线时间：9:00-21:00。</p>");
        pages.put("/example_home/about_rule", r -> "<p>报名即表示同意学分规则：学分按课程约定发放，到期后可兑换红包。</p>");
        pages.put("/club_news/content", r -> {
            JsonObject post = first(arr("news"), n -> num(n, "id") == r.intParam("report_id"));
            if (post == null) {
                throw new Fail(404, "文章不存在");
            }
            return "<h3>" + esc(str(post, "title")) + "</h3><p>" + esc(str(post, "dateline_desc")) + "</p><p>" + esc(str(post, "description")) + "</p>";
        });
    }

    private static String loginFirst() {
        return "<p>请先登录</p><button onclick=\"Android.NativeLogin()\">登录</button>";
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Req r = new Req();
        r.exchange = exchange;
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] body;
        try {
            readParams(r);
            synchronized (this) {
                if (routes.containsKey(path)) {
                    body = envelope(routes.get(path), r);
                } else if (pages.containsKey(path)) {
                    type = "text/html; charset=UTF-8";
                    body = html(pages.get(path), r);
                } else if (uploads.containsKey(path)) {
                    type = "image/jpeg";
                    body = uploads.get(path);
                } else {
                    status = 404;
                    body = obj("code", 404, "message", "接口不存在").toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = obj("code", 500, "message", "服务器错误").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] envelope(Route route, Req r) {
        JsonObject out = new JsonObject();
        try {
            JsonElement data = route.handle(r);
            out.addProperty("code", 200);
            out.addProperty("message", r.message);
            out.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Fail fail) {
            out.addProperty("code", fail.code);
            out.addProperty("message", fail.getMessage());
        }
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] html(Page page, Req r) {
        String content;
        try {
            content = page.handle(r);
        } catch (Fail fail) {
            content = "<p>" + esc(fail.getMessage()) + "</p>";
        }
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "</head><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Query parameters, then a form body or a multipart body (fields, and the one file).
     */
    private static void readParams(Req r) throws IOException {
        decodeForm(r.exchange.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(r.exchange.getRequestBody());
        String contentType = r.exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find() || name.start() > split) {
                    continue;
                }
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, split).contains("filename=")) {
                    r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    r.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static void decodeForm(String form, Map<String, String> params) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    // ---- state helpers ----

    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        sessions.put(token, new Session(num(user, "uid"), now + TOKEN_LIFE));
        JsonObject view = view(user, true);
        view.addProperty("token", token);
        view.addProperty("token_status", 1);
        view.addProperty("token_mtime", now / 1000);
        view.addProperty("token_expire", (now + TOKEN_LIFE) / 1000);
        return view;
    }

    private void endSessions(int uid) {
        sessions.values().removeIf(s -> s.uid == uid);
    }

    private JsonObject optionalUser(Req r) {
        Session session = sessions.get(r.token());
        return session == null || session.expire < System.currentTimeMillis() ? null : first(arr("users"), u -> num(u, "uid") == session.uid);
    }

    private JsonObject user(Req r) throws Fail {
        Session session = sessions.get(r.token());
        if (session == null) {
            throw new Fail(401, "请先登录");
        }
        if (session.expire < System.currentTimeMillis()) {
            sessions.remove(r.token());
            throw new Fail(401, "登录已过期，请重新登录");
        }
        return first(arr("users"), u -> num(u, "uid") == session.uid);
    }

    /**
     * A user as the app sees it: never the password or pay-password signs; another user's view has
     * no phone or address either.
     */
    private static JsonObject view(JsonObject user, boolean self) {
        JsonObject view = user.deepCopy();
        view.remove("code");
        view.remove("safe_code");
        if (!self) {
            for (String key : new String[]{"mobile", "address", "post_name", "post_mobile", "post_address"}) {
                view.remove(key);
            }
        }
        return view;
    }

    private void checkSms(String mobile, String code) throws Fail {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            throw new Fail(1004, "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    private JsonObject player(int playerId) throws Fail {
        JsonObject player = first(arr("players"), p -> num(p, "player_id") == playerId);
        if (player == null) {
            throw new Fail(1017, "球员不存在");
        }
        return player;
    }

    private JsonObject goods(int goodsId) throws Fail {
        for (JsonObject player : where(arr("players"), p -> true)) {
            JsonObject goods = first(player.getAsJsonArray("course_list"), g -> num(g, "goods_id") == goodsId);
            if (goods == null) {
                goods = first(player.getAsJsonArray("clothes_list"), g -> num(g, "goods_id") == goodsId);
            }
            if (goods != null) {
                return goods;
            }
        }
        throw new Fail(1018, "商品不存在");
    }

    private JsonObject goodsView(JsonObject goods, JsonObject user) {
        int bought = 0;
        for (JsonObject order : where(arr("orders"), o -> user != null && num(o, "uid") == num(user, "uid")
                && num(o, "goods_id") == num(goods, "goods_id") && num(o, "status") == 1)) {
            bought += num(order, "quantity");
        }
        JsonObject view = goods.deepCopy();
        view.addProperty("user_have_buy", bought);
        view.addProperty("user_can_buy", num(goods, "user_can_buy") - bought);
        return view;
    }

    private JsonObject order(Req r, JsonObject user) throws Fail {
        JsonObject order = first(arr("orders"), o -> r.param("order_no").equals(str(o, "order_no")) && num(o, "uid") == num(user, "uid"));
        if (order == null) {
            throw new Fail(1024, "订单不存在");
        }
        return order;
    }

    private List<JsonObject> mine(String name, JsonObject user) {
        return sorted(where(arr(name), o -> num(o, "uid") == num(user, "uid")), "order_id");
    }

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private static List<JsonObject> where(Iterable<?> items, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (Object item : items) {
            JsonObject object = item instanceof JsonObject ? (JsonObject) item : ((JsonElement) item).getAsJsonObject();
            if (test.test(object)) {
                list.add(object);
            }
        }
        return list;
    }

    private static JsonObject first(Iterable<?> items, Predicate<JsonObject> test) {
        List<JsonObject> list = where(items, test);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Newest first: descending by the key.
     */
    private static List<JsonObject> sorted(List<JsonObject> list, String key) {
        list.sort((a, b) -> num(b, key) - num(a, key));
        return list;
    }

    /**
     * One page: the items after the one whose key equals endid (from the start when there is no endid).
     */
    private static JsonArray page(List<JsonObject> items, String key, String endId, int size) {
        int start = 0;
        if (!endId.isEmpty() && !"0".equals(endId)) {
            start = items.size();
            for (int i = 0; i < items.size(); i++) {
                if (endId.equals(str(items.get(i), key))) {
                    start = i + 1;
                    break;
                }
            }
        }
        return array(items.subList(start, Math.min(items.size(), start + size)));
    }

    /**
     * The next cursor: the last item's key, or the one asked with when the page is empty.
     */
    private static String last(JsonArray page, String key, Req r) {
        return page.size() > 0 ? str(page.get(page.size() - 1).getAsJsonObject(), key) : r.param("endid");
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static int nextId(JsonArray items, String key) {
        int max = 0;
        for (JsonObject item : where(items, o -> true)) {
            max = Math.max(max, num(item, key));
        }
        return max + 1;
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            object.add((String) pairs[i], value == null ? JsonNull.INSTANCE : value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(value.toString()));
        }
        return object;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int num(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? 0 : (int) value.getAsDouble();
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String time(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
