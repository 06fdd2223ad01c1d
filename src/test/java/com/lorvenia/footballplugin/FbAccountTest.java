/*
 * Checks that FbAccount follows the host app's login. The card and uid go from the guest player
 * (uid 0) to the user's and back on logout. A repeated init with an equal token in a new String
 * object keeps the same instance.
 */
package com.lorvenia.footballplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alratra.mc.android.MCApplication;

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

        // new String makes a distinct object with the same characters, so the test covers equal
        // content, not the same reference.
        FbAccount.init(new String(MCApplication.getInstance().getLoginUser().getToken()));

        assertSame(account, FbAccount.getInstance());
    }
}
