/*
 * Splash screen: it shows a full-screen background, then on a worker thread writes the launcher
 * icon as a PNG into the cache directory, pads the wait to at least one second, and starts
 * MainActivity or GuideActivity, depending on GuideActivity.hasSeenGuide, before finishing.
 */
package com.alratra.mc.android.page;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.common.lib.util.IoUtils;
import com.common.lib.util.MediaUtils;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.page.base.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 启动界面
 * <p/>
 * 缓存启动图标，至少停留1秒后进入引导页或主页。
 */
public class EntryActivity extends BaseActivity {

    /**
     * 将默认的LauncherIcon缓存为Bitmap，并且保存到ThemeColors.fontName属性中
     */
    @SuppressLint("NewApi")
    private void cacheLauncherIcon() {
        // The path is set on every launch, even when the file already exists, so ThemeColors
        // always holds it.
        ThemeColors.launcherIconPath = getCacheDir() + "/lancher.png";
        File file = new File(ThemeColors.launcherIconPath);
        if (file.exists())
            return;

        Drawable drawable = null;
        if (Build.VERSION.SDK_INT >= 16) {
            // 480 dpi is the xxhdpi density, so the larger version of the icon is used.
            drawable = getResources().getDrawableForDensity(R.mipmap.ic_launcher, 480);
        } else {
            drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        }

        Bitmap bitmap = MediaUtils.drawableToBitmap(drawable);

        BufferedOutputStream stream = null;
        try {
            stream = new BufferedOutputStream(new FileOutputStream(ThemeColors.launcherIconPath));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (Exception ex) {
            // A partly written file is deleted so the next launch retries instead of finding it
            // and returning early.
            file.delete();
            return;
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    /**
     * 根据全局变量判断，是否需要加载先导页
     */
    private void launchNext() {
        Intent intent = null;
        if (GuideActivity.hasSeenGuide(this)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, GuideActivity.class);
        }

        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = new View(this);
        view.setBackgroundResource(R.drawable.bg_entry);
        view.setFocusableInTouchMode(true);
        view.setFitsSystemWindows(true);
        setContentView(view);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 0. 时间开始
                long start = System.currentTimeMillis();

                // 1. 缓存启动图标
                cacheLauncherIcon();

                // 2. 延时
                long end = System.currentTimeMillis();
                // Example: if caching took 300 ms, the thread sleeps 700 ms; at 1000 ms or more it
                // does not sleep.
                long diff = end - start;
                if (diff < 1000) {
                    try {
                        Thread.sleep(1000 - diff);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // 3. 下一步处理
                launchNext();
            }
        }).start();
    }
}
