/*
 * Exercises PasswordActivity in both of its modes: reset by SMS code, and modify from a logged-in
 * session. Each test starts its own StubServer because the two modes need different login states.
 * The helpers open the screen with a mode, type into fields by id, and submit, returning any toast
 * the click shows at once. That lets each client-side refusal be checked in one line. The reset
 * tests check the order of the field rules and the server's code check, and the modify test checks
 * that the old password is verified before the new-password fields appear.
 */
package com.alratra.mc.android.page.mine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    private StubServer server;
    private PasswordActivity activity;

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(PasswordActivity.PasswordMode mode) {
        activity = Robolectric.buildActivity(PasswordActivity.class,
                PasswordActivity.newIntent(RuntimeEnvironment.getApplication(), mode)).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * ShadowToast.reset clears earlier toasts, so a null return means the click showed no toast:
     * the input passed the client checks and a request went out.
     */
    private String submit() {
        ShadowToast.reset();
        activity.findViewById(R.id.common_confirm_tv).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * All four reset fields are written each time, so each case fully replaces the previous one's
     * values.
     */
    private void fillReset(String phone, String code, String password, String confirm) {
        type(R.id.account_phone_et, phone);
        type(R.id.account_captcha_et, code);
        type(R.id.account_password_et, password);
        type(R.id.account_password2_et, confirm);
    }

    @Test
    public void resetWithTheSmsCodeSetsANewPassword() throws Exception {
        server = StandIn.start();
        open(PasswordActivity.PasswordMode.TYPE_RESET);
        type(R.id.account_phone_et, "13800000002");
        // Asks for an SMS code; the server records it, and smsCode returns it once it exists.
        activity.findViewById(R.id.account_captcha_tv).performClick();
        StandIn.idleUntil(() -> server.smsCode("13800000002") != null);
        fillReset("13800000002", server.smsCode("13800000002"), "newpass123", "newpass123");
        submit();
        StandIn.idleUntil(() -> activity.isFinishing());
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password proves the reset took effect on the server.
        MineTests.logIn("13800000002", "newpass123");
    }

    @Test
    public void resetRefusesBadInputInFormOrder() throws Exception {
        server = StandIn.start();
        open(PasswordActivity.PasswordMode.TYPE_RESET);
        // Each case fixes the field that failed before it and breaks the next one, so the messages
        // prove the check order: phone, code length, digits-and-letters mix, 8-character minimum,
        // then the two passwords matching.
        fillReset("1380000", "123456", "abc12345", "abc12345");
        assertEquals("请输入正确的手机号", submit());
        fillReset("13800000002", "12345", "abc12345", "abc12345");
        assertEquals("验证码必须为6位数字", submit());
        fillReset("13800000002", "123456", "abcdefgh", "abcdefgh");
        assertEquals("密码必须是数字和字母的组合", submit());
        fillReset("13800000002", "123456", "abc1234", "abc1234");
        assertEquals("密码不能少于8位", submit());
        fillReset("13800000002", "123456", "abc12345", "abc12346");
        assertEquals("密码不一致", submit());
        fillReset("13800000002", "123456", "abc12345", "abc12345");
        // With every field valid the click shows no toast; the server then refuses 123456, since
        // no code was requested for this phone in this test.
        assertNull(submit());
        StandIn.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void changeChecksTheOldPasswordThenSetsTheNewOneAndAsksToLogIn() throws Exception {
        server = MineTests.startLoggedIn("13800000003");
        open(PasswordActivity.PasswordMode.TYPE_MODIFY);
        type(R.id.account_password_et, "wrong1234");
        submit();
        StandIn.idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong old password the confirm field still does not exist, so the screen is
        // still on its first step.
        assertNull(activity.findViewById(R.id.account_password2_et));

        type(R.id.account_password_et, "abc12345");
        submit();
        // A correct old password moves the screen to its new-password step, seen when the confirm
        // field appears.
        StandIn.idleUntil(() -> activity.findViewById(R.id.account_password2_et) != null);
        type(R.id.account_password_et, "newpass123");
        type(R.id.account_password2_et, "newpass124");
        assertEquals("密码不一致", submit());
        type(R.id.account_password2_et, "newpass123");
        submit();
        StandIn.idleUntil(() -> activity.isFinishing());
        assertEquals("密码修改成功，请重新登录!", ShadowToast.getTextOfLatestToast());
        // A completed change clears the session and starts LoginActivity.
        assertFalse(MCApplication.getInstance().isTokenValid());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
