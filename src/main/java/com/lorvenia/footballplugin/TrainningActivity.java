/*
 * Runs one training task for a player. It fetches the player, then either shows an injury
 * countdown or fetches the task, fills in the screen and starts a countdown in seconds; when that
 * countdown ends it asks the server for fresh player data. The task's config idx picks the visual:
 * a still image, a looping asset video, or, for index 8, a match video whose score labels follow a
 * one-second Timer that compares playback position with a stack of timed events. Tapping one of
 * three item slots sends an item request, and its result updates gold, tiredness and remaining
 * time, restarts the countdown and flies the item icon to the screen centre with floating text.
 * Completed-task notices from the shared account object are shown as result dialogs one after
 * another until none remain, and then the activity finishes.
 */
package com.lorvenia.footballplugin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Size;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorvenia.footballplugin.net.ResponseCallback;
import com.lorvenia.footballplugin.image.ImageLoadTask;

import org.apache.commons.lang3.time.DurationFormatUtils;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class TrainningActivity extends Activity {
    private static final String MY_LOG_TAG = "TrainningActivity";

    private ImageView eventImage;
    private TextView titleText;
    private TextView countDownText;
    private TextView effectDescText;
    private View videoArea;
    private ProgressBar progressBar;
    private ViewGroup taskItemsView;
    private ViewGroup overlayLayer;
    private SurfaceView surfaceView;

    // 比赛:
    private TextView viewPoint1;
    private TextView viewPoint2;
    private TextView teamName1;
    private TextView teamName2;
    private ImageView teamLogo1;
    private ImageView teamLogo2;
    private Timer timer;


    /**
     * For a positive range the result runs from min up to but not including max, because the cast
     * truncates: with min -100 and max 100, 200 times a value in [0,1) becomes 0..199, giving
     * -100..99.
     */
    static int randomBetween(int min, int max) {
        double r = Math.random();
        return (int) ((max - min) * r) + min;
    }

    /**
     * Counts down the task or injury time; startCountdown replaces it, and cancelCountdown and
     * finishTraining clear it.
     */
    private CountDownTimer countDownTimer;
    private FbAccount account;
    private FbAccount.PlayerModel player;
    private FbAccount.PlayerTaskModel taskModel;
    private ArrayList<FbAccount.PlayerTaskItemCfgModel> taskItems;
    /**
     * Set once the fetched player has a positive hurt_time; while it is true, the end of the
     * countdown does not call finishTraining.
     */
    private boolean injured = false;
    /**
     * Injury length in seconds, copied from the player; stays -1 until an injured player is
     * loaded.
     */
    private int hurtTime = -1;
    /**
     * True when the activity was started with task id 8, the same index refreshTaskView treats as
     * a match; it selects the match layout and makes a finished video reload the score events.
     */
    private boolean isMatch = false;
    /**
     * Keeps showTaskResult from opening a second result dialog while one is on screen.
     */
    private boolean dialogShowing = false;
    /**
     * Set by the prepared listener; surface creation and video completion only call start once
     * this is true.
     */
    private boolean mediaPrepared = false;

    /**
     * Passes the player id and task id as the "pid" and "taskId" extras that onCreate reads;
     * onCreate loads nothing unless both are greater than zero.
     */
    public static void start(Context context, int pid, int taskId) {
        Intent starter = new Intent(context, TrainningActivity.class);
        starter.putExtra("pid", pid);
        starter.putExtra("taskId", taskId);
        context.startActivity(starter);
    }

    /**
     * One scoring moment in the match video: time is the playback second it applies at, and score
     * is the two-entry scoreline shown from then on; Gson fills both fields.
     */
    class MatchEvent {
        public MatchEvent() {

        }

        public int time;
        public int[] score;
    }

    /**
     * Events not yet shown, earliest on top; the timer thread reads and pops them, and
     * startEventTimer and onVideoCompleted replace the whole stack.
     */
    Stack<MatchEvent> pendingEvents = null;

    /**
     * Pushes the parsed array in reverse so the first entry ends on top and is popped first; with
     * the single entry, the score becomes 0:1 at second 45.
     */
    static Stack<MatchEvent> loadEvents() {
        final String evtsJson = "[{\"time\":45,\"score\":[0,1]}]";
        MatchEvent[] evts = new Gson().fromJson(evtsJson, MatchEvent[].class);
        Stack<MatchEvent> result = new Stack<>();
        for (int i = evts.length - 1; i > -1; i--) {
            result.add(evts[i]);
        }

        return result;
    }

    /**
     * Logs the completed task and leaves it to showTaskResult to poll the queued result from the
     * account.
     */
    FbAccount.TaskCompletedListener accountListener = new FbAccount.TaskCompletedListener() {
        @Override
        public void onTaskCompleted(FbAccount account, FbAccount.TaskCompletedModel taskResultModel) {
            Log.d(MY_LOG_TAG, "onMessage: " + taskResultModel.task_id + " " + taskResultModel.level);

            showTaskResult();
        }
    };

    /**
     * @param targetOffset [x,y]
     */
    AnimatorSet playTextAnimation(@Size(2) int[] targetOffset, String message) {
        // Builds a white 14sp label at the given translation inside the content root and returns
        // an unstarted two-second set that scales it from 1x to 5x while fading from 0.2 to 1 and
        // back; the caller starts it, possibly after a delay.
        Log.d(MY_LOG_TAG, "PlayTextAnimation: " + message + " " + targetOffset[0] + " " + targetOffset[1]);
        final TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setTranslationX(targetOffset[0]);
        textView.setTranslationY(targetOffset[1]);
        overlayLayer.addView(textView);
        textView.setAlpha(0.2f);
        // Hidden until the set actually starts, so a start delay does not leave a faint static
        // label showing; onAnimationStart makes it visible.
        textView.setVisibility(View.GONE);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(textView, "scaleX", 1f, 5f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(textView, "scaleY", 1f, 5f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(textView, "alpha", 0.2f, 1f, 1f, 0.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator1).with(animator2).with(animator3);
        animatorSet.setDuration(2000);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                textView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each label removes itself when its animation ends, so repeated taps do not pile
                // up views in the content root.
                overlayLayer.removeView(textView);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return animatorSet;
    }

    /**
     * Shows one completed-task dialog at a time: each dismissal clears the flag and calls back in
     * to poll the next result, and once the account returns no result the activity finishes. A
     * call with nothing queued therefore closes the screen.
     */
    void showTaskResult() {
        if (dialogShowing) {
            return;
        }
        final FbAccount.TaskCompletedModel result = account.pollCompletedTask();
        if (result == null) {
            finish();
            return;
        }
        dialogShowing = true;
        // The dialog is built on the main thread whichever thread called in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TrainResultDialog resultDialog = new TrainResultDialog(TrainningActivity.this, result);
                resultDialog.show();
                resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialogShowing = false;
                        showTaskResult();
                    }
                });
            }
        });
    }

    /**
     * Sends the item request for the tapped slot; TaskItemCallback applies the answer and animates
     * the same slot position. Slots whose config entry is null are skipped.
     */
    void trainItem(int index) {


        FbAccount.PlayerTaskItemCfgModel itemCfg = taskItems.get(index);
        if (itemCfg == null) {
            return;
        }

        ResponseCallback callback = new TaskItemCallback(index);
        // The server is given the item's config idx, not its position in the slot row.
        account.getTaskItem(player.pid, itemCfg.idx, callback);

    }

    void updateCountdown(final long millisUntilFinished) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCountdownText(millisUntilFinished);
            }
        });
    }

    /**
     * Created on first use by initMediaPlayer and set back to null in onDestroy, under the
     * activity lock that the event timer also takes.
     */
    MediaPlayer mediaPlayer = null;

    /**
     * Prepares an asset video asynchronously and starts it from the prepared listener; the display
     * is attached separately when the surface is created. An exception from opening the asset or
     * setting the source is printed, and the video area is still shown.
     */
    void playVideo(String assetKey, boolean looping) {
        if (mediaPlayer == null) {
            initMediaPlayer();
        }

        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetKey);
            FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
            mediaPlayer.setDataSource(fileDescriptor, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            // setDataSource has already taken the descriptor range, so closing the asset here does
            // not end playback.
            assetFileDescriptor.close();
            mediaPlayer.setLooping(looping);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPrepared = true;
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        eventImage.setVisibility(View.GONE);
        videoArea.setVisibility(View.VISIBLE);
    }

    /**
     * Writes a two-entry score, first rival first, into the score labels, which exist only in the
     * match layout.
     */
    void updateScoreText(@Size(2) int[] point) {
        viewPoint1.setText(Integer.toString(point[0]));
        viewPoint2.setText(Integer.toString(point[1]));
    }

    /**
     * Shifts the point in place by a random x in [params[0], params[1]) and a random y in
     * [params[2], params[3]) and returns the same array, so calls on one array accumulate: from
     * (540, 960), offsets (20, -30) and then (-10, 5) leave (550, 935).
     */
    @Size(2)
    int[] addRandomOffset(@Size(2) int[] point, @Size(4) int[] params) {
        point[0] += randomBetween(params[0], params[1]);
        point[1] += randomBetween(params[2], params[3]);
        return point;
    }

    /**
     * Shows a drawable in the event image and hides the video area; this and playVideo switch
     * between the still image and the video.
     */
    void showImage(int resId){
        Log.d(MY_LOG_TAG, "ShowImage: " + resId);
        eventImage.setImageResource(resId);
        eventImage.setVisibility(View.VISIBLE);
        videoArea.setVisibility(View.GONE);
    }

    /**
     * Clamps negative times to zero and shows minutes and seconds, adding hours only from one hour
     * up: 125000 ms shows 02:05 and 3725000 ms shows 01:02:05.
     */
    void showCountdownText(long ms) {
        long val = ms;
        if (val <= 0) {
            val = 0;
        }
        TextView textView = (TextView) TrainningActivity.this.findViewById(R.id.textTrainCountDownTime);
        if (textView != null) {
            textView.setText(DurationFormatUtils.formatDuration(val, val >= 1000 * 60 * 60 ? "HH:mm:ss" : "mm:ss"));
        }
    }

    /**
     * Polls once a second, after a first delay of one second, on the Timer's own thread. When
     * playback passes the top event's second (45 means a position of 45000 ms or more), it pops
     * that event and posts its score to the UI. Each tick consumes at most one event.
     */
    void startEventTimer() {
        pendingEvents = loadEvents();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pendingEvents != null) {
                    if (pendingEvents.size() > 0) {
                        MatchEvent top = pendingEvents.peek();
                        int pos;
                        // onDestroy releases the player under the same lock.
                        synchronized (TrainningActivity.this) {
                            if (mediaPlayer == null) {
                                // A released player means the activity is being destroyed, so the
                                // tick does nothing.
                                return;
                            }
                            pos = mediaPlayer.getCurrentPosition();
                        }

                        if (pos >= top.time * 1000) {
                            Log.d(MY_LOG_TAG, "run: " + pos);
                            final MatchEvent evt = pendingEvents.pop();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateScoreText(evt.score);
                                }
                            });
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * Copies the tapped slot's icon into a new view on the content root and moves it over 500 ms
     * from the slot's window position to the centre of the root. When it lands it is removed, and
     * the power gained and seconds spent float up near the centre.
     */
    void playItemAnimation(int itemIndex) {
        final int[] targetPosition = new int[]{overlayLayer.getWidth() / 2, overlayLayer.getHeight() / 2};
        Log.d(MY_LOG_TAG, "PlayItemAnimation: center" + targetPosition[0] + " " + targetPosition[1]);
        View v = taskItemsView.getChildAt(itemIndex);
        final FbAccount.PlayerTaskItemCfgModel itemCfg = taskItems.get(itemIndex);
        if (itemCfg == null) {
            return;
        }
        ImageView imageView = (ImageView) ((ViewGroup) v).getChildAt(0);

        int[] measure = new int[]{imageView.getWidth(), imageView.getHeight()};
        int[] initOffset = new int[2];
        v.getLocationInWindow(initOffset);
        final ImageView animationImageView = new ImageView(TrainningActivity.this);
        animationImageView.setLayoutParams(new ViewGroup.LayoutParams(measure[0], measure[1]));
        animationImageView.setImageResource(getItemImageRes(itemCfg.idx));
        overlayLayer.addView(animationImageView);
        // Half the icon size is subtracted so the icon ends centred: on a 1080x1920 root, a
        // 100x100 icon ends at translation (490, 910).
        ObjectAnimator objectX = ObjectAnimator.ofFloat(animationImageView, "translationX", initOffset[0], targetPosition[0] - measure[0] / 2);
        ObjectAnimator objectY = ObjectAnimator.ofFloat(animationImageView, "translationY", initOffset[1], targetPosition[1] - measure[1] / 2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectX).with(objectY);
        animatorSet.setDuration(500);
        animatorSet.start();
        // Random x and y offsets of -100 to 99 pixels for the floating labels.
        final int[] rangeParams = new int[]{-100, 100, -100, 100};
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                overlayLayer.removeView(animationImageView);
                if (itemCfg != null) {

                    int energy = itemCfg.power;
                    int time = itemCfg.time;
                    // 增加体力
                    if (energy != 0) {
                        // This call shifts targetPosition in place, so the time label below gets a
                        // second offset on top of this one.
                        playTextAnimation(addRandomOffset(targetPosition, rangeParams), "+" + energy).start();
                    }
                    // 消费时间
                    if (time != 0) {

                        AnimatorSet animatorSet1 = playTextAnimation(addRandomOffset(targetPosition, rangeParams), "-" + time + "s");
                        // Starts the time label 300 to 499 ms after landing so the two labels do
                        // not appear together.
                        animatorSet1.setStartDelay((int) (Math.random() * 200) + 300);
                        animatorSet1.start();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Maps an item config idx from 1 to 11 to its icon; any other value yields -1.
     */
    int getItemImageRes(int index) {
        int resId = -1;
        switch (index) {
            case 1:
                resId = R.drawable.trainning_item_1;
                break;
            case 2:
                resId = R.drawable.trainning_item_2;
                break;
            case 3:
                resId = R.drawable.trainning_item_3;
                break;
            case 4:
                resId = R.drawable.trainning_item_4;
                break;
            case 5:
                resId = R.drawable.trainning_item_5;
                break;
            case 6:
                resId = R.drawable.trainning_item_6;
                break;
            case 7:
                resId = R.drawable.trainning_item_7;
                break;
            case 8:
                resId = R.drawable.trainning_item_8;
                break;
            case 9:
                resId = R.drawable.trainning_item_9;
                break;
            case 10:
                resId = R.drawable.trainning_item_10;
                break;
            case 11:
                resId = R.drawable.trainning_item_11;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Fills both rival names and badges from the task config, which must hold at least two rivals,
     * and resets the score to 0:0.
     */
    void showMatchInfo() {
        FbAccount.MatchInfoModel[] infos = taskModel.cfg.rival;
        teamName1.setText(infos[0].name);
        teamName2.setText(infos[1].name);
        // The badge is converted to a string before it is handed to the image loader.
        new ImageLoadTask(teamLogo1).execute(infos[0].badge + "");
        new ImageLoadTask(teamLogo2).execute(infos[1].badge + "");
        updateScoreText(new int[]{0, 0});
    }

    /**
     * Runs when a video finishes playing. Calling start from the completed state plays again from
     * the beginning, so the non-looping match video repeats.
     */
    void onVideoCompleted() {
        Log.d(MY_LOG_TAG, "OnVideoCompleted: ");
        if (mediaPrepared) {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }
        }
        if (isMatch) {
            // The replay starts from 0:0, so its goals are scored again.
            pendingEvents = loadEvents();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateScoreText(new int[]{0, 0});
                }
            });
        }
    }

    /**
     * Replaces the task screen with the injury state: injury picture, a dialog with the player's
     * added score and the hurt time in whole minutes (150 s becomes "2"), the injury title and a
     * countdown of hurtTime seconds. Item slots and effect text are hidden, so no item request can
     * be made.
     */
    void showInjury() {
        showImage(R.drawable.train_event_injure);
        InjureResultDialog injureResultDialog = new InjureResultDialog(TrainningActivity.this, player.add_score, (player.hurt_time / 60) + "");
        injureResultDialog.show();
        titleText.setText(R.string.fb_injure_tip);
        startCountdown(hurtTime);
        effectDescText.setVisibility(View.GONE);
        taskItemsView.setVisibility(View.GONE);
    }

    /**
     * Attaches the player's output to the surface each time the surface is created and, if
     * preparation is done, resumes playback that stopped while the surface was gone, such as after
     * onPause.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            mediaPlayer.setDisplay(surfaceHolder);
            Log.d(MY_LOG_TAG, "surfaceCreated: ");
            if (mediaPrepared) {
                if(!mediaPlayer.isPlaying()){
                    try {
                        mediaPlayer.start();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

        }
    };

    /**
     * Registers the surface callback only after the player exists, so surfaceCreated finds it
     * already built.
     */
    void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        surfaceView.getHolder().addCallback(surfaceCallback);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onVideoCompleted();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                Log.d(MY_LOG_TAG, "onError: what: "+ i + " extra:" + i1);
                // Returning false leaves the error unhandled, which makes MediaPlayer call the
                // completion listener and so onVideoCompleted.
                return false;
            }
        });
    }

    /**
     * Builds the task screen once the task model is loaded: title and effect text, the visual
     * chosen by the config idx, and one slot per task item. Index 8 is the match, played once with
     * the score timer. Indexes 4, 5 and 6 show still images, and any other index loops the asset
     * task_<idx>.mp4, so idx 3 plays task_3.mp4.
     */
    void refreshTaskView() {
        if (taskModel != null) {
            TextView textView = (TextView) TrainningActivity.this.findViewById(R.id.textTrainTitle);
            if (textView != null) {
                textView.setText(String.format("距离%s结束还有", taskModel.getDetailName()));
            }
            TextView textEffect = (TextView) TrainningActivity.this.findViewById(R.id.textTrainEffectDesc);
            if (textEffect != null) {
                textEffect.setText(taskModel.getDetailDesc());
            }
            int taskIndex = taskModel.cfg.idx;
            switch (taskIndex) {
                case 8:
                    showMatchInfo();
                    playVideo("match.mp4", false);
                    startEventTimer();
                    break;
                case 5:
                    showImage(R.drawable.eat);
                    break;
                case 4:
                    showImage(R.drawable.rest);
                    break;
                case 6:
                    showImage(R.drawable.learnning);
                    break;
                default:
                    playVideo("task_" + taskIndex + ".mp4", true);
            }

            // Slot layouts are read by child position: 0 icon, 1 effect text, 2 name, 4 cost;
            // taskItemsView needs at least as many children as there are items.
            int index = 0;
            for (FbAccount.PlayerTaskItemCfgModel item : taskItems) {
                ViewGroup v = (ViewGroup) taskItemsView.getChildAt(index);
                TextView energyTextView = (TextView) v.getChildAt(1);
                energyTextView.setText("(" + item.getEffectDesc() + ")");

                TextView costTextView = (TextView) v.getChildAt(4);
                costTextView.setText(item.cost + "");

                TextView titleTextView = (TextView) v.getChildAt(2);
                titleTextView.setText(item.name);


                ImageView imageView = (ImageView) v.getChildAt(0);
                imageView.setImageResource(getItemImageRes(item.idx));

                index++;
            }

            // Starts the countdown from task_time, or finishes at once if none is left, and
            // updates gold and power.
            refreshUi();
            effectDescText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces any running countdown with one of the given seconds, ticking every 500 ms; zero or
     * negative seconds leaves no countdown running and does not call onCountdownFinished.
     */
    void startCountdown(int second) {
        cancelCountdown();
        if (second > 0) {
            countDownTimer = new CountDownTimer(1000 * second, 500) {
                @Override
                public void onFinish() {
                    onCountdownFinished();
                }

                @Override
                public void onTick(long l) {
                    updateCountdown(l);
                }
            };
            countDownTimer.start();
        }
    }

    void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    void cancelEventTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * When an injury countdown ends, it only stops; when a task countdown ends, the training
     * finishes.
     */
    void onCountdownFinished() {
        if (!injured) {
            finishTraining();
        }
    }

    /**
     * task_time is the task's remaining seconds; zero or less means it is already over, so the
     * result is requested at once.
     */
    void checkTaskTime() {
        if (taskModel != null) {
            if (taskModel.task_time > 0) {
                startCountdown(taskModel.task_time);
            } else {
                finishTraining();
            }
        }
    }

    /**
     * Stops the countdown, shows 00:00 and fetches the player again, passing the fresh model to
     * account.updatePlayer.
     */
    void finishTraining() {
        // no countdown may have been started when the task is already over
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showCountdownText(0);
            }
        });
        account.getPlayerInfo(player.pid, new ResponseCallback() {
            @Override
            protected void onSuccess(JsonElement jsonElement) {
                super.onSuccess(jsonElement);
                FbAccount.PlayerModel newModel = gson.fromJson(jsonElement, FbAccount.PlayerModel.class);
                account.updatePlayer(newModel);
            }
        });
    }

    /**
     * checkTaskTime runs first so the countdown reflects a task_time just set by an item result.
     */
    void refreshUi() {
        checkTaskTime();
        refreshPlayerInfo();
    }

    /**
     * Shows gold and power as numbers and uses power as the progress value; does nothing until a
     * player is loaded.
     */
    void refreshPlayerInfo() {
        if (player != null) {
            TextView goldTextView = (TextView) TrainningActivity.this.findViewById(R.id.textTrainPlayerGold);
            TextView powerTextView = (TextView) TrainningActivity.this.findViewById(R.id.textTrainPlayerPower);
            if (goldTextView != null) {
                goldTextView.setText(Integer.toString(player.gold));
            }

            if (powerTextView != null) {
                powerTextView.setText(Integer.toString(player.getPower()));
            }

            progressBar.setProgress(player.getPower());
        }
    }

    /**
     * Picks the match or normal layout from the task id, binds views, registers with the account
     * and starts loading: player info first, then the task only if the player is not hurt. Every
     * slot in the item row gets the same click listener, which works out the slot from the view
     * id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final int pid = intent.getIntExtra("pid", -1);
        final int taskIndex = intent.getIntExtra("taskId", -1);
        Log.d(MY_LOG_TAG, "[onCreate] pid:" + pid + " taskId:" + taskIndex);

        isMatch = taskIndex == 8;
        if (isMatch) {
            setContentView(R.layout.player_trainning_match);
            teamLogo1 = (ImageView) findViewById(R.id.teamLogo1);
            teamLogo2 = (ImageView) findViewById(R.id.teamLogo2);
            teamName1 = (TextView) findViewById(R.id.teamName1);
            teamName2 = (TextView) findViewById(R.id.teamName2);
            viewPoint1 = (TextView) findViewById(R.id.viewPoint1);
            viewPoint2 = (TextView) findViewById(R.id.viewPoint2);
        } else {
            setContentView(R.layout.player_trainning);
        }

        eventImage = (ImageView) findViewById(R.id.trainningEventPic);
        titleText = (TextView) findViewById(R.id.textTrainTitle);
        countDownText = (TextView) findViewById(R.id.textTrainCountDownTime);
        effectDescText = (TextView) findViewById(R.id.textTrainEffectDesc);
        videoArea = findViewById(R.id.videoAreaView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar3);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);


        View backButton = TrainningActivity.this.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        taskItemsView = (ViewGroup) TrainningActivity.this.findViewById(R.id.taskItems);
        // The content root is the overlay for animations, so flying icons and labels draw above
        // the whole layout.
        overlayLayer = (ViewGroup) TrainningActivity.this.findViewById(android.R.id.content);
        eventImage.setVisibility(View.GONE);
        videoArea.setVisibility(View.GONE);

        account = FbAccount.getInstance();
        account.setListener(accountListener);


        // Without a positive pid and task id nothing is loaded, so slot taps are ignored.
        if (pid > 0 && taskIndex > 0) {
            ResponseCallback taskModelCallback = new ResponseCallback() {
                @Override
                protected void onSuccess(JsonElement jsonElement) {
                    super.onSuccess(jsonElement);

                    FbAccount.PlayerModel player = gson.fromJson(jsonElement, FbAccount.PlayerModel.class);
                    handlePlayer(player);
                }

                void handleTaskModel(FbAccount.PlayerTaskModel model) {
                    taskModel = model;
                    taskItems = account.getTaskItemCfgs(taskModel);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshTaskView();
                        }
                    });
                }

                void handlePlayer(FbAccount.PlayerModel playerModel) {
                    player = playerModel;
                    if (player.hurt_time > 0) {
                        injured = true;
                        hurtTime = player.hurt_time;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showInjury();
                            }
                        });
                    } else {
                        // Task details are only fetched for a player who is not hurt; an injured
                        // player never gets taskModel or taskItems, so slot taps do nothing.
                        account.getTaskIndex(pid, taskIndex, new ResponseCallback() {
                            @Override
                            protected void onSuccess(JsonElement jsonElement) {
                                handleTaskModel(gson.fromJson(jsonElement, FbAccount.PlayerTaskModel.class));
                            }
                        });
                    }
                }
            };
            account.getPlayerInfo(pid, taskModelCallback);
        }


        int count = taskItemsView.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = taskItemsView.getChildAt(i);
            v.setOnClickListener(taskClickListener);
        }
    }

    /**
     * Unregisters from the shared account so later notices stop reaching this activity, cancels
     * both timers, then stops and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (account != null) {
            account.removeListener(accountListener);
        }
        cancelCountdown();
        cancelEventTimer();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.setDisplay(null);
            // The event timer's last run may still be reading the position on its own thread.
            synchronized (this) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    /**
     * Maps the three slot view ids to positions 0, 1 and 2; other ids give -1 and are ignored, as
     * are taps before the task items load.
     */
    View.OnClickListener taskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            int taskIndex = -1;

            if (id == R.id.task_item_1) {
                taskIndex = 0;
            } else if (id == R.id.task_item_2) {
                taskIndex = 1;
            } else if (id == R.id.task_item_3) {
                taskIndex = 2;
            }

            Log.d(MY_LOG_TAG, "onClick: " + taskIndex);

            if (taskIndex > -1) {
                if (taskItems != null) {
                    if (taskItems.get(taskIndex) != null) {
                        trainItem(taskIndex);
                    }
                }
            }
        }
    };

    /**
     * Pauses playback when the activity leaves the foreground; surfaceCreated resumes it when the
     * surface comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mediaPlayer != null){
            Log.d(MY_LOG_TAG, "onPause: ");
            mediaPlayer.pause();
        }
    }

    /**
     * Handles one item request for the slot position it was created with.
     */
    class TaskItemCallback extends ResponseCallback {
        int itemIndex;

        public TaskItemCallback(int idx) {
            itemIndex = idx;
        }

        /**
         * Shows the server's error message as a short toast on the main thread.
         */
        @Override
        protected void onError(final int state_code, final String message) {
            super.onError(state_code, message);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FootballUtil.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);
                }
            });
        }

        @Override
        protected void onSuccess(JsonElement rawData) {
            FbAccount.TaskItemResultModel task = gson.fromJson(rawData, FbAccount.TaskItemResultModel.class);
            handleResult(task);
        }

        /**
         * Copies the new gold, tiredness and remaining task time into the loaded models. Then, on
         * the UI thread, it restarts the countdown from that time, refreshes the figures and plays
         * the slot animation, and it passes the model to the account. Ignored when no player is
         * loaded.
         */
        void handleResult(final FbAccount.TaskItemResultModel model) {
            if (player != null) {
                player.gold = model.gold;
                player.tired = model.tired;
                taskModel.task_time = model.task_time;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUi();
                        playItemAnimation(itemIndex);
                    }
                });
                account.handleResponse(model);
            }
        }
    }
}
