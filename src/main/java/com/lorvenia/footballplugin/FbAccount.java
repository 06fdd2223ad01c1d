/*
 * Keeps one shared account for the app and makes its server calls. init or getInstance creates the
 * shared instance, and its constructor starts a login at once: a null or empty token uses the
 * guest login, and any other token is posted to /login. Until loginCallback reports success,
 * requests flagged needLogin and actions given to whenLoggedIn wait in pendingActions.
 * onLoginSuccess then stores the uid, gold, session token and config tables, and runs that queue.
 * handleResponse pushes the completed-task and level results of a response onto completedTasks and
 * reports each one to the single TaskCompletedListener.
 */
package com.lorvenia.footballplugin;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.lorvenia.footballplugin.net.HttpClient;
import com.lorvenia.footballplugin.net.HttpRequest;
import com.lorvenia.footballplugin.net.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

public class FbAccount {

    @Keep
    class LoginModel {
        public String token;
        public int uid;
        public int gold;
        public ArrayList<Integer> pids;
        /**
         * Keyed by id; onLoginSuccess copies the task configs into taskCfgs and the item entries
         * into itemCfgs.
         */
        public Map<Integer, PlayerTaskCfgModel> taskCfg;
        public Map<Integer, PlayerTaskItemCfgModel> itemCfg;

        public String tips;
        public PrizeModel rank_prize;
        public String gift;
        public int add;
    }

    /**
     * One row of the /player.rank reply as RankListActivity shows it; ranks 1 to 3 get an icon and
     * title there.
     */
    @Keep
    public class RankItemModel {


        public String achieve;
        public int atk;
        public int def;
        public int exp;
        public int level;
        public int pass;
        public int rank;
        public String uname;
        public String upic;
    }

    @Keep
    public class PrizeModel {
        public String name;
        public int num;
        public String pic;
        public int rank;
    }

    @Keep
    public class MatchInfoModel {
        public String badge;
        public String name;
    }

    /**
     * Configuration of one task type: idx is matched by findTaskCfg and sent as task_id by
     * addTask, and item lists the item ids that getItemCfgs resolves.
     */
    @Keep
    public class PlayerTaskCfgModel {

        public int addpower;
        public String desc;
        public int exp;
        public int idx;
        public ArrayList<Integer> item;

        public int num;
        public int jingong;
        public int jiqiao;
        public int naili;
        public String name;
        public MatchInfoModel[] rival;
        public int power;
        public int time;

    }

    @Keep
    public class PlayerSimple {
        public String logo;
        public String name;
        public int pid;
    }

    @Keep
    public class PlayerTaskModel {

        public PlayerTaskCfgModel cfg;
        public float hurt_rate;
        public int hurt_time;
        public int task;
        public int task_cnt;
        public int task_time;

        public String task_name;

        /**
         * 金币
         */

        public int gold;

        /**
         * Appends a suffix to task_name when the jiqiao, jingong and naili bonuses sum above zero;
         * cfg must be set.
         */
        public String getDetailName() {
            if (cfg.jiqiao + cfg.jingong + cfg.naili > 0) {

                return task_name + "训练";
            }

            return task_name;
        }



        /**
         * Adds a labelled entry for each of power, jingong, jiqiao, naili and exp that is above
         * zero, in that order, joined by single spaces; e.g. power 5 and exp 10 give "体力 +5 经验
         * +10", and no positive bonus gives an empty string.
         */
        public String getDetailDesc() {
            ArrayList<String> infos = new ArrayList<>();
            if (cfg.power > 0) {
                infos.add("体力 +" + cfg.power);
            }

            if (cfg.jingong > 0) {
                infos.add("进攻 +" + cfg.jingong);
            }

            if (cfg.jiqiao > 0) {
                infos.add("技巧 +" + cfg.jiqiao);
            }
            if (cfg.naili > 0) {
                infos.add("耐力 +" + cfg.naili);
            }

            if (cfg.exp > 0) {
                infos.add("经验 +" + cfg.exp);
            }

            return TextUtils.join(" ", infos.toArray());
        }
    }

    @Keep
    public class PlayerTaskItemCfgModel {
        public int cost;
        public int idx;
        public String name;
        public int power;
        public int time;

        /**
         * Formats power and time into one line, e.g. power 10 and time 30 give "体力+10 时间-30s".
         */
        public String getEffectDesc() {

            return String.format("体力+%s 时间-%ss", power, time);
        }

        public String getCostDetail() {
            return Integer.toString(cost) + "金币";
        }
    }

    /**
     * Level-progress logic shared by player and result models: each subclass supplies the current
     * experience through getExp, and level_exp and next_exp bound the current level.
     */
    @Keep
    abstract public class ExpModel extends BaseResponseModel {
        abstract public int getExp();

        public int level_exp;
        public int next_exp;

        /**
         * Fraction of the way from level_exp to next_exp, capped at 1 once exp reaches next_exp;
         * e.g. level_exp 100, next_exp 200 and exp 150 give 50 / 100 = 0.5.
         */
        public float getUpgradeProgress() {
            int exp = getExp();

            if (next_exp <= exp) {
                return 1.0f;
            }
            else {
                return (float) (exp - level_exp) / (float) (next_exp - level_exp);
            }
        }
    }

    @Keep
    public class PlayerModel extends ExpModel {

        public String achieve;
        public float add_score;

        public int add_time;
        public int atk;
        public int def;
        public int exp;
        public int gold;
        public float hurt_rate;
        public int hurt_time;
        public int id;


        public int level;
        public String name;
        public PlayerSimple[] other;
        public int pass;
        public String pic;

        public int pid;
        public String position;
        public int renew;
        public int task;
        public int task_end;
        public int task_time;

        public String team;

        public int tired;
        public int uid;




        @Override
        public int getExp() {
            return exp;
        }

        /**
         * Power counts down from 100 as tiredness rises; e.g. tired 30 gives 70.
         */
        public int getPower() {
            return 100 - tired;
        }

        /**
         * Returns 1 when atk is largest, 2 when pass is, otherwise 3 for def; ties go to atk, then
         * pass, so atk 5, pass 5, def 3 gives 1, and atk 2, pass 4, def 4 gives 2.
         */
        public int getMaxPropertyType() {
            return (atk >= pass && atk >= def) ? 1 : (pass >= atk && pass >= def) ? 2 : 3;
        }
    }

    /**
     * Any reply that may carry a finished task (task_add) or a level-up (level_add);
     * handleResponse queues whichever of the two is present.
     */
    @Keep
    public class BaseResponseModel {
        public TaskCompletedModel level_add;
        public TaskCompletedModel task_add;

    }

    @Keep
    public class TaskItemResultModel extends BaseResponseModel {
        public int gold;
        public int task;
        public String task_name;
        public int task_time;
        public int tired;
    }




    /**
     * Result of a finished task or level-up; getExp and getPower report the base value plus the
     * added one.
     */
    @Keep
    public class TaskCompletedModel extends ExpModel {
        public float add_rate;
        public float add_score;
        public int atk;
        public int base_atk;
        public int base_def;
        public int base_exp;
        public int base_pass;
        public int base_power;
        public int def;
        public int exp;
        public int level;
        public int pass;
        public int power;
        public int task_id;
        public String task_name;

        @Override
        public int getExp() {
            return this.getResultExp();
        }

        public int getPower() {
            return power + base_power;
        }

        public int getResultExp() {
            return base_exp + exp;
        }
    }

    public interface OnCreatedListener {
        public void onCreated(FbAccount data);
    }

    public interface OnLoggedInListener {
        public void onReady(FbAccount data);
    }

    public interface TaskCompletedListener {
        public void onTaskCompleted(FbAccount data, TaskCompletedModel model);
    }

    public interface OnLoginFailedListener {
        public void onLoginFailed(FbAccount data, int code, String info);
    }

    /**
     * Told when the login request fails.
     */
    public OnLoginFailedListener loginFailedListener;

    /**
     * The shared account; init replaces it when a different login token arrives.
     */
    private static FbAccount instance;

    private static OnCreatedListener createdListener;

    public static void setOnCreatedListener(OnCreatedListener listener) {
        createdListener = listener;
    }

    /**
     * Builds a new account, which starts its own login, when there is none or the token differs.
     * TextUtils.equals treats two nulls as equal, so calling init(null) twice keeps the first
     * guest account. Only a newly built instance is reported to createdListener.
     */
    public static void init(String loginToken) {
        if (instance == null || !TextUtils.equals(instance.loginToken, loginToken)) {
            instance = new FbAccount(loginToken);

            if (createdListener != null) {
                createdListener.onCreated(instance);
            }
        }
    }

    /**
     * With no account yet, this creates a guest one through init(null).
     */
    public static FbAccount getInstance() {
        if (instance == null) {
            init(null);
        }

        return instance;
    }

    /**
     * Clears the stored listener without comparing it to the argument.
     */
    public static void clearCreatedListener(OnCreatedListener listener) {
        createdListener = null;
    }

    /**
     * Token the account was built with; null or empty means guest login.
     */
    private String loginToken;

    private void runAction(OnLoggedInListener action) {
        action.onReady(this);
    }

    /**
     * Session token from the login reply, added to every request that waits for login.
     */
    public String token;
    public LoginModel loginModel;

    /**
     * push adds at the head and poll takes from the head, so the most recently pushed result comes
     * out first.
     */
    LinkedBlockingDeque<TaskCompletedModel> completedTasks = new LinkedBlockingDeque<>();

    /**
     * Removes and returns the newest queued result, or returns null when the queue is empty.
     */
    public TaskCompletedModel pollCompletedTask() {
        if (completedTasks.size() > 0) {
            return completedTasks.poll();
        }

        return null;
    }

    public enum LoginState {
        NOT_LOGIN,
        LOGINNING,
        LOGINNED
    }

    /**
     * The single task listener; setListener replaces any earlier one.
     */
    TaskCompletedListener listener;

    /**
     * login moves this from NOT_LOGIN to LOGINNING, onLoginSuccess sets LOGINNED, and a failure
     * sets NOT_LOGIN again.
     */
    public LoginState state = LoginState.NOT_LOGIN;
    public int uid;
    public int gold;

    HttpClient client = new HttpClient();

    public ArrayList<Integer> pids = new ArrayList<>();
    public ArrayList<PlayerTaskCfgModel> taskCfgs = new ArrayList<>();
    public HashMap<Integer, PlayerTaskItemCfgModel> itemCfgs = new HashMap<>();

    /**
     * Logs in as soon as it is built, so each new instance from init sends its own login request.
     */
    public FbAccount(String tToken) {
        this.loginToken = tToken;

        Log.d("FBAccount", "FbAccount: Init");

        startLogin();
    }

    // Requests that need a login wait until logged in and then carry the session token.
    private void sendRequest(HttpRequest request, ResponseCallback callback) {
        if (request.needLogin) {
            whenLoggedIn(new OnLoggedInListener() {
                @Override
                public void onReady(FbAccount data) {
                    // The token is read when the action runs, so it is the one onLoginSuccess
                    // stored just before running the queue.
                    request.params.put("token", token);
                    client.send(request, callback);
                }
            });
        }
        else {
            client.send(request, callback);
        }
    }

    /**
     * Linear scan that returns the first config whose idx matches, or null.
     */
    public PlayerTaskCfgModel findTaskCfg(int idx) {
        for (PlayerTaskCfgModel model : taskCfgs) {
            if (model.idx == idx) {
                return model;
            }
        }
        return null;
    }

    public ArrayList<PlayerTaskItemCfgModel> getTaskItemCfgs(PlayerTaskModel task) {
        return getItemCfgs(task.cfg.item);
    }

    /**
     * Looks up each id in itemCfgs in order; an id with no config adds a null, so the result has
     * exactly as many entries as ids.
     */
    public ArrayList<PlayerTaskItemCfgModel> getItemCfgs(ArrayList<Integer> ids) {
        ArrayList<PlayerTaskItemCfgModel> arr = new ArrayList<>();

        for (Integer id : ids) {
            arr.add(itemCfgs.get(id));
        }

        return arr;
    }

    /**
     * Receives the parsed reply from loginCallback.
     */
    void onLoginSuccess(LoginModel data) {

        uid = data.uid;
        gold = data.gold;
        token = data.token;
        this.loginModel = data;

        // pids is replaced, and a null list in the reply leaves it empty.
        pids.clear();
        if (data.pids != null) {
            pids.addAll(data.pids);
        }

        // Task configs are appended in the map's iteration order; item configs are put by id and
        // replace any earlier entry with the same id.
        if (data.taskCfg != null) {
            for (Integer i : data.taskCfg.keySet()) {
                taskCfgs.add(data.taskCfg.get(i));
            }
        }

        if (data.itemCfg != null) {
            for (Integer i : data.itemCfg.keySet()) {
                itemCfgs.put(i, data.itemCfg.get(i));
            }
        }

        // The state is set before the queue runs, so an action that calls whenLoggedIn again runs
        // at once instead of being added to the list being iterated.
        this.state = LoginState.LOGINNED;

        if (pendingActions.size() > 0) {
            for (OnLoggedInListener action : pendingActions) {
                runAction(action);
            }
            // The queue is emptied only after every action in it has run, so those actions do not
            // run again on a later success.
            pendingActions.clear();
        }

    }

    /**
     * Actions waiting for login, in the order they were added; they stay queued through a failed
     * login until a later login succeeds.
     */
    private ArrayList<OnLoggedInListener> pendingActions = new ArrayList<>();

    ResponseCallback loginCallback = new ResponseCallback() {

        @Override
        protected void onFailure(int code, String info) {
            super.onFailure(code, info);

            // Resetting the state lets a later call to login try again.
            state = LoginState.NOT_LOGIN;
            Log.d("FBAccount", "login failed:" + code + " " + info );
            if (loginFailedListener != null) {
                loginFailedListener.onLoginFailed(FbAccount.this, code, info);
            }
        }

        @Override
        protected void onSuccess(JsonElement data) {
            onLoginSuccess(JsonUtil.fromJson(data, LoginModel.class));
        }
    };

    void startLogin() {
        this.login();
    }

    public void addTask(PlayerModel player, PlayerTaskCfgModel task, ResponseCallback callback) {
        HttpRequest request = new HttpRequest("/task.add");

        request.params.put("pid", Integer.toString(player.pid));
        request.params.put("task_id", Integer.toString(task.idx));

        sendRequest(request, callback);
    }

    /**
     * The result is queued before the listener is told, so the listener can poll it from
     * onTaskCompleted.
     */
    public void pushCompletedTask(TaskCompletedModel model) {
        completedTasks.push(model);

        if (this.listener != null) {
            this.listener.onTaskCompleted(this, model);
        }
    }

    /**
     * Null replies are ignored. task_add is pushed before level_add, so when both are present
     * pollCompletedTask returns the level result first and the task result second.
     */
    public void handleResponse(BaseResponseModel data) {
        if (data == null) {
            return;
        }

        Log.d("FBAccount", "PickResponseMessage: " + data.level_add + " " + data.task_add);

        if (data.task_add != null) {
            this.pushCompletedTask(data.task_add);
        }

        if (data.level_add != null) {
            this.pushCompletedTask(data.level_add);
        }
    }

    /**
     * A fresh player answer may carry completed results too: they are queued like any response's.
     */
    public void updatePlayer(PlayerModel player) {
        handleResponse(player);
    }

    public void setListener(TaskCompletedListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the action now if logged in, otherwise queues it until onLoginSuccess runs.
     */
    public void whenLoggedIn(OnLoggedInListener action) {
        postWhenLoggedIn(action, false);
    }

    public void postWhenLoggedIn(OnLoggedInListener action, boolean repeatable) {

        if (this.state == LoginState.LOGINNED) {
            runAction(action);
        }
        else {
            pendingActions.add(action);
        }
    }

    /**
     * A GET with needLogin off, so it goes out at once without a token, even while the login is
     * still under way.
     */
    public void getTips(ResponseCallback callback) {
        HttpRequest request = new HttpRequest("/tips");
        request.method = HttpRequest.HttpMethod.GET;
        request.needLogin = false;

        sendRequest(request, callback);
    }



    public void getTaskIndex(int pid, int taskId, ResponseCallback callback) {
        HttpRequest request = new HttpRequest("/task.index");

        request.params.put("pid", Integer.toString(pid));
        request.params.put("task_id", Integer.toString(taskId));


        sendRequest(request, callback);
    }

    /**
     * A pid of -1 asks the guest player endpoint by GET; any other pid is sent as a param to
     * /player.index.
     */
    public void getPlayerInfo(int pid, ResponseCallback callback) {
        if (pid == -1) {
            HttpRequest request = new HttpRequest("/guest?type=player");
            request.method = HttpRequest.HttpMethod.GET;
            sendRequest(request, callback);
        }
        else {
            HttpRequest request = new HttpRequest("/player.index");

            request.params.put("pid", Integer.toString(pid));

            sendRequest(request, callback);
        }
    }

    public void getTaskItem(int pid, int itemId, ResponseCallback callback) {
        HttpRequest request = new HttpRequest("/task.item");

        request.params.put("pid", Integer.toString(pid));
        // The itemId argument is sent as item_id.
        request.params.put("item_id", Integer.toString(itemId));


        sendRequest(request, callback);
    }

    /**
     * needLogin is off, so the ranking is fetched at once without waiting for login and without
     * the session token.
     */
    public void getPlayerRank(int pid, ResponseCallback callback) {
        HttpRequest request = new HttpRequest("/player.rank");
        request.params.put("pid", Integer.toString(pid));
        request.needLogin = false;
        sendRequest(request, callback);
    }

    /**
     * Clears the listener only when the given one is current, so removing an old listener leaves a
     * newer one in place.
     */
    public void removeListener(TaskCompletedListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Returns at once unless the state is NOT_LOGIN, so a login already under way or finished is
     * not repeated.
     */
    public void login() {
        if (this.state != LoginState.NOT_LOGIN) {
            return;
        }
        this.state = LoginState.LOGINNING;

        // A null or empty token takes the guest login through sendRequest, with needLogin off.
        if (this.loginToken == null || this.loginToken.isEmpty()) {
            HttpRequest request = new HttpRequest("/guest?type=login");
            request.needLogin = false;
            sendRequest(request, loginCallback);
        }
        else {
            HttpRequest request = new HttpRequest("/login");

            request.params.put("tToken", this.loginToken);


            // Sent through client directly rather than sendRequest, so this request never waits on
            // the login it performs.
            client.send(request, loginCallback);
        }
    }


}
