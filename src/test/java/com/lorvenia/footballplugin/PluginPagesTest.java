/*
 * Checks three plugin screens against the server's data. The first is the rank list opened from
 * the game tab, whose top row is styled for first place and loads its head picture after an avatar
 * upload. The others are the tips list of LearnStartActivity, and WebViewActivity showing the
 * title and URL from its extras. The rank activity is built from the intent the app actually
 * started, so it runs with the extras the tab put there.
 */
package com.lorvenia.footballplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.MendezApi;
import com.common.lib.cache.UploadRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PluginPagesTest extends GameHost {

    /**
     * Writes an 8x8 PNG to the cache dir and uploads it through MendezApi as the logged-in user's
     * avatar. Only onSuccess sets done; the other callbacks do nothing, so idleUntil waits for a
     * success.
     */
    private void uploadAvatar() throws Exception {
        File file = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final boolean[] done = new boolean[1];
        new MendezApi(app).uploadAvatar(app, file, new UploadRequest.UploadCallback() {
            public void onStart() {
            }

            public void onFailure(int errorCode, String errorMsg) {
            }

            public void onProgress(File f, int currentSize, int totalSize) {
            }

            public void onSuccess(String body) {
                done[0] = true;
            }

            public void onCancel() {
            }
        });
        StandIn.idleUntil(() -> done[0]);
    }

    @Test
    public void rankListMarksTheTopThreeWithTheirHeads() throws Exception {
        login("13800000002");
        // The upload comes after login, so the avatar belongs to that account, and before the rank
        // list, so its first row has a picture.
        uploadAvatar();
        openGameTab();
        waitForCard("老李的前锋");
        view(R.id.rankButtonView).performClick();
        // Building from the started intent gives the activity the extras the tab put in, such as
        // pid.
        RankListActivity activity = Robolectric.buildActivity(RankListActivity.class, started(RankListActivity.class)).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.rankListView);
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("绿茵老李", ((TextView) row.findViewById(R.id.textRankItemName)).getText().toString());
        assertEquals("冠军", ((TextView) row.findViewById(R.id.textRankTitle)).getText().toString());
        // Compared as the ARGB int that ColorDrawable.getColor returns.
        assertEquals(0xFFEB483C, ((ColorDrawable) row.findViewById(R.id.textRankOrder).getBackground()).getColor());
        ImageView head = (ImageView) row.findViewById(R.id.imageRankItemHead);
        // The picture loads asynchronously, so the test waits for a BitmapDrawable before checking
        // the recycling.
        StandIn.idleUntil(() -> head.getDrawable() instanceof BitmapDrawable);
        list.getAdapter().getView(1, row, list); // recycled for a row with no picture
        // head is row 0's ImageView. Passing row as convertView for position 1 must clear it, so a
        // reused row does not keep another row's picture.
        assertNull(head.getDrawable());
    }

    @Test
    public void tipsComeFromTheServer() throws Exception {
        openGameTab();
        LearnStartActivity activity = Robolectric.buildActivity(LearnStartActivity.class).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Waits for the server's three tips before reading the first row.
        StandIn.idleUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("训练", ((TextView) row.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void webViewShowsTheGivenPageAndTitle() {
        String url = server.baseUrl() + "/mendez_home/about_train";
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "训练攻略").putExtra("url", url);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("训练攻略", ((TextView) activity.findViewById(R.id.textBarTitle)).getText().toString());
        // The WebView shadow records the URL given to loadUrl, so the page is checked without
        // loading it.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
