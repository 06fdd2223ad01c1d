/*
 * Dialog that previews one training task and lets the user start it. onCreate shows a loading view
 * and asks FbAccount for the task by player pid and config idx. The reply is parsed into taskModel
 * and rendered on the UI thread as one row per positive reward plus the description. The start
 * button calls FbAccount.addTask: a failure is toasted, while a success closes the dialog,
 * notifies the listener unless the player got hurt, and opens TrainningActivity for the same
 * player and task.
 */
package com.lorvenia.footballplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.lorvenia.footballplugin.net.ResponseCallback;

public class TrainDialog extends Dialog{
    /**
     * One shared instance is given to every reward row of every dialog: width wraps content,
     * height fills the row, and weight 1 splits the row's spare width equally among the items.
     */
    static final LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

    private Context context;
    FbAccount account;

    /***********
     * Model
     ***********/
    private final FbAccount.PlayerModel player;
    /**
     * The config passed in is used only for its idx and for addTask; the rows shown come from
     * taskModel.cfg in the server reply.
     */
    private final FbAccount.PlayerTaskCfgModel taskCfg;
    FbAccount.PlayerTaskModel taskModel;

    /**********
     * View
     **********/
    private LayoutInflater inflater;

    View mainView;
    View loadingView;

    /**
     * Null by default, so onTaskDone is skipped unless a listener is assigned.
     */
    OnTaskDoneListener taskDoneListener = null;

    /**
     * Interfaces
     */
    public interface OnTaskDoneListener {
        void onTaskDone(FbAccount.PlayerModel player, FbAccount.PlayerTaskModel task);
    }

    public TrainDialog(Context context, FbAccount.PlayerModel player, FbAccount.PlayerTaskCfgModel trainItem) {
        super(context, R.style.TrainDialog);

        this.context = context;
        this.player = player;
        taskCfg = trainItem;

        inflater = getLayoutInflater();
    }

    View inflateItemView(ViewGroup viewGroup) {
        // attachToRoot is false, so the row is not added yet; renderTaskConfig adds it with
        // itemLayoutParams.
        return inflater.inflate(R.layout.trainning_item, viewGroup, false);
    }

    /**
     * account must already be set when this runs, which onCreate ensures by fetching the singleton
     * first.
     */
    void loadTask() {
        mainView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        account.getTaskIndex(player.pid, taskCfg.idx, new ResponseCallback() {
            @Override
            protected void onSuccess(JsonElement data)
            {
                super.onSuccess(data);

                setTaskModel(gson.fromJson(data, FbAccount.PlayerTaskModel.class));
            }

            void setTaskModel(FbAccount.PlayerTaskModel model) {
                taskModel = model;

                // Rendering touches views, so it is posted to the UI thread through the owner
                // activity, which must be set.
                getOwnerActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderTaskConfig();
                    }
                });
            }
        });
    }

    void showError(String error) {
        Log.d("TrainDialog", "ShowError:" + error);

        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs only after taskModel has been assigned. Each reward above zero adds a row, in the order
     * Exp, Atk, Pass, Def, Power. Zero or negative values add nothing, so a task with no rewards
     * shows just its description. Old rows are removed first so a repeated render does not
     * duplicate them.
     */
    void renderTaskConfig() {
        final FbAccount.PlayerTaskCfgModel cfg = taskModel.cfg;

        ViewGroup itemList = (ViewGroup) findViewById(R.id.itemList);
        itemList.removeAllViews();

        ViewGroup.LayoutParams layoutParams = itemLayoutParams;

        View view;

        if (cfg.exp > 0) {
            view = inflateItemView(itemList);
            FootballUtil.bindPropertyViewByType(view, FootballUtil.PropertyType.Exp, "", "经验值: +" + cfg.exp, null);

            itemList.addView(view, layoutParams);
        }

        if (cfg.jingong > 0) {
            view = inflateItemView(itemList);
            FootballUtil.bindPropertyViewByType(view, FootballUtil.PropertyType.Atk, "", "进攻: +" + cfg.jingong, null);

            itemList.addView(view, layoutParams);
        }

        if (cfg.jiqiao > 0) {
            view = inflateItemView(itemList);
            FootballUtil.bindPropertyViewByType(view, FootballUtil.PropertyType.Pass, "", "技巧: +" + cfg.jiqiao, null);

            itemList.addView(view, layoutParams);
        }

        if (cfg.naili > 0) {
            view = inflateItemView(itemList);
            FootballUtil.bindPropertyViewByType(view, FootballUtil.PropertyType.Def, "", "耐力: +" + cfg.naili, null);

            itemList.addView(view, layoutParams);
        }

        if (cfg.addpower > 0) {
            view = inflateItemView(itemList);
            FootballUtil.bindPropertyViewByType(view, FootballUtil.PropertyType.Power, "", "体力值: +" + cfg.addpower, null);

            itemList.addView(view, layoutParams);
        }

        TextView descView = (TextView) findViewById(R.id.taskDesc);
        descView.setText(cfg.desc);

        loadingView.setVisibility(View.GONE);
        mainView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.train_dialog);

        mainView = findViewById(R.id.trainningDialogMain);
        loadingView = findViewById(R.id.trainningDialogLoading);

        account = FbAccount.getInstance();

        loadTask();

        findViewById(R.id.buttonStart).setOnClickListener(startClickListener);
    }

    View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            account.addTask(player, taskCfg, new ResponseCallback(){
                @Override
                public void onFailure(int resultCode, String responseString) {
                    super.onFailure(resultCode, responseString);

                    showError(responseString);
                }

                @Override
                protected void onSuccess(JsonElement data)
                {
                    FbAccount.PlayerTaskModel result = gson.fromJson(data, FbAccount.PlayerTaskModel.class);
                    onTaskResult(result);
                }

                void onTaskResult(FbAccount.PlayerTaskModel result) {
                    TrainDialog.this.dismiss();

                    // When hurt_time is above zero the listener is not told, but TrainningActivity
                    // is started either way.
                    if (result.hurt_time <= 0 && taskDoneListener != null) {
                        taskDoneListener.onTaskDone(player, result);
                    }

                    TrainningActivity.start(context, player.pid, taskCfg.idx);
                }
            });
        }
    };

}
