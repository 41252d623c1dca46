package com.lanrimex.yeah100.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lanrimex.yeah100.ui.ExitPopup;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Shows a camera/album chooser, starts the chosen activity for result, and sets up uCrop to crop
 * the picked image. Results come back to the host Activity's onActivityResult.
 */
public class ImageSelectHolder {

    public static final int REQUEST_SELECT_PICTURE = 0x01;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION2 = 102;
    public static final String IMAGE_HEADER = "image_header";
    public static final String IMAGE_QUESTION = "image_question";

    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage.jpg";
    private ExitPopup exitPopup = null;
    /**
     * Static, so every instance writes camera shots to this same file, and each new shot
     * overwrites the last.
     */
    public static File mTempFile = new File(Environment.getExternalStorageDirectory(), "temp_shoot.jpg");

    private static final String TAG = "MainActivity";

    public static final int CAMERA_WITH_DATA = 0x111;

    private Activity mActivity;
    public static boolean isDisable = true;

    public ImageSelectHolder(Activity activity) {
        this.mActivity = activity;
    }


    /**
     * Other upLoadType values keep the constructor's title. The popup is anchored to v's parent,
     * so v must be attached to a parent View.
     */
    public void open(View v, String upLoadType) {

        exitPopup = new ExitPopup(mActivity,"题目上传");
        if (upLoadType.equals(IMAGE_HEADER))
            exitPopup.setMsg("头像上传");
        else if (upLoadType.equals(IMAGE_QUESTION))
            exitPopup.setMsg("题目上传");
        exitPopup.setCameraListener(new ExitPopup.OnClickListener() {
            @Override
            public void onClick(ExitPopup exitPopup) {
                camera();
                exitPopup.dismiss();
            }
        });
        exitPopup.setAlbumListener(new ExitPopup.OnClickListener() {
            @Override
            public void onClick(ExitPopup exitPopup) {
                album();
                exitPopup.dismiss();
            }
        });

        exitPopup.show((View) v.getParent(),mActivity);

    }

    public void camera() {
        // 判断存储卡是否可用，存储照片文件
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(mActivity, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
            return;
        }

        try {

            // The permission request is asynchronous. The camera intent below starts without
            // waiting for the user's answer.
            if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            }

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the full-size photo is written to mTempFile instead of coming back
            // as a thumbnail in the result Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(ImageSelectHolder.mTempFile));

            mActivity.startActivityForResult(intent, ImageSelectHolder.CAMERA_WITH_DATA);
        } catch (Exception e) {
            // Any launch failure, such as no app handling the intent, ends up in this toast.
            Toast.makeText(mActivity, "没有找到相机", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void album() {
        if (!hasSdcard()) {
            Toast.makeText(mActivity, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            }

            // 相册
            Intent intent1 = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Limits the picker to images; this replaces the data set by the constructor with the
            // same URI plus a MIME type.
            intent1.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            mActivity.startActivityForResult(intent1, REQUEST_SELECT_PICTURE);
        } catch (Exception e) {
            Toast.makeText(mActivity, "没有找到相册", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    // 判断是否有SDCard
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    //=============================Cropper
    /**
     * Sends the URI of the selected picture to uCrop.
     *
     * @param uri - source Uri.
     */
    public void startCropActivity(@NonNull Uri uri) {
        // A fixed name in the cache dir, so each crop overwrites the previous result.
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(mActivity.getCacheDir(), destinationFileName)));

        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

        // The result arrives in the host's onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(mActivity);
    }

    /**
     * Keeps the aspect ratio of the source image.
     *
     * @param uCrop - ucrop builder instance.
     * @return - ucrop builder instance.
     */
    private UCrop basisConfig(UCrop uCrop) {
        return uCrop.useSourceImageAspectRatio();
    }

    /**
     * Sets compression and cropping options via {@link com.yalantis.ucrop.UCrop.Options} class.
     *
     * @param uCrop - ucrop builder instance.
     * @return - ucrop builder instance.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();

        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // JPEG quality on a 0–100 scale.
        options.setCompressionQuality(90);

        options.setHideBottomControls(false);
        // Lets the user change the frame's ratio. It starts from the source ratio set in
        // basisConfig.
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }

    public void handleCropError(@NonNull Intent result) {
        // A null error falls through to the generic message.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(mActivity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }
}
