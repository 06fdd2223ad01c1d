/*
 * Checks how the app answers push broadcasts without a running push service. push() sends a
 * broadcast carrying a fixed title, an alert text and an extra string, runs the main looper so a
 * receiver handles it, and returns the next activity the application started. A received
 * notification opens JPushDialogActivity showing the title and alert; its confirm button opens the
 * target named in the extra and finishes, while cancel only finishes. An opened notification goes
 * straight to a target chosen by ad_type, and falls back to the square tab when the extra is
 * missing or not JSON.
 */
package com.alratra.mc.android.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.page.JPushDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    /**
     * Broadcasts are sent through this same application, so shadowOf(app) sees the activities the
     * receiver starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The broadcast the push SDK sends the app, here the stand-in's. */
    private Intent push(String action, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "转会快讯");
        intent.putExtra(JPushInterface.EXTRA_ALERT, "欧冠八强出炉");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Robolectric delivers the broadcast only when the main looper runs; without this,
        // getNextStartedActivity would still return null.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aPushShowsTheDialogAndConfirmOpensItsTarget() {
        // ad_type 1 carries ad_target as a string, which confirm later turns into a post with id
        // 301.
        Intent dialog = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"ad_type\":1,\"ad_target\":\"301\"}");
        assertEquals(JPushDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog is built from the very intent the receiver started, so its extras reach the
        // activity.
        JPushDialogActivity activity = Robolectric.buildActivity(JPushDialogActivity.class, dialog).setup().get();
        assertEquals("转会快讯", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("欧冠八强出炉", ((TextView) activity.findViewById(R.id.content_tv)).getText().toString());

        activity.findViewById(R.id.confirm_tv).performClick();
        // This target arrives as a serialized post extra, not as an int id.
        assertEquals(301, ((Post) shadowOf(activity).getNextStartedActivity().getSerializableExtra("param_post")).getId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelOpensNothingAndAnOpenedPushGoesToItsTargetOrHome() {
        // A null extra must still produce the dialog; cancel then finishes it and starts nothing.
        Intent dialog = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        JPushDialogActivity activity = Robolectric.buildActivity(JPushDialogActivity.class, dialog).setup().get();
        activity.findViewById(R.id.cancel_tv).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        String opened = JPushInterface.ACTION_NOTIFICATION_OPENED;
        // ad_type 2 gives an int param_id, 3 gives param_url_path taken from ad_url, and 4 gives
        // the game tab; a body that is not JSON, or no extra at all, gives the square tab.
        assertEquals(101, push(opened, "{\"ad_type\":2,\"ad_target\":\"101\"}").getIntExtra("param_id", 0));
        assertEquals("http://www.forum.example/p",
                push(opened, "{\"ad_type\":3,\"ad_url\":\"http://www.forum.example/p\"}").getStringExtra("param_url_path"));
        assertEquals(R.id.main_tab_game_textview, push(opened, "{\"ad_type\":4}").getIntExtra("param_fragment_id", 0));
        assertEquals(R.id.main_tab_square_textview, push(opened, "不是JSON").getIntExtra("param_fragment_id", 0));
        assertEquals(R.id.main_tab_square_textview, push(opened, null).getIntExtra("param_fragment_id", 0));
    }
}
