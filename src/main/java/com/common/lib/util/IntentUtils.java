/*
 * Builds ready-made intents for a media scan broadcast, a camera capture into a given file, and an
 * image pick from the shared image collection.
 */
package com.common.lib.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用Intent
 */
public class IntentUtils {

    /**
     * 通知媒体库扫描文件的广播
     */
    public static Intent scanFileIntent(File file) {
        return new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
    }

    /**
     * 拍照,照片写入file
     */
    public static Intent captureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * 从相册选择图片,结果的getData()为图片Uri
     */
    public static Intent pickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Data and type are set together because setting them separately makes each call clear the
        // other.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }
}
