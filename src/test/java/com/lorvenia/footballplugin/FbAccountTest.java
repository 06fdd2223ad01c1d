package com.lorvenia.footballplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FbAccountTest extends GameHost {

    @Test
    public void guestThenTokenLoginThenGuestFollowTheAppsLogin() throws Exception {
        openGameTab();
        waitForCard("体验球员");
        assertEquals(0, FbAccount.getInstance().uid);

        login("13800000002");
        waitForCard("老李的前锋");
        assertEquals(2, FbAccount.getInstance().uid);

        MCApplication.getInstance().logout(app);
        waitForCard("体验球员");
        assertEquals(0, FbAccount.getInstance().uid);
    }

    @Test
    public void theSameTokenInAnotherStringKeepsTheAccount() throws Exception {
        login("13800000002");
        openGameTab();
        waitForCard("老李的前锋");
        FbAccount account = FbAccount.getInstance();

        FbAccount.init(new String(MCApplication.getInstance().getLoginUser().getToken()));

        assertSame(account, FbAccount.getInstance());
    }

    @Test
    public void aFailedLoginShowsTheErrorViewAndIsRetriedFromIt() throws Exception {
        server.stop();
        openGameTab();
        StandIn.idleUntil(() -> view(R.id.viewError).getVisibility() == View.VISIBLE);

        server = StandIn.start();
        main.get().findViewById(com.alratra.mc.android.R.id.main_tab_square_textview).performClick();
        openGameTab();
        view(R.id.viewError).performClick();

        waitForCard("体验球员");
        assertEquals(View.GONE, view(R.id.viewError).getVisibility());
    }
}
