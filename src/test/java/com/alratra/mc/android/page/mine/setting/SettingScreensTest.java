/*
 * Checks the settings screens for a logged-in seed user. It covers SettingActivity's version,
 * cache, about and feedback rows, AboutActivity's service and rating rows, and FeedbackActivity's
 * send action. It also walks the PwdManagerActivity to PayPwdActivity flow, which sets a pay
 * password with an SMS code read back from the StubServer. setUp logs in through
 * MineTests.startLoggedIn before each test, and tearDown stops that server. next returns the class
 * name of the latest started activity, so a test can see which screen a click opens without
 * launching it.
 */
package com.alratra.mc.android.page.mine.setting;

import static com.alratra.mc.android.page.mine.MineTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.android.page.mine.account.PasswordActivity;
import com.alratra.mc.android.widget.gridpasswordview.GridPasswordView;
import com.alratra.mc.stubserver.StubServer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the next intent off the shadow's started-activity queue, so two calls return two
     * successive starts. If the click started nothing, getComponent is called on null and the test
     * fails with a NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsShowVersionAndClearTheImageCacheTheyMeasure() throws Exception {
        // Writes a 200 KiB file (200 × 1024 bytes) into the image loader's disk cache directory.
        // This gives the cache row something to clear, and the test later expects the file to be
        // gone.
        File cached = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "avatar");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[200 * 1024]);
        }
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The version row answers with an up-to-date toast; no update download is exercised here.
        activity.findViewById(R.id.setting_version_layout).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        // The cache row shows the success toast, and the file is checked right after the click
        // with no idling, so the deletion has to finish within the click.
        activity.findViewById(R.id.setting_cache_layout).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        activity.findViewById(R.id.setting_about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), next(activity));
        activity.findViewById(R.id.setting_feedback_layout).performClick();
        assertEquals(FeedbackActivity.class.getName(), next(activity));
    }

    @Test
    public void aboutOpensTheServicePageAndRatingSaysWhenNoMarketIsThere() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        activity.findViewById(R.id.setting_about_service_layout).performClick();
        assertEquals(GeneralWebViewActivity.class.getName(), next(activity));
        // Robolectric has no app market to handle the rating intent, so the row shows the
        // no-market toast instead of starting an activity.
        activity.findViewById(R.id.setting_about_mark_layout).performClick();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackRefusesEmptyTextAndClearsTheBoxOnceSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.common_toolbar);
        // The send action is the first toolbar menu item, invoked directly. With an empty box it
        // is refused with the content-empty toast.
        activity.onMenuItemClick(toolbar.getMenu().getItem(0));
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText content = (EditText) activity.findViewById(R.id.feedback_content_et);
        content.setText("球衣尺码能再多一些吗");
        activity.onMenuItemClick(toolbar.getMenu().getItem(0));
        // With text entered, the send goes through the server, so the test polls for the thank-you
        // toast and then expects the box to be cleared.
        StandIn.idleUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", content.getText().toString());
    }

    @Test
    public void payPasswordIsSetWithTheSmsCodeAndTheManagerLabelFollows() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_pwd_layout).performClick();
        // The pwd row does not start the manager immediately. The test polls with
        // peekNextStartedActivity, which leaves the intent queued, and then takes it with
        // getNextStartedActivity.
        StandIn.idleUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        PwdManagerActivity manager = Robolectric.buildActivity(PwdManagerActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // This user has no pay password yet, so the label shows the set text; after the flow it
        // must change to the reset text.
        assertEquals("设置支付密码", text(manager, R.id.pwd_mg_pay_tv));
        manager.findViewById(R.id.pwd_mg_login_layout).performClick();
        // The login-password row opens PasswordActivity in modify mode, passed as the "param_type"
        // extra.
        assertEquals(PasswordActivity.PasswordMode.TYPE_MODIFY, shadowOf(manager).getNextStartedActivity().getSerializableExtra("param_type"));
        manager.findViewById(R.id.pwd_mg_pay_layout).performClick();
        // The pay row uses startActivityForResult. The request intent is kept so the pay page's
        // result can be delivered back to the manager at the end.
        Intent request = shadowOf(manager).getNextStartedActivityForResult().intent;

        PayPwdActivity pay = Robolectric.buildActivity(PayPwdActivity.class, request).setup().get();
        // The mobile hint keeps the first three and last four digits and masks the middle four, so
        // 13800000001 shows as 138****0001.
        assertTrue(text(pay, R.id.pay_pwd_mobile_hint_tv).contains("138****0001"));
        pay.findViewById(R.id.pay_pwd_mobile_captcha_tv).performClick();
        // Clicking the captcha button makes the server issue an SMS code, which the test reads
        // back from the server once it exists.
        StandIn.idleUntil(() -> server.smsCode("13800000001") != null);
        ((EditText) pay.findViewById(R.id.pay_pwd_mobile_captcha_et)).setText(server.smsCode("13800000001"));
        GridPasswordView grid = (GridPasswordView) pay.findViewById(R.id.gridPasswordView);
        // Two entries in the grid act as password and confirmation. Different values give the
        // mismatch toast and leave confirm disabled, while two equal entries allow the confirm
        // click that finishes the page.
        grid.setText("123456");
        grid.setText("654321");
        assertEquals("密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.findViewById(R.id.common_confirm_tv).isEnabled());
        grid.setText("123456");
        grid.setText("123456");
        pay.findViewById(R.id.common_confirm_tv).performClick();
        StandIn.idleUntil(() -> pay.isFinishing());
        assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());

        // Results are not returned between Robolectric activities automatically, so the pay page's
        // result code and intent are handed to the manager by hand; that alone must switch its
        // label.
        shadowOf(manager).receiveResult(request, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("重置支付密码", text(manager, R.id.pwd_mg_pay_tv));
    }
}
