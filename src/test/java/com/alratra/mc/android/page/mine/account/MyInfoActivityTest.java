/*
 * Checks MyInfoActivity for a user logged in with MineTests.startLoggedIn. setUp waits until the
 * address field is filled from the server, so every test starts from loaded data. takeAndCrop
 * plays both the camera and the crop screen by answering the activity's two startActivityForResult
 * calls in turn. It ends with a file handed back for upload. The tests check the displayed
 * profile, an accepted and a refused avatar upload, and which screens the address and password
 * rows open.
 */
package com.alratra.mc.android.page.mine.account;

import static com.alratra.mc.android.page.mine.MineTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {
    private StubServer server;
    private MyInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
        activity = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        // Waiting on the address text means the profile request has come back and been shown
        // before any test reads the other fields.
        StandIn.idleUntil(() -> "北京市朝阳区望京街1号".equals(text(activity, R.id.my_address_mark_tv)));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The user's way to a new avatar: the avatar row, "take a photo", the camera, the crop screen. */
    private void takeAndCrop(File cropped) {
        activity.findViewById(R.id.my_avatar_layout).performClick();
        // The "take a photo" item is found by its view tag 1 in the latest dialog's decor view,
        // not by id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera result carries no data; the activity answers by starting the crop screen,
        // whose request is read next.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The cropped file goes back under the "param_imagefile" extra, which is where the
        // activity looks for the file to upload.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("param_imagefile", cropped));
    }

    @Test
    public void showsTheUserAndUploadsACroppedAvatar() throws Exception {
        assertEquals("球迷小王", text(activity, R.id.my_username_mark_tv));
        assertEquals("13800000001", text(activity, R.id.my_mobile_mark_tv));
        // A real image file is written so the upload carries content the server accepts.
        File cropped = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        takeAndCrop(cropped);
        StandIn.idleUntil(() -> ShadowToast.showedToast("头像上传成功"));
        // After success, the stored avatar URL of the login user must point into the server's
        // avatar upload path.
        assertTrue(MCApplication.getInstance().getLoginUser().getLogo().contains("/upload/avatar_1_"));
    }

    @Test
    public void aRefusedUploadSaysSo() throws Exception {
        // A zero-byte file, which the server refuses, so the user's logo stays the empty string.
        takeAndCrop(File.createTempFile("empty", ".jpg"));
        StandIn.idleUntil(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", MCApplication.getInstance().getLoginUser().getLogo());
    }

    @Test
    public void addressAndPasswordRowsOpenTheirScreens() {
        activity.findViewById(R.id.my_address_layout).performClick();
        assertEquals(GeneralWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.my_password_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The password row opens PasswordActivity in modify mode, passed as a serializable extra
        // under "param_type".
        assertEquals(PasswordActivity.PasswordMode.TYPE_MODIFY, intent.getSerializableExtra("param_type"));
    }
}
