/*
 * Tests the help screen and the private chat. The FAQ test checks that a row's expanded answer
 * follows its question rather than its recycled view holder, and that the chat entry needs a
 * login. The chat tests start from openChatWithItsOlderPage: the 20 newest messages plus an older
 * page of 2, loaded by scrolling to the top. From there they check blank input, a send that fails
 * and is resent, logout, and fetching newer messages at the bottom. writeFromAnotherPhone posts
 * through MendezApi directly, so the server holds a message the screen has not fetched. shows and
 * times count matches in the activity's messages list.
 */
package com.alratra.mc.android.page.mine.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.PrivateMessage;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.stubserver.StubServer;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QATest {
    /**
     * Each test starts its own server, with or without a login, and tearDown stops it.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static RecyclerView list(View root) {
        return ((PullToRefreshRecyclerView) root.findViewById(R.id.pulltorefresh_linear_recyclerview)).getRefreshableView();
    }

    /**
     * After layout a collapsed answer has height 0 and a shown one a positive height.
     */
    private static int answerHeight(RecyclerView.ViewHolder holder) {
        return holder.itemView.findViewById(R.id.qa_msg_answer_tv).getHeight();
    }

    /** The chat's newest 20 messages, then, seen from the top, its older page of 2. */
    private static PrivateMsgActivity openChatWithItsOlderPage() throws Exception {
        PrivateMsgActivity activity = Robolectric.buildActivity(PrivateMsgActivity.class).setup().get();
        RecyclerView list = list(activity.getWindow().getDecorView());
        // Scrolling to 19 first puts the newest message in view; scrolling to 1 near the top then
        // loads the older page, so the count goes from 20 to 22.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        Pull.settle();
        list.scrollToPosition(1);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 22);
        return activity;
    }

    /** The same user writes from another phone: the server files it under the next id. */
    private static void writeFromAnotherPhone(Context context, String text) throws Exception {
        final List<String> done = new ArrayList<>();
        // The callback adds the text on any response, so the wait below ends when the request
        // returns, whatever its outcome.
        new MendezApi(context).sendPrivateMessage(0, text, new SimpleCallback<String>() {
            @Override
            public void onResult(NetResponse<String> response) {
                done.add(text);
            }
        });
        StandIn.idleUntil(() -> !done.isEmpty());
    }

    private static boolean shows(PrivateMsgActivity activity, String text) {
        return times(activity, text) > 0;
    }

    /**
     * Counts exact content matches, so a message shown twice gives 2, which the last test relies
     * on.
     */
    private static int times(PrivateMsgActivity activity, String text) {
        int times = 0;
        for (PrivateMessage message : activity.messages) {
            if (text.equals(message.getContent())) {
                times++;
            }
        }
        return times;
    }

    @Test
    public void faqRowsExpandAndCollapseEvenWhenRecycledAndChatNeedsLogin() throws Exception {
        server = StandIn.start();
        QAActivity activity = Robolectric.buildActivity(QAActivity.class).setup().get();
        RecyclerView list = list(activity.getWindow().getDecorView());
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        Pull.settle();
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The first row starts expanded.
        assertTrue(answerHeight(first) > 0);

        // The expanded first row's holder is bound to another question, as scrolling does.
        list.getAdapter().onBindViewHolder(first, 1);
        first.itemView.requestLayout();
        Pull.settle();
        // Question 1 is collapsed, so the reused holder must not keep the first row's expanded
        // state.
        assertEquals(0, answerHeight(first));
        // Each click toggles the bound question: the first opens it, the second closes it.
        first.itemView.findViewById(R.id.qa_msg_question_layout).performClick();
        Pull.settle();
        assertTrue(answerHeight(first) > 0);
        first.itemView.findViewById(R.id.qa_msg_question_layout).performClick();
        Pull.settle();
        assertEquals(0, answerHeight(first));

        // No one is logged in here, so the chat entry opens LoginActivity.
        activity.findViewById(R.id.qa_private_msg_tv).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatPagesOlderMessagesSendsAndResendsAFailedOne() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
        PrivateMsgActivity activity = openChatWithItsOlderPage();
        RecyclerView list = list(activity.getWindow().getDecorView());

        EditText input = (EditText) activity.findViewById(R.id.private_msg_input_et);
        View send = activity.findViewById(R.id.private_msg_bottom_send_btn);
        // Whitespace-only input is not sent, so the count stays at 22.
        input.setText("   ");
        send.performClick();
        Pull.settle();
        assertEquals(22, list.getAdapter().getItemCount());

        // No server at the address: the message stays, marked, until it is resent.
        Context app = RuntimeEnvironment.getApplication();
        // Pointing the app's saved server address at a port with nothing listening makes the next
        // send fail; the message is still added as row 22 with its resend icon shown.
        app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit().putString("ServerAddress", "http://localhost:1").commit();
        input.setText("请问球衣什么时候发货？");
        send.performClick();
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 23);
        Pull.settle();
        View resend = list.findViewHolderForAdapterPosition(22).itemView.findViewById(R.id.item_message_resend_iv);
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Restoring the real address before resending lets the retry succeed, which hides the
        // icon.
        app.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit().putString("ServerAddress", server.baseUrl()).commit();
        resend.performClick();
        StandIn.idleUntil(() -> list.findViewHolderForAdapterPosition(22).itemView
                .findViewById(R.id.item_message_resend_iv).getVisibility() == View.GONE);

        // After logout, a send shows the login prompt and opens LoginActivity instead of sending.
        MCApplication.getInstance().logout(activity);
        input.setText("还在吗");
        send.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatFetchesNewerMessagesAtTheBottomAfterTheOldestPageAndAfterSending() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
        PrivateMsgActivity activity = openChatWithItsOlderPage();
        RecyclerView list = list(activity.getWindow().getDecorView());

        // The server now has a message the screen has not fetched; scrolling to the bottom makes
        // it fetch newer ones.
        writeFromAnotherPhone(activity, "换了手机再问一次");
        list.scrollBy(0, 5000);
        StandIn.idleUntil(() -> shows(activity, "换了手机再问一次"));

        writeFromAnotherPhone(activity, "还有一个问题");
        ((EditText) activity.findViewById(R.id.private_msg_input_et)).setText("本机发的问题");
        activity.findViewById(R.id.private_msg_bottom_send_btn).performClick();
        StandIn.idleUntil(() -> shows(activity, "本机发的问题"));
        // Scrolling up and then down again triggers the bottom fetch, which must bring in the
        // other phone's message.
        list.scrollBy(0, -200);
        list.scrollBy(0, 5000);
        StandIn.idleUntil(() -> shows(activity, "还有一个问题"));
        // The local message must appear once, so fetching newer messages must not add a second
        // copy of one this phone already shows.
        assertEquals(1, times(activity, "本机发的问题"));
    }
}
