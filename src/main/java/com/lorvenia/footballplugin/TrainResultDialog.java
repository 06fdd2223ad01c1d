/*
 * Dialog shown after a training result, with three panels, one of which onCreate makes visible:
 * task completed when task_id is above zero, otherwise profit up when add_rate is above zero,
 * otherwise level up. Each render method sets its panel's texts and then calls renderProperties
 * for the shared level, experience bar and stat rows. The render methods rely on the view fields
 * that onCreate looks up before any of them runs.
 */
package com.lorvenia.footballplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TrainResultDialog extends Dialog {

    private LayoutInflater inflater;

    private FbAccount.TaskCompletedModel result;

    /***********
     * View
     * **********/
    private TextView titleText;
    private TextView expAddText;
    private TextView levelText;
    private TextView expText;
    private ProgressBar progressBar;
    private ViewGroup propertyContainer;

    private TextView upgradeLevelText;

    public TrainResultDialog(Context context, FbAccount.TaskCompletedModel result) {
        super(context, R.style.TrainResultDialog);

        this.result = result;
    }

    /**
     * Chosen when add_rate is above zero; the figure shown is add_score with a plus sign, so 12
     * becomes "+12".
     */
    void renderProfitUp() {
        TextView textView = (TextView) findViewById(R.id.upgradeProfitUpRate);
        textView.setText("+"+result.add_score);

        titleText.setText(String.format("恭喜你!球员等级升级为LV%s", result.level));

        renderProperties();
    }

    void renderTaskComplete() {
        titleText.setText(String.format("《%s》训练完成!", result.task_name));

        expAddText.setText("+" + Integer.toString(result.exp));

        renderProperties();
    }

    void renderProperties() {
        levelText.setText("LV" + result.level);

        // Reads as current/next, so getResultExp() 120 and next_exp 200 give "120/200".
        expText.setText(String.format("%s/%s", result.getResultExp(), result.next_exp));

        // The fraction is scaled and floored before the cast, so 0.456 sets progress 45.
        progressBar.setProgress((int) Math.floor(result.getUpgradeProgress() * 100));

        Log.d("Test", "RenderComplete: " + result.getUpgradeProgress());

        View view;
        List<View> renderItems = new ArrayList<View>();

        // Rows are gathered first and attached only after the container is cleared, in the order
        // Power, Atk, Pass, Def; a field of zero or below adds no row.
        if (result.power > 0) {
            view = inflater.inflate(R.layout.trainning_item, null);
            FootballUtil.bindPropertyViewByType(view, FootballUtil.PropertyType.Power, "",
                    "体力值:" + result.getPower(), null);

            renderItems.add(view);
        }

        // The badge shows the gain and the description shows the new total, so base_atk 30 with
        // atk 5 gives "+5" and 35; pass and def below work the same way.
        if (result.atk > 0) {
            view = inflater.inflate(R.layout.trainning_item, null);
            FootballUtil.bindPropertyView(view, R.drawable.new_index_04, "+" + result.atk,
                    "进攻:" + Integer.toString(result.base_atk + result.atk), null);

            renderItems.add(view);
        }

        if (result.pass > 0) {
            view = inflater.inflate(R.layout.trainning_item, null);

            FootballUtil.bindPropertyView(view, R.drawable.new_index_05, "+" + result.pass,
                    "技巧:" + Integer.toString(result.base_pass + result.pass), null);

            renderItems.add(view);
        }

        if (result.def > 0) {
            view = inflater.inflate(R.layout.trainning_item, null);

            FootballUtil.bindPropertyView(view, R.drawable.new_index_06, "+" + result.def,
                    "耐力:" + Integer.toString(result.base_def + result.def), null);

            renderItems.add(view);
        }

        propertyContainer.removeAllViews();
        Log.d("TrainResultDialog", "RenderBase size:" + renderItems.size());

        if (renderItems.size() > 0) {
            for(View setView : renderItems) {
                // The rows were inflated with a null root, so their XML layout params are dropped.
                // Each row gets its own wrap-content params with weight 1, so the rows share the
                // container's spare width equally.
                setView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                propertyContainer.addView(setView);
            }
        }
    }

    void renderLevelUp() {
        titleText.setText(String.format("恭喜你!球员等级升级为LV%s", result.level));

        // Level 5 shows "V5" here and "LV5" in the title.
        upgradeLevelText.setText("V" + result.level);

        renderProperties();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_trainning_completed);

        Button backButton = (Button) findViewById(R.id.button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainResultDialog.this.dismiss();
            }
        });

        // inflater and the view fields must be assigned here, before the branch below, because
        // every render path reads them.
        inflater = getLayoutInflater();

        titleText = (TextView) findViewById(R.id.resultTitle);
        expAddText = (TextView) findViewById(R.id.resultExpAdd);
        levelText = (TextView) findViewById(R.id.resultLevel);
        expText = (TextView) findViewById(R.id.resultExp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        propertyContainer = (ViewGroup) findViewById(R.id.resultPropertys);

        upgradeLevelText = (TextView) findViewById(R.id.textUpgradeLevel);

        View trainTaskComplete = findViewById(R.id.viewTaskComplete);
        View trainLevelUp = findViewById(R.id.viewLevelUp);
        View trainProfitUp = findViewById(R.id.viewProfitUp);

        // Each branch shows its own panel and hides the other two, so exactly one panel is
        // visible.
        if (result.task_id > 0) {
            renderTaskComplete();

            trainTaskComplete.setVisibility(View.VISIBLE);
            trainLevelUp.setVisibility(View.GONE);
            trainProfitUp.setVisibility(View.GONE);
        }else {
            if (result.add_rate > 0) {
                renderProfitUp();
                trainTaskComplete.setVisibility(View.GONE);
                trainLevelUp.setVisibility(View.GONE);
                trainProfitUp.setVisibility(View.VISIBLE);
            } else {
                renderLevelUp();

                trainTaskComplete.setVisibility(View.GONE);
                trainProfitUp.setVisibility(View.GONE);
                trainLevelUp.setVisibility(View.VISIBLE);
            }
        }
    }
}
