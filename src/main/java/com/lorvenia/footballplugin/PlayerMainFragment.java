/*
 * Shows one football player's profile screen and keeps it in step with the shared account.
 * `onViewCreated` finds the views, builds the nine-button task grid, registers for new accounts
 * and calls `bindAccount`. `bindAccount` logs in, and once login is ready it loads the first
 * player. `loadPlayer` fetches the player, then `renderPlayer` fills the views and starts an
 * injury or training countdown. The state shared across these steps is `playerId`, `playerModel`,
 * `account` and the training task id and cell. Because the callbacks touch views, the views must
 * be bound before `bindAccount` runs.
 */
package com.lorvenia.footballplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.lorvenia.footballplugin.net.ResponseCallback;
import com.lorvenia.footballplugin.image.ImageLoadTask;
import com.lorvenia.footballplugin.view.CustomTextView;
import com.lorvenia.footballplugin.view.TaskItem;

import org.apache.commons.lang3.time.DurationFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activities that contain this fragment must implement the
 * {@link PlayerMainFragment.FragmentInteractionListener} interface.
 */
public class PlayerMainFragment extends Fragment {
    /**
     * Keys under which `onCreate` reads two optional string arguments from the fragment's
     * arguments bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Activity captured in `onCreate`; the login callbacks and broadcasts use it instead of
     * calling `getActivity()` each time.
     */
    private Activity hostActivity;
    private String argParam1;
    private String argParam2;
    /**
     * Id of the current player, or -1 for none. `loadPlayer` sets it before its request starts, so
     * it can name a player whose data has not arrived yet.
     */
    private int playerId = -1;

    private FragmentInteractionListener listener;

    /**
     * At most one injury countdown runs: `startInjureCountdown` cancels the old timer before
     * creating a new one.
     */
    private CountDownTimer injureTimer;
    private TextView injureCountdownText;
    /**
     * Timer for the current training task. `trainingTaskId` and `trainingTaskItem` name the task
     * and the grid cell showing its countdown; they are -1 and null when nothing is training.
     */
    CountDownTimer trainingTimer;
    private int trainingTaskId = -1;
    private GridView taskGrid;
    /**
     * Account bound by `bindAccount`, which compares against it by identity to skip rebinding the
     * same instance.
     */
    FbAccount account;
    private TaskItem trainingTaskItem = null;

    private View errorView;
    private ListView playerSpinnerList;
    private TextView playerTitleText;
    private View playerNameContainer;
    private View spinnerDownIcon;
    private View playerSpinnerView;
    private View achieveView;
    private ImageView achieveBgImage;
    private TextView achieveTitleText;
    private View loadingView;
    private ImageView playerImage;

    /**
     * Last model that loaded successfully. It is null before the first load finishes and again
     * after a different account is bound.
     */
    private FbAccount.PlayerModel playerModel;
    /**
     * Registered in `onViewCreated` and cleared in `onDestroy`; whenever a new account is created,
     * it rebinds the screen to that account.
     */
    private FbAccount.OnCreatedListener accountListener = new FbAccount.OnCreatedListener() {
        @Override
        public void onCreated(FbAccount account) {
            bindAccount(account);
        }
    };

    /**
     * Lets content draw under the status bar, then enlarges the header views by the status bar
     * height so their content stays below it. It uses `getView()`, so it can only run once the
     * view exists, which is why `onViewCreated` calls it first.
     */
    private void adjustStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getView().setFitsSystemWindows(false);
// 获取状态栏高度
            int status_bar_height = 0;
            // Looks up the platform's status bar height dimension by name. If it is not found, the
            // height stays 0 and the views below keep their sizes.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
//根据资源ID获取响应的尺寸值
                status_bar_height = getResources().getDimensionPixelSize(resourceId);
            }
            View titleView = getView().findViewById(R.id.hearder_layout);
            // The layout params are changed in place and `requestLayout` applies them. For
            // example, a 48px header with a 24px status bar becomes 72px.
            titleView.getLayoutParams().height += status_bar_height;
            titleView.requestLayout();
            View titleView2 = getView().findViewById(R.id.title_layout);
            titleView2.getLayoutParams().height += status_bar_height;
            // The title grows by the status bar height and takes the same amount as top padding,
            // so its content sits just under the bar.
            titleView2.setPadding(0,status_bar_height,0,0);
            View portraitView = getView().findViewById(R.id.imageView);
            // Keeps the portrait's existing top padding and adds the status bar height to it.
            portraitView.setPadding(0,portraitView.getPaddingTop()+status_bar_height,0,0);
            View achieveView = getView().findViewById(R.id.viewAchieve);
            // The achievement banner is pushed down by adding the status bar height to its top
            // margin.
            ViewGroup.MarginLayoutParams layoutParams1= (ViewGroup.MarginLayoutParams) achieveView.getLayoutParams();
            layoutParams1.topMargin+= status_bar_height;
            achieveView.requestLayout();
        }
    }

    /**
     * Re-fetches the current player without reloading the portrait. It does nothing while the id
     * is 0 or below. `onResume`, the end of an injury, the end of training and the error-view
     * retry all call it.
     */
    void reloadPlayer() {
        if (playerId > 0) {
            loadPlayer(playerId, false);
        }
    }

    /**
     * Runs a countdown of `secondLeft` seconds that ticks every 500 ms, e.g. 90 gives 90000 ms. A
     * value of 0 or below only cancels the old timer and starts none.
     */
    void startInjureCountdown(int secondLeft) {
            if (injureTimer != null) {
                injureTimer.cancel();
                injureTimer = null;
            }
            if (secondLeft > 0) {
                injureTimer = new CountDownTimer(secondLeft * 1000, 500){
                    @Override
                    public void onTick(long i) {
                        // After the fragment detaches, `getActivity()` returns null and the tick
                        // is dropped, so no view is touched.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateInjureTime(i);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onInjureFinished();
                                }
                            });
                        }
                    }
                };
                injureTimer.start();
        }
    }

    /**
     * A task id or time of 0 or below just stops training. Otherwise the old timer is cancelled,
     * the earlier cell is reset, and the new task and its grid cell are recorded before a 500 ms
     * countdown starts.
     */
    void startTraining(int taskId, int secondLeft) {
            Log.d("PlayerMainFragment", "SetTrainTask: taskId: " + taskId + " taskTime:" +secondLeft);
            if (taskId <= 0 || secondLeft <= 0) {
                stopTraining();
            } else {
                int duration = secondLeft * 1000;
                if (trainingTimer != null) {
                    trainingTimer.cancel();
                    trainingTimer = null;
                }
                stopTraining(); // resets the item of an earlier task
                trainingTaskId = taskId;
                // Only visible grid cells are searched. If the task's cell is off screen this is
                // null: ticks then change nothing, and `onTrainingFinished` skips the reload.
                trainingTaskItem = findTaskItem(trainingTaskId);
                trainingTimer = new CountDownTimer(duration, 500) {
                    @Override
                    public void onTick(long i) {
                        // Called directly from the timer; `updateTrainingTime` posts its own view
                        // change to the UI thread.
                        updateTrainingTime(i);
                    }

                    @Override
                    public void onFinish() {
                        onTrainingFinished();
                    }
                }.start();
            }
    }

    /**
     * Sets the id, shows the loading view, and requests the player from the account. On success
     * the JSON is parsed into a model, stored in the account, and rendered on the UI thread; the
     * portrait is fetched only when `useImage` is true. Reloads pass false, so the portrait is not
     * fetched again.
     */
    void loadPlayer(final int id, final boolean useImage) {
        playerId = id;
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                // Goes through `runOnUiThreadSafely` because it may be called from a network
                // callback, and it is dropped if the fragment has left its activity.
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        account.getPlayerInfo(id, new ResponseCallback() {
            @Override
            protected void onError(int status, String msg) {
                // Any failure hides loading and shows the error view, whose click handler retries.
                super.onError(status, msg);
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onSuccess(JsonElement datas) {
                super.onSuccess(datas);
                // Parses on the callback's thread with the `gson` instance the callback supplies;
                // only the view work below is posted to the UI thread.
                final FbAccount.PlayerModel model = gson.fromJson(datas, FbAccount.PlayerModel.class);
                account.updatePlayer(model);
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        // The field must be set before `renderPlayer`. That method reads
                        // `this.playerModel` for power, property type, achievement and the timer
                        // values.
                        playerModel = model;
                        renderPlayer(model);
                        if (useImage) {
                            loadImage(model.pic);
                        }
                        loadingView.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Marks the training cell as busy and shows the time left. Hours appear only from one hour up:
     * 3725000 ms gives "01:02:05", while 125000 ms gives "02:05".
     */
    void updateTrainingTime(long left) {
        if (trainingTaskItem != null) {
            // Copied into a final local, so the posted update reaches this cell even if
            // `stopTraining` clears the field first.
            final TaskItem taskItem = trainingTaskItem;
            trainingTaskItem.setTrainning(true);
            Activity activity = getActivity();
            if (activity != null) {
                final String text = DurationFormatUtils.formatDuration(left, left >= 1000 * 60 * 60 ? "HH:mm:ss" : "mm:ss");
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            taskItem.setText(text);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the profile views from the model. It needs `rootView` and the spinner views bound.
     * Upgrade progress is scaled to percent and floored, e.g. 0.456 gives 45.
     */
    void renderPlayer(FbAccount.PlayerModel playerModel) {
        Log.d("PlayerMainFragment", "RenderPlayer:" + playerModel.pid);
        ((TextView)rootView.findViewById(R.id.playerName)).setText(playerModel.name);
        ((TextView)rootView.findViewById(R.id.playerTeam)).setText(String.format("%s · %s", playerModel.team, playerModel.position));
        ((TextView)rootView.findViewById(R.id.levelView)).setText(String.format("%d级", playerModel.level));
        ((TextView)rootView.findViewById(R.id.resultExp)).setText(String.format("%d/%d", playerModel.getExp(), playerModel.next_exp));
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setProgress((int) Math.floor(playerModel.getUpgradeProgress() * 100));
        ProgressBar powerProgress = (ProgressBar) rootView.findViewById(R.id.progressBar2);
        powerProgress.setProgress(this.playerModel.getPower());
        ((TextView)rootView.findViewById(R.id.textAtkVal)).setText(Integer.toString(playerModel.atk));
        ((TextView)rootView.findViewById(R.id.textPassVal)).setText(Integer.toString(playerModel.pass));
        ((TextView)rootView.findViewById(R.id.textDefVal)).setText(Integer.toString(playerModel.def));
        ((TextView)rootView.findViewById(R.id.textGoldView)).setText(Integer.toString(playerModel.gold));
        ((TextView)rootView.findViewById(R.id.textTiredView)).setText(Integer.toString(playerModel.getPower()));
        // Property types 1 to 3 pick an orange, blue or green background. Any other type leaves
        // -1, which is still passed to `showAchieve`.
        int achieveBgId = -1;
        switch (this.playerModel.getMaxPropertyType()) {
            case 1:
                achieveBgId = R.drawable.achieve_bg_orange;
                break;
            case 2:
                achieveBgId = R.drawable.achieve_bg_blue;
                break;
            case 3:
                achieveBgId = R.drawable.achieve_bg_green;
                break;
        }
        showAchieve(this.playerModel.achieve, achieveBgId);
        Log.d("PlayerMainFragment", "RenderPlayer: mPlayerModel.hurt_time" + this.playerModel.hurt_time);
        // Injury takes precedence over training. An injured player gets the injury panel, and
        // `startTraining(0, 0)` routes to `stopTraining` to clear any training cell.
        if (this.playerModel.hurt_time > 0) {
            startInjureCountdown(this.playerModel.hurt_time);
            setPlayerState(PlayerState.Injure);
            startTraining(0, 0);
        } else {
            // Training state needs both a task and a time above zero, the same guard
            // `startTraining` applies.
            if (this.playerModel.task > 0 && this.playerModel.task_time > 0) {
                setPlayerState(PlayerState.Trainning);
                startTraining(this.playerModel.task, this.playerModel.task_time);
            } else {
                setPlayerState(PlayerState.Normal);
                startTraining(0, 0);
            }
        }
        playerTitleText.setText(playerModel.name);
        // The player list and its down arrow appear only when the player has others to switch to.
        // A new adapter is set on every render, so its selection mark follows the current player.
        if (playerModel.other != null && playerModel.other.length > 0) {
            playerSpinnerList.setAdapter(new PlayerSpinnerAdapter(getContext(), playerModel.other));
            spinnerDownIcon.setVisibility(View.VISIBLE);
        } else {
            spinnerDownIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when the same account is passed again. A new account resets the player, gets a
     * failure handler, logs in, and queues two ready listeners: one shows the rank prize dialog
     * and the daily-gold toast, the other loads the first player.
     */
    void bindAccount(FbAccount account) {
        if (this.account != account) {
            this.account = account;
            this.playerId = -1;
            playerModel = null;
            account.loginFailedListener = new FbAccount.OnLoginFailedListener() {
                @Override
                public void onLoginFailed(FbAccount account, int code, String info) {
                    // A failed login shows the error view, so the user can tap it to retry.
                    loadingView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            };
            account.login(); // a login that failed before this tab was bound goes again, now reported to the tab
            account.whenLoggedIn(new FbAccount.OnLoggedInListener() {
                @Override
                public void onReady(FbAccount account) {
                    if (account != null && account.loginModel != null) {
                        final FbAccount.LoginModel data = account.loginModel;
                        final FbAccount.PrizeModel prizeModel = data.rank_prize;
                        if (prizeModel != null && prizeModel.num > 0) {
                            // Uses `hostActivity`, the activity captured in `onCreate`, for the
                            // dialog and the thread switch.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    PrizeDialog dialog = new PrizeDialog(hostActivity, prizeModel);
                                    dialog.setOwnerActivity(hostActivity);
                                    dialog.show();
                                }
                            });
                        }
                        final int add = data.add;
                        if (add > 0) {
                            // The bonus is zeroed before the toast is posted. A later ready
                            // callback on the same login model therefore sees 0 and shows nothing.
                            data.add = 0;
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(hostActivity, "每天登录赠送" + add + "金币", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        Log.d("PlayerMainFragment", "OnLogin: account logindata is null");
                    }
                }
            });
            account.whenLoggedIn(new FbAccount.OnLoggedInListener() {
                @Override
                public void onReady(FbAccount account) {
                    Log.d("PlayerMainFragment", "OnLogin: playerIds size " + account.pids.size());
                    if (account.pids.size() > 0) {
                        // The account's first player id is the one shown by default.
                        int playerId = account.pids.get(0);
                        loadPlayer(playerId, true);
                    } else {
                        // With no player ids, a request is still made with -1. This leaves
                        // `playerId` at -1, so grid clicks send the login broadcast.
                        loadPlayer(-1, true);
                    }
                }
            });
        }
    }

    /**
     * `Injure` shows only the injury panel. `Normal` and `Trainning` share the normal panel and
     * differ only in its tip text.
     */
    void setPlayerState(PlayerState state) {
        View normalInfo = rootView.findViewById(R.id.playerNormalInfo);
        View injureInfo = rootView.findViewById(R.id.playerInjureInfo);
        switch (state) {
            case Injure:
                normalInfo.setVisibility(View.GONE);
                injureInfo.setVisibility(View.VISIBLE);
                break;
            case Normal:
            case Trainning:
                injureInfo.setVisibility(View.GONE);
                normalInfo.setVisibility(View.VISIBLE);
                TextView tipView = (TextView) normalInfo.findViewById(R.id.textTrainTip);
                if (state == PlayerState.Trainning) {
                    tipView.setText("球员当前正在执行任务...");
                } else {
                    tipView.setText("参与射门、比赛、跑步训练任务球员等级会提升,能力也会变得更强大!");
                }
                break;
        }
    }

    /**
     * Once the fragment has left its activity, `getActivity()` is null. The resulting exception is
     * caught and printed, so the action is dropped.
     */
    void runOnUiThreadSafely(Runnable action) {
        try {
            getActivity().runOnUiThread(action);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts an `ImageLoadTask` that loads the URL into the portrait view.
     */
    void loadImage(String url) {
        new ImageLoadTask(playerImage).execute(url);
    }

    /**
     * A null or empty title hides the achievement banner. Otherwise the banner shows the given
     * background and title.
     */
    void showAchieve(String title, int imageId) {
        if (title == null || title.isEmpty()) {
            achieveView.setVisibility(View.GONE);
        } else {
            achieveBgImage.setImageResource(imageId);
            achieveTitleText.setText(title);
            achieveView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scans only visible grid positions, comparing the adapter's item id (the task number) with
     * `taskValue`. For example, if the first visible position is 0 and task 3 is at position 2,
     * child 2 is returned. Off-screen tasks return null.
     */
    TaskItem findTaskItem(int taskValue) {
        int start = taskGrid.getFirstVisiblePosition();
        int end =taskGrid.getLastVisiblePosition();
        for (int i = start; i <= end; i++) {
            long id = taskGrid.getItemIdAtPosition(i);
            if ((int)id == taskValue) {
                // child views are indexed from the first visible position
                return (TaskItem) taskGrid.getChildAt(i - start);
            }
        }
        return null;
    }

    /**
     * Acts only when the cell, account and activity all exist and the task has a config entry. It
     * then resets the cell and reloads the player on the UI thread, so the server's new state is
     * rendered.
     */
    void onTrainingFinished() {
        final TaskItem taskItem = trainingTaskItem;
        final Activity activity = getActivity();
        if (taskItem != null && account != null && activity != null) {
            FbAccount.PlayerTaskCfgModel cfgModel = account.findTaskCfg(trainingTaskId);
            if (cfgModel != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopTraining();
                        reloadPlayer();
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread through the timer's posted Runnable. For example, 59500 ms gives
     * "00:59".
     */
    void updateInjureTime(long left) {
        final String text = DurationFormatUtils.formatDuration(left, left >= 1000 * 60 * 60 ? "HH:mm:ss" : "mm:ss");
        injureCountdownText.setText(text);
    }

    /**
     * Always cancels the timer. The cell's label and busy flag, and the task id, are reset only
     * when the account finds the task's config; otherwise they stay as they were.
     */
    void stopTraining() {
        if (trainingTimer != null) {
            trainingTimer.cancel();
            trainingTimer = null;
        }
        TaskItem taskItem = trainingTaskItem;
        if (account != null && taskItem != null) {
            FbAccount.PlayerTaskCfgModel model = account.findTaskCfg(trainingTaskId);
            if (model != null) {
                taskItem.setText(model.name);
                taskItem.setTrainning(false);
                trainingTaskItem = null;
                trainingTaskId = -1;
            }
        }
    }

    /**
     * Shows zero, then reloads the player so the state after the injury is rendered.
     */
    void onInjureFinished() {
        injureCountdownText.setText("00:00");
        Log.d("PlayerMainFragment", "OnInjureCountDownFinish");
        reloadPlayer();
    }

    /**
     * Static data for the nine task buttons, shared by every instance. Each entry holds an icon, a
     * name and a task number. The numbers run 1 to 9, so position p holds task p+1, and
     * `getItemId` reads the number back.
     */
    static ArrayList<HashMap<String, Object>> buttonData = new ArrayList<HashMap<String, Object>>() {
        {
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_1);
                    put("name", "射门");
                    put("", 1);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_2);
                    put("name", "传球");
                    put("", 2);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_3);
                    put("name", "防守");
                    put("", 3);
                }
            });
            // Tasks 4 and 5 are the two the grid click handler refuses while the player's power is
            // full.
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_4);
                    put("name", "休息");
                    put("", 4);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_5);
                    put("name", "吃饭");
                    put("", 5);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_6);
                    put("name", "学习");
                    put("", 6);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_7);
                    put("name", "力量");
                    put("", 7);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_8);
                    put("name", "比赛");
                    put("", 8);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("icon", R.drawable.btn_9);
                    put("name", "跑步");
                    put("", 9);
                }
            });
        }
    };

    /**
     * Binds icon and name into each cell. `getItemId` returns the stored task number, falling back
     * to the position, so grid ids equal task ids; `findTaskItem` and the click handler rely on
     * this.
     */
    void setupTaskGrid() {
        String[] from ={"icon", "name"};
        int[] to ={R.id.taskButtonIcon, R.id.taskButtonItemName};
        SimpleAdapter adapter = new SimpleAdapter(getContext(), buttonData, R.layout.task_button_template, from, to) {
            @Override
            public long getItemId(int position) {
                HashMap<String, Object> data = buttonData.get(position);
                if (data != null) {
                    Object value = data.get("");
                    if (value != null) {
                        // The number is stored boxed as an `Integer`; the cast unboxes it.
                        return (int) value;
                    }
                }
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return super.getView(position, convertView, parent);
            }
        };
        taskGrid.setAdapter(adapter);
        taskGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Activity activity = getActivity();
                // With no player, the handler sends a broadcast whose action is the package name
                // plus ".login", instead of opening a task.
                if (playerId == -1) {
                    String ac = activity.getPackageName() + ".login";
                    activity.sendBroadcast(new Intent(ac));
                    Log.d("PlayerMainFragment", "onItemClick: Send Boradcast: " + ac);
                } else if (playerModel != null) { // the id is set when its load starts, the model when it ends
                    int value = (int) id;
                    // Tapping the player's current task opens `TrainningActivity` for that player
                    // and task instead of a dialog.
                    if (playerModel.task == value) {
                        TrainningActivity.start(activity, playerId, value);
                    } else if (value == 4 || value ==5) {
                        // Tasks 4 and 5 are refused only when power is exactly 100. Any other
                        // value opens the task dialog, just like the remaining tasks.
                        if (playerModel.getPower() == 100) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FootballUtil.showToast(activity, "球员精力充沛,不能执行此任务", Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            FbAccount.PlayerTaskCfgModel taskModel = null;
                            taskModel = account.findTaskCfg(value);
                            TrainDialog dialog = new TrainDialog(activity, playerModel, taskModel);
                            dialog.setOwnerActivity(activity);
                            dialog.show();
                        }
                    } else {
                        FbAccount.PlayerTaskCfgModel taskModel = null;
                        taskModel = account.findTaskCfg(value);
                        TrainDialog dialog = new TrainDialog(activity, playerModel, taskModel);
                        dialog.setOwnerActivity(activity);
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Throws if the host does not implement `FragmentInteractionListener`; the stored listener is
     * cleared again in `onDetach`.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentInteractionListener) {
            listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reads the optional arguments, captures the host activity, and initialises `CustomTextView`
     * with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argParam1 = getArguments().getString(ARG_PARAM1);
            argParam2 = getArguments().getString(ARG_PARAM2);
        }
        hostActivity = getActivity();

       CustomTextView.init(hostActivity);
    }

    /**
     * Root of the inflated layout. `renderPlayer` and `setPlayerState` look their views up from
     * it.
     */
    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_player_main, container, false);
        return rootView;
    }

    /**
     * Unregisters the account-created listener and cancels both timers; the fields keep their
     * references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("PlayerMainFragment", "onDestroy: ");
        FbAccount.clearCreatedListener(accountListener);
        if (injureTimer != null) {
            injureTimer.cancel();
        }
        if (trainingTimer != null) {
            trainingTimer.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Every resume re-fetches the current player without its image. Before any player id is set,
     * this does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadPlayer();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Order matters here. The status bar is adjusted, the views are bound and the grid is built
     * before the account listener is registered. `bindAccount` comes last, so every view its
     * callbacks touch already exists.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adjustStatusBarPadding();

        injureCountdownText = (TextView) view.findViewById(R.id.playerInjureCountDownTime);
        achieveView = view.findViewById(R.id.viewAchieve);
        achieveBgImage = (ImageView) view.findViewById(R.id.imageViewAchieveBg);
        achieveTitleText = (TextView) view.findViewById(R.id.textViewAchieveTitle);
        playerImage = (ImageView) view.findViewById(R.id.imageView);
        loadingView = view.findViewById(R.id.viewLoading);
        errorView = view.findViewById(R.id.viewError);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PlayerMainFragment", "onClick: mLoadingView");
                // Retry: a known id reloads that player (an id of 0 passes this check but
                // `reloadPlayer` ignores it). A logged-in account with no id loads -1. Otherwise
                // it logs in again and shows loading. The error view is hidden in every case.
                if (playerId > -1) {
                    reloadPlayer();
                } else if (account != null && account.state == FbAccount.LoginState.LOGINNED) {
                    loadPlayer(-1, true);
                } else if (account != null){
                    account.login();
                    loadingView.setVisibility(View.VISIBLE);
                }
                errorView.setVisibility(View.GONE);
            }
        });
        View rankView = view.findViewById(R.id.rankButtonView);
        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PlayerMainFragment", "onClick: " + v.getId());
                Intent rankIntent = new Intent(getContext(), RankListActivity.class);
                // Before a player has loaded, the list opens with pid 0, as for a missing extra.
                rankIntent.putExtra("pid", playerModel == null ? 0 : playerModel.pid);
                startActivity(rankIntent);
            }
        });
        View learnView = view.findViewById(R.id.learnBtnView);
        learnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PlayerMainFragment", "onClick: " + v.getId());
                // Sends event broadcasts through `FootballUtil`; the learn and gift buttons differ
                // only in their second argument.
                FootballUtil.sendEventBroadcast(hostActivity, "webpage", "strategy");
            }
        });
        View giftView = view.findViewById(R.id.viewGift);
        giftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FootballUtil.sendEventBroadcast(hostActivity, "webpage", "gift");
            }
        });
        taskGrid = (GridView) view.findViewById(R.id.gridView);
        setupTaskGrid();
        // Registered only after the grid exists, because a new account's callbacks lead to
        // `renderPlayer` and training updates that need it.
        FbAccount.setOnCreatedListener(accountListener);
        playerSpinnerList = (ListView) view.findViewById(R.id.playerSpinnerListView);
        playerSpinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlayerSpinnerAdapter adapter = (PlayerSpinnerAdapter) parent.getAdapter();
                if (adapter != null) {
                    FbAccount.PlayerSimple p = adapter.getItem(position);
                    playerSpinnerView.setVisibility(View.GONE);
                    // Choosing the player already shown only closes the list; any other player is
                    // loaded with its portrait.
                    if (p != null && p.pid != playerId) {
                        loadPlayer(p.pid, true);
                        Log.d("PlayerMainFragment", "onItemClick: " + position + " " + adapter.getItem(position).name);
                    }
                }
            }
        });

        playerTitleText = (TextView) view.findViewById(R.id.textPlayerTitle);
        playerNameContainer = view.findViewById(R.id.playerNameContainer);
        spinnerDownIcon = view.findViewById(R.id.playerSpinnerDownIcon);
        playerSpinnerView = view.findViewById(R.id.playerSpinner);
        playerSpinnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("PlayerMainFragment", "onClick: ...");
                // Tapping the list overlay closes it without changing the player.
                playerSpinnerView.setVisibility(View.GONE);
            }
        });
        playerNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the player list only when the loaded player has others to switch to.
                if (playerModel != null && playerModel.other != null && playerModel.other.length > 0) {
                    playerSpinnerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Binds the account instance returned by `FbAccount.getInstance()`.
        bindAccount(FbAccount.getInstance());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface FragmentInteractionListener {
    }

    /**
     * Which panel `setPlayerState` shows: injury, or the normal panel with or without the training
     * tip.
     */
    enum PlayerState {
        Normal,
        Trainning,
        Injure,
    }

    /**
     * Lists the account's other players. Each `getView` call inflates a fresh row, ignoring
     * `convertView`, marks the row matching `playerId` as selected, and starts a logo load for it.
     */
    class PlayerSpinnerAdapter extends ArrayAdapter<FbAccount.PlayerSimple> {
        public PlayerSpinnerAdapter(Context context, FbAccount.PlayerSimple[] datas) {
            super(context, R.layout.player_spinner_item, datas);
        }

        @NonNull
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.player_spinner_item, null);
            if (view != null) {
                FbAccount.PlayerSimple p = getItem(position);

                TextView nameView = (TextView) view.findViewById(R.id.textView29);
                nameView.setText(p.name);
                ImageView logoView = (ImageView) view.findViewById(R.id.imageView13);
                View selectIconView = view.findViewById(R.id.imageView14);
                Log.d("PlayerMainFragment", "getView: p.pid:" + p.pid + " mPid:" + playerId);
                // Compares against the fragment's `playerId` when the row is built; `renderPlayer`
                // sets a new adapter after each load, so the mark follows the shown player.
                if (p.pid == playerId) {
                    selectIconView.setVisibility(View.VISIBLE);
                } else {
                    selectIconView.setVisibility(View.INVISIBLE);
                }
                new ImageLoadTask(logoView).execute(p.logo);
            }
            return view;
        }
    }
}
