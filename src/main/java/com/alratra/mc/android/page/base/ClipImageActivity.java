/*
 * Takes an image file from the intent and decodes a subsampled copy of it. It cuts the centred
 * square out of that copy and shows it full screen on black. Pressing the done menu item writes
 * the square as a JPEG into the cache directory and returns that file under the same extra key
 * with RESULT_OK. The bitmap is built once in onCreate and held in clipBitmap until done is
 * pressed. If decoding fails, the activity shows a toast and finishes without setting a result.
 */
package com.alratra.mc.android.page.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.common.lib.util.IoUtils;
import com.alratra.mc.android.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：取图片中间的正方形，确定后保存并以 param_imagefile 返回
 */
public class ClipImageActivity extends BaseAppBarActivity {

    private static final String PARAM_IMAGEFILE = "param_imagefile";
    /**
     * Largest side in pixels of the returned square; a larger square is scaled down to exactly
     * this size.
     */
    private static final int MAX_SIZE = 480;

    private Bitmap clipBitmap;
    private MenuItem doneMenuItem;

    public static Intent createIntent(Context context, File file) {
        Intent intent = new Intent(context, ClipImageActivity.class);
        intent.putExtra(PARAM_IMAGEFILE, file);
        return intent;
    }

    private Bitmap clip(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, so the sample size can be chosen without loading
        // any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int side = Math.min(options.outWidth, options.outHeight);
        // Width or height stays zero or negative when the file can't be decoded, so null here
        // means the image failed to load.
        if (side <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side would still be at least MAX_SIZE. E.g.
        // side 2000: 2000/2 = 1000 ≥ 480 gives 2, and 2000/4 = 500 ≥ 480 gives 4. Then 2000/8 =
        // 250 stops the loop, so the decoded side is about 500.
        while (side / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (source == null) {
            return null;
        }
        // The side is taken again from the decoded bitmap, because subsampling changed its
        // dimensions.
        side = Math.min(source.getWidth(), source.getHeight());
        // The offsets centre the square: a 500x750 bitmap gives x 0 and y 125.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        // Sides at or below MAX_SIZE are kept as they are, so small images are never enlarged.
        return side > MAX_SIZE ? Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true) : square;
    }

    private void finishWithClip() {
        // A fixed name, so each clip overwrites the previous one in the cache directory.
        File file = new File(getCacheDir(), "avatar_clip.jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
            // Only an exception is treated as failure. The toast path returns before finish, so
            // the activity stays open and done can be pressed again.
            clipBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
        } catch (Exception e) {
            showToast("图片保存失败");
            return;
        } finally {
            // Runs on both paths, so the stream is closed even before the early return in the
            // catch block.
            IoUtils.closeQuietly(stream);
        }
        Intent data = new Intent();
        data.putExtra(PARAM_IMAGEFILE, file);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        // The toolbar's own title is blanked, and the text goes into appBarHelper's title view
        // after super.setupToolbar has run.
        toolbar.setTitle("");
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.clip_image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = (File) getIntent().getSerializableExtra(PARAM_IMAGEFILE);
        // A missing extra and an undecodable file both lead to the same toast and finish.
        clipBitmap = file == null ? null : clip(file);
        if (clipBitmap == null) {
            showToast("图片加载失败");
            finish();
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(clipBitmap);
        setContentView(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept in a field so onOptionsItemSelected can match the item by identity, since menu.add
        // gives it no explicit id.
        doneMenuItem = menu.add(R.string.general_done);
        doneMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == doneMenuItem) {
            finishWithClip();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
