/*
 * Lets the user take a photo with the camera or choose one from the album, then hands the file
 * path to the caller. pickImageInto stores the target view and callback in fields and shows an
 * ActionSheetDialog. The chosen option starts an activity for result, and the ActivityListener
 * registered in the constructor receives that result and passes it on through deliverResult or the
 * result listener. photoFile is shared state: the camera branch creates it before launching and
 * reads it back when the result arrives. Each pick overwrites these fields, so one pick should
 * finish before the next starts.
 */
package com.alratra.mc.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.common.lib.app.ActivityListener;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.ui.BindingActivity;
import com.common.lib.util.ExternalStorage;
import com.common.lib.util.FileUtils;
import com.common.lib.util.IntentUtils;
import com.common.lib.util.MediaUtils;
import com.common.lib.util.ToastUtil;
import com.alratra.mc.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 图片选择器
 */
public class ImagePicker {

    /**
     * Each code is a string hash masked with 0xFFFF, which keeps it in 0..65535 so it fits 16
     * bits; the three codes mark this picker's own results in onActivityResult.
     */
    private static final int
            albumRequest = "ACTION_GET_PIC_FROM_ALBUM".hashCode() & 0xFFFF,
            multiAlbumRequest = "ACTION_MULTI_PIC_FROM_ALBUM".hashCode() & 0xFFFF,
            cameraRequest = "ACTION_GET_PIC_FROM_CAMERA".hashCode() & 0xFFFF;

    public interface ImagePickerResultListener{
        /**
         * 结果回调
         *
         * @param fromCamera 来源于相机
         * @param localPaths 本地地址
         */
        void onResult(boolean fromCamera, ArrayList<String> localPaths);
    }

    /**后退*/
    public interface ImagePickerCancelListener extends ImagePickerResultListener{
        /**取消回调*/
        void onCancel();
    }

    /**
     * 临时文件创建器
     */
    public interface TempFileCreator {
        /**
         * 创建
         *
         * @param context context
         * @return file
         */
        File create(Context context);
    }

    /**
     * 回调
     */
    public interface PickCallback {
        /**
         * 当选择完毕时回调
         *
         * @param fromCamera 来源于相机
         * @param imageFile  拍摄的文件或相册返回的文件
         * @param imagePath  选择的图片路径
         * @param imageView  图片容器
         */
        void onPicked(boolean fromCamera, File imageFile, String imagePath,
                      ImageView imageView);
    }

    /**
     * 回调：容器
     */
    public interface ImageViewCallback extends PickCallback {
        /**
         * 未选择时回调
         *
         * @param imageView 图片容器
         */
        void onNoPick(ImageView imageView);
    }

    private BindingActivity activity;
    private ImageView imageView;
    private ImagePickerResultListener resultListener;
    private PickCallback pickCallback;
    private File photoFile;
    /**
     * Default camera target: a .jpg file named by the current time to the millisecond
     * (yyyyMMddHHmmssSSS), in the directory returned by ExternalStorage.getDcimDirectory.
     */
    private TempFileCreator fileCreator = new TempFileCreator() {
        @Override
        public File create(Context context) {
            String fileName = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault())
                    .format(new Date()) + ".jpg";
            return new File(ExternalStorage.getDcimDirectory(), fileName);
        }
    };

    /**
     * 构造方法：注册Activtiy回调
     *
     * @param activity activity
     */
    public ImagePicker(BindingActivity activity) {
        this.activity = activity;
        // Registered once per picker. A non-cancel result with any other request code falls
        // through every branch and is ignored.
        activity.addListener(new ActivityListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // A cancelled result of one of the picker's own requests reaches onNoPick and
                // onCancel.
                if (resultCode == Activity.RESULT_CANCELED && (requestCode == albumRequest
                        || requestCode == multiAlbumRequest || requestCode == cameraRequest)) {
                    if (pickCallback != null && pickCallback instanceof ImageViewCallback) {
                        ((ImageViewCallback) pickCallback).onNoPick(imageView);
                    }
                    if (resultListener!=null &&resultListener instanceof ImagePickerCancelListener) {
                        ((ImagePickerCancelListener)resultListener).onCancel();
                    }
                } else if (requestCode == albumRequest) {
                    if (data != null && data.getData() != null) {
                        // MediaUtils.getPath turns the returned content URI into a file path,
                        // which replaces photoFile before delivery.
                        photoFile = new File(MediaUtils.getPath(ImagePicker.this.activity, data.getData()));
                        deliverResult(false);
                    }
                } else if (requestCode == multiAlbumRequest) {
                    if (data != null) {
                        // The paths come from the param_data string-list extra and go straight to
                        // resultListener.
                        ArrayList<String> list = data.getStringArrayListExtra("param_data");
                        resultListener.onResult(false, list);
                    }
                }else if (requestCode == cameraRequest) {
                    // update media database for gallery
                    ImagePicker.this.activity.sendBroadcast(IntentUtils.scanFileIntent(photoFile));
                    // callback
                    if (resultListener != null) {
                        // This branch runs for any result code other than cancel, and it reports
                        // the file that was created before the camera launched.
                        ArrayList<String> list = new ArrayList<>();
                        list.add(photoFile.getAbsolutePath());
                        resultListener.onResult(true, list);
                    } else {
                        deliverResult(true);
                    }

                }
            }
        });
    }

    /**
     * 结果分发
     *
     * @param fromCamera 来源于相机
     */
    private void deliverResult(boolean fromCamera) {
        // The image is shown in imageView, when one was given, before pickCallback is told; both
        // use the path from FileUtils.getImagePath.
        String imagePath = FileUtils.getImagePath(photoFile);
        if (imageView != null) {
            ImageLoaderHelper.display(imagePath, imageView);
        }
        if (pickCallback != null) {
            pickCallback.onPicked(fromCamera, photoFile, imagePath, imageView);
        }
    }

    /**
     * 选择图片（有回调）
     *
     * @param imageView    展示预览的容器
     * @param pickCallback 回调
     */
    public void pickImageInto(@Nullable ImageView imageView,
                              @Nullable PickCallback pickCallback) {
        this.imageView = imageView;
        this.pickCallback = pickCallback;
        // Clearing resultListener makes a camera result go through deliverResult and pickCallback
        // instead of onResult.
        this.resultListener = null;
        ActionSheetDialog dialog = new ActionSheetDialog(activity);
        dialog.setItems(activity.getResources().getStringArray(R.array.pick_image_options))
                .setItemListener(new ActionSheetDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog dialog, int position) {
                        // Option 1 of pick_image_options is the camera, and every other position
                        // opens the album.
                        if (position == 1) {
                            try {
                                // A new file is made for each camera pick, and its path is what
                                // the camera result reports later.
                                photoFile = fileCreator.create(activity);
                                activity.startActivityForResult(IntentUtils.captureIntent(photoFile),
                                        cameraRequest);
                            } catch (Exception ex) {
                                ToastUtil.showToast(activity, "打开相机失败");
                            }
                        } else {
                            try {
                                activity.startActivityForResult(IntentUtils.pickImageIntent(),
                                        albumRequest);
                            } catch (Exception ex) {
                                ToastUtil.showToast(activity, "打开相册失败");
                            }
                        }
                    }
                });
        // Cancelling the sheet, with the back key or its cancel button, is reported as no pick.
        // Choosing an option dismisses the sheet instead and does not reach this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (ImagePicker.this.pickCallback != null &&
                        ImagePicker.this.pickCallback instanceof ImageViewCallback) {
                    ((ImageViewCallback) ImagePicker.this.pickCallback).onNoPick(ImagePicker.this.imageView);
                }
            }
        });
        dialog.show();
    }

    /**
     * 选择图片
     *
     * @param pickCallback 回调
     */
    public void pickImage(@Nullable PickCallback pickCallback) {
        // Same flow without a preview view, so onPicked and onNoPick receive a null ImageView.
        pickImageInto(null, pickCallback);
    }

}
