/*
 * Follows a training task from the game tab into TrainningActivity. It covers the task dialog and
 * its items, the countdown, and speed-up items that cost gold and show a fly-in text. It also
 * covers the result dialog that finishes the screen, a match screen, an injured player's dialog,
 * and the server's refusals of a second task and of an item without gold. tapTask opens a
 * TrainDialog and waits for its content. training starts the activity directly by pid and task id.
 * useItem taps an item and waits for the gold shown to reach the expected value.
 */
package com.lorvenia.footballplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alratra.mc.android.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrainningActivityTest extends GameHost {

    /**
     * Casts the latest dialog to TrainDialog, so it only suits tasks that open one. It then waits
     * for the main panel to become visible.
     */
    private TrainDialog tapTask(int id) throws Exception {
        GridView grid = (GridView) view(R.id.gridView);
        grid.performItemClick(null, id - 1, grid.getAdapter().getItemId(id - 1));
        TrainDialog dialog = (TrainDialog) ShadowDialog.getLatestDialog();
        StandIn.idleUntil(() -> dialog.findViewById(R.id.trainningDialogMain).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private TrainningActivity training(int pid, int taskId) throws Exception {
        // start is called on MainActivity, so openGameTab must have run. The started intent then
        // builds the activity with the pid and task id.
        TrainningActivity.start(main.get(), pid, taskId);
        return Robolectric.buildActivity(TrainningActivity.class, started(TrainningActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Texts of the views the screen adds over its content (the fly-in texts come and go there). */
    private static List<String> flyInTexts(Activity activity) {
        // Records only views added after this call. The list fills later, while the looper runs.
        final List<String> texts = new ArrayList<>();
        ((ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Text is read at the moment the view is added, so text set on it afterwards is
                // not recorded.
                if (child instanceof TextView) {
                    texts.add(((TextView) child).getText().toString());
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return texts;
    }

    private void useItem(Activity activity, int itemId, String goldAfter) throws Exception {
        activity.findViewById(itemId).performClick();
        // Waiting for the gold text keeps the taps in order: the next tap comes only once the
        // previous use shows.
        StandIn.idleUntil(() -> goldAfter.equals(text(activity, R.id.textTrainPlayerGold)));
    }

    @Test
    public void aTaskIsStartedTrainedWithItemsAndItsResultShown() throws Exception {
        login("13800000002");
        openGameTab();
        waitForCard("老李的前锋");

        TrainDialog dialog = tapTask(1);
        // For this player task 1 lists two items.
        assertEquals(2, ((ViewGroup) dialog.findViewById(R.id.itemList)).getChildCount());
        assertEquals("射门任务：完成后获得经验和能力提升。", ((TextView) dialog.findViewById(R.id.taskDesc)).getText().toString());
        dialog.findViewById(R.id.buttonStart).performClick();

        TrainningActivity activity = Robolectric.buildActivity(TrainningActivity.class, started(TrainningActivity.class)).setup().get();
        // Waits for the title, then idles once more so the countdown text is filled in.
        StandIn.idleUntil(() -> "距离射门训练结束还有".equals(text(activity, R.id.textTrainTitle)));
        shadowOf(Looper.getMainLooper()).idle();
        // 04:ss or 05:ss, since time passes between the start and the check.
        assertTrue(text(activity, R.id.textTrainCountDownTime).matches("0[45]:\\d\\d"));
        assertEquals("加速卡", ((TextView) ((ViewGroup) activity.findViewById(R.id.task_item_2)).getChildAt(2)).getText().toString());

        List<String> flyIns = flyInTexts(activity);
        // Each use of this item costs 20 gold from 120. This first use gives 100, and the loop
        // below gives 80, 60, 40 and 20, five uses in all.
        useItem(activity, R.id.task_item_2, "100");
        // Advancing a second lets the fly-in appear and maybe disappear. flyIns records additions
        // only, so a removal does not empty it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("-60s"), flyIns);

        for (String gold : new String[]{"80", "60", "40", "20"}) {
            useItem(activity, R.id.task_item_2, gold);
        }
        // After the five speed-ups the task ends and the result dialog appears. Its button
        // finishes the activity.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TrainResultDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMatchShowsBothTeams() throws Exception {
        login("13800000002");
        openGameTab();
        TrainningActivity activity = training(9001, 8);

        // Started directly with pid 9001 and task 8. It waits for the second team's name, then
        // checks the first team and its score of 0.
        StandIn.idleUntil(() -> "对手联队".equals(text(activity, R.id.teamName2)));
        assertEquals("青训队", text(activity, R.id.teamName1));
        assertEquals("0", text(activity, R.id.viewPoint1));
    }

    @Test
    public void anInjuredPlayerGetsTheInjuryDialogAndCountdown() throws Exception {
        login("13800000002");
        openGameTab();
        // pid 9003 gets the injury dialog with the lost credit, the item bar hidden, and a
        // recovery countdown of 10:ss or 09:ss.
        TrainningActivity activity = training(9003, 1);

        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof InjureResultDialog);
        assertEquals("导致你的学分降低了2.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView45)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.taskItems).getVisibility());
        assertEquals("球员受伤了,伤病恢复还需", text(activity, R.id.textTrainTitle));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(activity, R.id.textTrainCountDownTime).matches("(10|09):\\d\\d"));
    }

    @Test
    public void theServersRefusalsAreShown() throws Exception {
        login("13800000002");
        openGameTab();
        waitForCard("老李的前锋");
        // Starts task 1 and opens its activity. Tapping task 2 while it runs is then refused with
        // a toast.
        tapTask(1).findViewById(R.id.buttonStart).performClick();
        TrainningActivity activity = Robolectric.buildActivity(TrainningActivity.class, started(TrainningActivity.class)).setup().get();

        tapTask(2).findViewById(R.id.buttonStart).performClick();
        StandIn.idleUntil(() -> "球员正在执行其他任务".equals(ShadowToast.getTextOfLatestToast()));

        // Item 3 costs 30 gold: 120 to 90, 60, 30 and 0. One more tap at 0 gold gets the plugin's
        // not-enough-gold toast.
        StandIn.idleUntil(() -> "120".equals(text(activity, R.id.textTrainPlayerGold)));
        for (String gold : new String[]{"90", "60", "30", "0"}) {
            useItem(activity, R.id.task_item_3, gold);
        }
        activity.findViewById(R.id.task_item_3).performClick();
        StandIn.idleUntil(() -> "金币不足".equals(gameToast()));
    }
}
