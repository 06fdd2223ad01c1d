/*
 * Tests RegisterActivity, opened with LoginActivity.FLAG_NONE, against a fresh StubServer. fill
 * writes the five form fields in one pass by pairing an id array with a value array, and submit
 * clicks confirm and returns the latest toast. The tests cover the SMS-code button's countdown, a
 * registration that logs the user in, each client-side input rule in turn, and the server refusing
 * a wrong code and an already registered phone.
 */
package com.alratra.mc.android.page.mine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private StubServer server;
    private RegisterActivity activity;

    @Before
    public void setUp() {
        server = StandIn.start();
        activity = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.newIntent(RuntimeEnvironment.getApplication(), LoginActivity.FLAG_NONE)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fill(String username, String phone, String code, String password, String password2) {
        // ids and values must keep the same order, since index i of values is written into the
        // field at index i of ids.
        int[] ids = {R.id.account_username_et, R.id.account_phone_et, R.id.account_captcha_et,
                R.id.account_password_et, R.id.account_password2_et};
        String[] values = {username, phone, code, password, password2};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
    }

    private String submit(String username, String phone, String code, String password, String password2) {
        fill(username, phone, code, password, password2);
        activity.findViewById(R.id.common_confirm_tv).performClick();
        // If the click shows no toast, this returns an earlier one; the rule test relies on each
        // case producing a different message.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsCodeCountdownAndRegistrationLogsIn() throws Exception {
        final TextView captcha = (TextView) activity.findViewById(R.id.account_captcha_tv);
        // Only the username and phone are filled, which is enough to ask for a code.
        fill("新球迷", "13900000009", "", "", "");
        captcha.performClick();
        // The button turns disabled once the code is sent, labelled with 60 seconds left.
        StandIn.idleUntil(() -> !captcha.isEnabled());
        assertEquals("请稍后(60)", captcha.getText().toString());
        // Advancing the main looper 61 seconds runs out the whole countdown, after which the
        // button is enabled again with its original label.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(captcha.isEnabled());
        assertEquals(activity.getString(R.string.send_captcha), captcha.getText().toString());

        // The code the server recorded for this phone passes the server check, and success logs
        // the new user in.
        submit("新球迷", "13900000009", server.smsCode("13900000009"), "abc12345", "abc12345");
        StandIn.idleUntil(activity::isFinishing);
        assertTrue(MCApplication.getInstance().isTokenValid());
        assertEquals("新球迷", MCApplication.getInstance().getLoginUser().getUsername());
    }

    @Test
    public void eachInputRuleRefusesBadInput() {
        // Each case keeps every earlier field valid and breaks one rule, so the order of the
        // messages is the order of the checks, from username length through password match.
        assertEquals("用户名长度不能小于2", submit("a", "13900000009", "123456", "abc12345", "abc12345"));
        assertEquals("用户名只能是数字、字母或汉字，且不含有空格", submit("a_b", "13900000009", "123456", "abc12345", "abc12345"));
        assertEquals("请输入正确的手机号", submit("新球迷", "23900000009", "123456", "abc12345", "abc12345"));
        assertEquals("验证码必须为6位数字", submit("新球迷", "13900000009", "12345", "abc12345", "abc12345"));
        assertEquals("验证码不能含有中文字符", submit("新球迷", "13900000009", "一23456", "abc12345", "abc12345"));
        assertEquals("密码不能少于8位", submit("新球迷", "13900000009", "123456", "abc1234", "abc1234"));
        assertEquals("密码不能含有空格", submit("新球迷", "13900000009", "123456", "abc 12345", "abc 12345"));
        assertEquals("密码不能含有中文字符", submit("新球迷", "13900000009", "123456", "abc12345球", "abc12345球"));
        assertEquals("密码必须是数字和字母的组合", submit("新球迷", "13900000009", "123456", "12345678", "12345678"));
        assertEquals("密码不一致", submit("新球迷", "13900000009", "123456", "abc12345", "abc12346"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theServerRefusesAWrongCodeAndATakenPhone() throws Exception {
        // No code was requested for this phone, so 000000 is refused; the next case uses a phone
        // the server already has an account for.
        submit("新球迷", "13900000009", "000000", "abc12345", "abc12345");
        StandIn.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit("新球迷", "13800000001", "000000", "abc12345", "abc12345");
        StandIn.idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Neither refusal logs anyone in or closes the screen.
        assertFalse(MCApplication.getInstance().isTokenValid());
    }
}
