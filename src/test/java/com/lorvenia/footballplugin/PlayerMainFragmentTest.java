/*
 * Exercises PlayerMainFragment, the game tab, with the server's data for different mobile numbers.
 * It covers the player card and daily-gift toast, switching to an injured player through the name
 * spinner, a rank prize dialog leading to a web page, and the rank, learn and gift buttons. It
 * also covers task taps refused for a guest or a player at full power, and a retry through the
 * error view after a failed first load. Tests log in, if at all, before openGameTab, so the tab
 * starts with that account.
 */
package com.lorvenia.footballplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

@RunWith(RobolectricTestRunner.class)
public class PlayerMainFragmentTest extends GameHost {

    /**
     * Task ids are 1-based and grid positions 0-based, so task 1 is position 0. The item id comes
     * from the grid's adapter, as a real tap's would.
     */
    private void tapTask(int id) {
        GridView grid = (GridView) view(R.id.gridView);
        grid.performItemClick(null, id - 1, grid.getAdapter().getItemId(id - 1));
    }

    @Test
    public void cardShowsThePlayerAndTheGiftAndSwitchesToAnInjuredPlayer() throws Exception {
        login("13800000002");
        openGameTab();
        waitForCard("老李的前锋");

        assertEquals("绿茵队 · 前锋", text(R.id.playerTeam));
        assertEquals("5级", text(R.id.levelView));
        assertEquals("430/500", text(R.id.resultExp));
        assertEquals("60", text(R.id.textAtkVal));
        assertEquals("120", text(R.id.textGoldView));
        assertEquals("100", text(R.id.textTiredView));
        assertEquals("每天登录赠送20金币", ShadowToast.getTextOfLatestToast());

        // The name opens the spinner, and its first entry is the other player, whose card shows an
        // injury.
        view(R.id.playerNameContainer).performClick();
        assertEquals(View.VISIBLE, view(R.id.playerSpinner).getVisibility());
        ((ListView) view(R.id.playerSpinnerListView)).performItemClick(null, 0, 0);

        waitForCard("老李的后卫");
        assertEquals(View.VISIBLE, view(R.id.playerInjureInfo).getVisibility());
        // Only the mm:ss form is checked, since the value depends on the clock.
        assertTrue(text(R.id.playerInjureCountDownTime).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void rankPrizeDialogOpensMyGifts() throws Exception {
        login("13800000003");
        openGameTab();
        // For this account the tab opens a PrizeDialog on its own, so the test waits for it
        // instead of tapping anything.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PrizeDialog);
        PrizeDialog dialog = (PrizeDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.textView50)).getText().toString().contains("排名第2"));

        dialog.findViewById(R.id.button).performClick();

        assertEquals("/mendez_home/gift", started(GeneralWebViewActivity.class).getStringExtra("param_url_path"));
        // The button both starts the gift page and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rankLearnAndGiftButtonsOpenTheirPages() throws Exception {
        openGameTab();
        waitForCard("体验球员");

        view(R.id.rankButtonView).performClick();
        assertTrue(started(RankListActivity.class).hasExtra("pid"));
        FbAccount.init("another-token"); // the host on a new login: the tab waits for that account's player
        view(R.id.rankButtonView).performClick();
        // getIntExtra's default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, started(RankListActivity.class).getIntExtra("pid", -1));
        view(R.id.learnBtnView).performClick();
        assertEquals("/mendez_home/about_train", started(GeneralWebViewActivity.class).getStringExtra("param_url_path"));
        view(R.id.viewGift).performClick();
        assertEquals("/mendez_home/rights_center", started(GeneralWebViewActivity.class).getStringExtra("param_url_path"));
    }

    @Test
    public void aGuestTappingATaskIsSentToLogin() throws Exception {
        openGameTab();
        waitForCard("体验球员");

        tapTask(1);

        // started waits for LoginActivity, and the dialog check shows no TrainDialog opened
        // alongside it.
        started(LoginActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() instanceof TrainDialog);
    }

    @Test
    public void aPlayerAtFullPowerMayNotRestOrEat() throws Exception {
        login("13800000002");
        openGameTab();
        waitForCard("老李的前锋");

        // Tasks 4 and 5 are both refused for this player: 4 with the plugin's toast, and 5 with no
        // dialog.
        tapTask(4);
        assertEquals("球员精力充沛,不能执行此任务", gameToast());
        tapTask(5);
        assertFalse(ShadowDialog.getLatestDialog() instanceof TrainDialog);
    }

    @Test
    public void aFailedLoginIsRetriedFromTheErrorView() throws Exception {
        // The port is kept so the server can restart at the address the app already uses. Stopping
        // it first makes the tab's first load fail and show the error view.
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        openGameTab();
        StandIn.idleUntil(() -> view(R.id.viewError).getVisibility() == View.VISIBLE);

        server = StubServer.start(port);
        // Clicking the error view retries the load, which now reaches the restarted server and
        // shows the guest card.
        view(R.id.viewError).performClick();

        waitForCard("体验球员");
    }
}
