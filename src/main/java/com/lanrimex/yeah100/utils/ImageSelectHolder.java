/*
 * Lets the user pick or shoot a picture, crop it and, in the older flow, upload it as the user's
 * avatar. In that flow open(View) shows a popup, albumForCrop or camera starts an activity for
 * result, and the host activity must pass its onActivityResult to onActivityResultDispose, which
 * sends the image through the system crop intent, previews the result in the same popup and offers
 * uploadImage. open(View, String) with camera() and album() is the newer entry, and
 * startCropActivity and handleCropError drive uCrop. The popup, mCropUri and the static mTempFile
 * carry state between these steps.
 */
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
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.ui.ExitPopup;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectHolder {

    /**
     * Request code album() uses; it differs from the three codes onActivityResultDispose handles.
     */
    public static final int REQUEST_SELECT_PICTURE = 0x01;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION2 = 102;
    public static final String IMAGE_HEADER = "image_header";
    public static final String IMAGE_QUESTION = "image_question";

    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage.jpg";
    private ExitPopup exitPopup = null;
    /**
     * Static, so every instance shares one file: camera() asks the camera app to write here, the
     * CAMERA_WITH_DATA branch crops it, and it is deleted once a crop result arrives.
     */
    public static File mTempFile = new File(Environment.getExternalStorageDirectory(), "temp_shoot.jpg");

    private static final String TAG = "MainActivity";

    /**
     * Used by camera() in both flows; isImageUpload and onActivityResultDispose match on it.
     */
    public static final int CAMERA_WITH_DATA = 0x111;

    private Activity mActivity;
    public static boolean isDisable = true;

    /**
     * Leaves mQueue null, and mQueue is what the upload success path passes to
     * ImageRequest.getInstance; newInstance is the constructor that supplies a queue.
     */
    public ImageSelectHolder(Activity activity) {
        this.mActivity = activity;
    }

    //=============================头像选择、系统裁剪并上传（旧版界面使用）

    private RequestQueue mQueue;

    /**
     * Legacy request codes: album pick 0x110, camera 0x111, crop 0x112, all routed through
     * onActivityResultDispose.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 0x110;

    private static final int PHOTO_REQUEST_CUT      = 0x112;

    /**
     * Where the system crop writes its output; set by crop() and read and deleted in the
     * PHOTO_REQUEST_CUT branch.
     */
    private Uri              mCropUri;
    
    /**
     * Progress dialog for the upload, created in onStart and dismissed on both failure and
     * success.
     */
    private LoadDialog       mLoadDialog;

    private ImageSelectHolder(Activity activity, RequestQueue queue)
    {
        mActivity = activity;
        mQueue = queue;
    }
    
    public static ImageSelectHolder newInstance(Activity activity, RequestQueue queue)
    {
        return new ImageSelectHolder(activity, queue);
    }

    /**
     * Builds a new popup on each call and keeps it in exitPopup, because the crop result later
     * reuses this same popup to show the preview and the upload button. The popup anchors to the
     * parent of the clicked view.
     */
    public void open(View v)
    {
        //初始化信息弹出界面
        exitPopup = new ExitPopup(mActivity, mActivity.getResources().getString(R.string.user_select_photo));
        exitPopup.setConfirmListener("相册", new ExitPopup.OnClickListener()
        {
            @Override
            public void onClick(ExitPopup exitPopup)
            {
                albumForCrop();
            }
        });
        exitPopup.setNeutralityListener("拍照", new ExitPopup.OnClickListener()
        {
            @Override
            public void onClick(ExitPopup exitPopup)
            {
                camera();
            }
        });
        exitPopup.setCancelListener("取消", new ExitPopup.OnClickListener()
        {
            @Override
            public void onClick(ExitPopup exitPopup)
            {
                exitPopup.dismiss();
            }
        });
        exitPopup.show((View) v.getParent());
    }

    /**
     * 相册（结果由onActivityResultDispose裁剪）
     */
    private void albumForCrop()
    {
        // Only storage state is checked first; a missing picker app shows up as an exception from
        // startActivityForResult, caught below. The pick returns under PHOTO_PICKED_WITH_DATA and
        // is passed on to crop().
        if(hasSdcard())
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_PICK, null); 
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
                mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
            }
            catch(Exception e)
            {
                Toast.makeText(mActivity, "没有找到相册", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(mActivity, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 裁剪
     */
    private void crop(Uri uri)
    {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks the system crop activity for a square 1:1 crop scaled to the home_photo_size
        // dimension on both sides.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        int iamgeSize = (int) mActivity.getResources().getDimension(R.dimen.home_photo_size);
        intent.putExtra("outputX", iamgeSize);
        intent.putExtra("outputY", iamgeSize);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // Output goes to a fixed file on external storage and the Uri is kept in mCropUri, because
        // the crop result is read from that file, not from the returned Intent.
        mCropUri = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+"/crop_temp.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        // Same key as the earlier outputFormat extra; this later value replaces it.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Claims a result by request code only; resultCode is not looked at, so cancelled results of
     * the three legacy codes also return true.
     */
    public boolean isImageUpload(int requestCode, int resultCode)
    {
        if(requestCode == PHOTO_PICKED_WITH_DATA || 
                requestCode == CAMERA_WITH_DATA || 
                requestCode == PHOTO_REQUEST_CUT)
        {
            return true;
        }
        return false;
    }

    /**
     * 获取图片结果处理
     */
    public void onActivityResultDispose(int requestCode, int resultCode, Intent data, final ImageView iv)
    {
        // A pick that comes back without data, as when the user backs out, is dropped; resultCode
        // is not checked in this branch.
        if (requestCode == PHOTO_PICKED_WITH_DATA)
        {
            // 如果是直接从相册获取
            if (data != null)
            {
                Uri uri = data.getData();
                crop(uri);
            }
        }
        else if (requestCode == CAMERA_WITH_DATA)
        {
            // The camera writes straight to mTempFile, so there is no data Intent to test;
            // RESULT_OK is the only sign that the file holds a new shot.
            if (resultCode != Activity.RESULT_OK)
            {
                return;
            }
            // 判断存储卡是否可用,存储照片文件
            if (hasSdcard())
            {
                crop(Uri.fromFile(mTempFile));
            }
            else
            {
                Toast.makeText(mActivity, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
            }
        }
        else if (requestCode == PHOTO_REQUEST_CUT)
        {
            try
            {
                // mCropUri is null when crop() never ran on this instance.
                if(mCropUri == null)
                {
                    Toast.makeText(mActivity, "裁剪图片失败！", Toast.LENGTH_LONG).show();
                    return ;
                }
                
                // Decodes before the finally block deletes the crop file; the bitmap is captured
                // by the upload listener, so the file is not needed afterwards.
                final Bitmap photoBitmap = CommonUtil.decodeBitmap(mActivity, mCropUri);
                // Reuses the popup from open(View): the message gives way to the preview, the
                // neutral slot gets a null label and listener, and the confirm button now uploads.
                exitPopup.setMsg(null);
                exitPopup.setImageView(photoBitmap);
                exitPopup.setNeutralityListener(null, null);
                exitPopup.setConfirmListener("上传", new ExitPopup.OnClickListener()
                {
                    @Override
                    public void onClick(ExitPopup exitPopup)
                    {
                        try
                        {
                            uploadImage(photoBitmap, iv);
                        } 
                        catch (Exception e)
                        {
                            LogUtil.e("",e);
                            MyToast.showLong(mActivity, "上传头像失败!");
                        }
                    }
                });
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Both temporary files are removed whatever the outcome, including when decoding
                // throws.
                if (mTempFile != null && mTempFile.exists())
                {
                    mTempFile.delete();
                }
                if(mCropUri !=null)
                {
                    File cropFile = new File(mCropUri.getPath());
                    if (cropFile != null && cropFile.exists())
                    {
                        cropFile.delete();
                    }
                }
            }
        }
    }

    /**
     * 上传图片
     * 
     * @param bitmap
     *            上传的图片
     */
    public void uploadImage(Bitmap bitmap, final ImageView userImageIv) throws Exception
    {
        // 取得文件名
        String name = Yeah100.loginInfo.userInfo.name;
        // The file name is the MD5 of the user's name plus the current time in milliseconds, so
        // repeated uploads do not overwrite one another.
        name = CommonUtil.string2MD5(name);
        final File file = new File(Environment.getExternalStorageDirectory() + "/" + name + "_" + System.currentTimeMillis() + ".jpg");

        FileOutputStream fos = new FileOutputStream(file);
        // The stream is closed even if compress throws, before the file is handed to the request.
        try
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        finally
        {
            fos.close();
        }

        // Multipart POST: the token goes in a tokenId header and the JPEG under the outputStream
        // body field.
        RequestParams params = new RequestParams();
        params.addHeader("tokenId", Yeah100.loginInfo.tokenId);
        
        HttpUtils httpUtils = new HttpUtils();
        String http = new HttpURL().URL_IMAGE_UPDATE;
        params.addBodyParameter("outputStream", file);
        httpUtils.send(HttpRequest.HttpMethod.POST, http, params, new RequestCallBack<String>()
        {
            @Override
            public void onLoading(long total, long current, boolean isUploading)
            {
                LogUtil.d(total + ":" + current + ":" + isUploading);
            }

            @Override
            public void onStart()
            {
                mLoadDialog = LoadDialog.show(mActivity, null, "正在上传...", false, true, null);
            }

            @Override
            public void onFailure(HttpException exception, String message)
            {
                // A connection failure shows a network message, a null exception or message shows
                // the generic failure, and any other message shows no toast. In every case the
                // dialog is dismissed and the local file removed.
                if(exception!=null && exception.getMessage() !=null)
                {
                    if(exception.getMessage().contains("HttpHostConnectException"))
                    {
                        MyToast.showLong(mActivity, "网络断开!");
                    }
                }
                else
                {
                    MyToast.showLong(mActivity, "上传头像失败!");
                }
                
                LoadDialog.dismiss(mLoadDialog);
                if (file.exists())
                {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response)
            {
                String result = response.result;
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // resultCode decides the outcome; a success reply without a filePath is still
                    // reported as a failure.
                    String resultCode = jsonObject.getString("resultCode");
                    if (resultCode.equals(ResultCode.result_ok.resultCode))
                    {
                        String imageId = jsonObject.getString("filePath");
                        if (StringUtil.stringIsNull(imageId))
                        {
                            PromptDialog.showSimpleDialog(mActivity, null, "上传图片失败");
                        }
                        else
                        {
                            // Updates the shared login info and flags the change, then rebuilds
                            // the avatar URL from photoId with its .jpg suffix removed, before
                            // reloading the image view and closing the popup.
                            Yeah100.loginInfo.userInfo.photoId = imageId;
                            Yeah100.isUpdateImageId = true;
                            //重置ImageUrl
                            Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET+Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
                            MyToast.showLong(mActivity, "上传头像成功！");
                            ImageRequest.getInstance(mQueue).get(userImageIv);
                            exitPopup.dismiss();
                        }
                    }
                    else if (resultCode.equals(ResultCode.result_000001E.resultCode))
                    {
                        PromptDialog.showSimpleDialog(mActivity, null, R.string.user_info_03051_000001E);
                    }
                    else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode))
                    {
                        PromptDialog.showSimpleDialog(mActivity, null, R.string.user_info_030599_999999E);
                    }
                    else
                    {
                        PromptDialog.showSimpleDialog(mActivity, null, "上传图片失败");
                    }
                }
                catch (JSONException e)
                {
                    LogUtil.e("JSON异常", e);
                    PromptDialog.showSimpleDialog(mActivity, null, "上传图片发生异常");
                }
                finally
                {
                    // The local copy is deleted and the dialog dismissed on every path of the
                    // success callback, including a JSON error.
                    if (file.exists())
                    {
                        file.delete();
                    }
                    LoadDialog.dismiss(mLoadDialog);
                }
            }
        });
    }


    public void open(View v, String upLoadType) {

        // The title is fixed; upLoadType only picks the message, and a value matching neither
        // constant leaves it unset. Unlike open(View), each button dismisses the popup right after
        // starting its action.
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

            // The permission request is asynchronous; the camera intent below starts at once,
            // whatever the user answers.
            if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            }

            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // The shot is written to the shared mTempFile, which the CAMERA_WITH_DATA branch of
            // onActivityResultDispose reads.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(ImageSelectHolder.mTempFile));

            mActivity.startActivityForResult(intent, ImageSelectHolder.CAMERA_WITH_DATA);
        } catch (Exception e) {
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
            // Same asynchronous permission request as camera(); the picker starts without waiting
            // for it.
            if (Build.VERSION.SDK_INT >= 16 && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            }

            // 相册
            Intent intent1 = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent1.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Reports under REQUEST_SELECT_PICTURE, not PHOTO_PICKED_WITH_DATA, so isImageUpload
            // and onActivityResultDispose do not pick this result up.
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
        String destinationFileName = SAMPLE_CROPPED_IMAGE_NAME;

        // The output name in the cache directory is fixed, so each crop replaces the previous one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(mActivity.getCacheDir(), destinationFileName)));

        // Each config step returns the builder it was given; the options from advancedConfig apply
        // on top of the source aspect ratio.
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);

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
        // JPEG at quality 90; free-style crop lets the user resize the frame to any ratio,
        // starting from the source image's ratio.
        options.setCompressionQuality(90);

        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);

        return uCrop.withOptions(options);
    }

    public void handleCropError(@NonNull Intent result) {
        // UCrop.getError pulls the Throwable out of the result Intent; when there is none, a
        // generic message is shown.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
            Toast.makeText(mActivity, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, "Unexpected error", Toast.LENGTH_SHORT).show();
        }
    }
}
