/*
 * Lets the user take a profile photo from the gallery or camera, crop it square, preview it and
 * upload it. open shows a popup whose buttons start the gallery or the camera for a result. The
 * host activity must pass its activity results into onActivityResultDispose, which sends picked or
 * captured images to the crop activity. After cropping, that method decodes the file, shows the
 * bitmap in the same popup and turns its confirm button into an upload button. uploadImage writes
 * a JPEG, posts it with the session token and, on success, stores the returned path in the shared
 * login info and reloads the avatar. exitPopup and mCropUri carry state between these steps, so
 * open has to run before a crop result is handled.
 */
package com.lanrimex.yeah100.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.ExitPopup;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片获取辅助类
 */
public class ImageSelectHolder
{
    /**
     * open creates this popup, and the crop-result branch reuses it to preview the image and
     * confirm the upload; it is null until open runs.
     */
    private ExitPopup exitPopup = null;
    
    private Activity mActivity;

    private RequestQueue mQueue;

    /**
     * Distinct request codes tell the three activity results apart in isImageUpload and
     * onActivityResultDispose.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 0x110;

    private static final int CAMERA_WITH_DATA       = 0x111;

    private static final int PHOTO_REQUEST_CUT      = 0x112;

    /**
     * The camera writes its shot to this fixed path; the same file is reused and deleted whenever
     * a crop result is handled.
     */
    private File             mTempFile              = new File(Environment
                                                            .getExternalStorageDirectory(),
                                                            "temp_shoot.jpg");

    /**
     * crop sets this to where the crop activity should save its output, and the crop-result branch
     * reads and deletes it.
     */
    private Uri              mCropUri;
    
    private LoadDialog       mLoadDialog;

    /**
     * Private, so instances come only from newInstance; the queue is used to reload the avatar
     * after a successful upload.
     */
    private ImageSelectHolder(Activity activity, RequestQueue queue)
    {
        mActivity = activity;
        mQueue = queue;
    }
    
    public static ImageSelectHolder newInstance(Activity activity, RequestQueue queue)
    {
        return new ImageSelectHolder(activity, queue);
    }

    public void open(View v)
    {
        //初始化信息弹出界面
        exitPopup = new ExitPopup(mActivity, mActivity.getResources().getString(R.string.user_select_photo));
        exitPopup.setConfirmListener("相册", new ExitPopup.OnClickListener()
        {
            @Override
            public void onClick(ExitPopup exitPopup)
            {
                album();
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
        // The popup is anchored to the clicked view's parent, so v must sit inside a View parent.
        exitPopup.show((View) v.getParent());
    }
    
    private void camera() 
    {
        // 判断存储卡是否可用,存储照片文件
        if (Environment.getExternalStorageState().equals("mounted"))
        {
            try
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the photo to mTempFile, which is why the
                // camera-result branch crops that file.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile)); // 要启动的Intent中加入额外的数据
                mActivity.startActivityForResult(intent, CAMERA_WITH_DATA);
            }
            catch(Exception e)
            {
                // Any failure to start the capture, such as no app for the intent, only shows a
                // toast.
                Toast.makeText(mActivity, "没有找到相机", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(mActivity, "没有找到SD卡或者正在使用请关闭usb连接模式", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 相册
     */
    private void album()
    {
        if(hasSdcard())
        {
            try
            {
                // ACTION_PICK on the external images collection opens a gallery chooser, and the
                // Uri of the chosen image comes back in the result data.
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
        // The crop extras ask for a 1:1 frame and a square output whose side is the
        // home_photo_size dimension in pixels, truncated to an int.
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
        // The crop output goes to crop_temp.jpg on external storage, and the Uri is kept so the
        // crop-result branch can open it and then delete it.
        mCropUri = Uri.parse("file:///"+Environment.getExternalStorageDirectory().getPath()+"/crop_temp.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        mActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    public boolean isImageUpload(int requestCode, int resultCode)
    {
        // Only the request code decides the result; resultCode is not checked, so a cancelled pick
        // also returns true.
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
        // A gallery result is cropped whenever data is non-null, without checking resultCode.
        if (requestCode == PHOTO_PICKED_WITH_DATA)
        {
            // 如果是直接从相册获取
            if (data != null)
            {
                Uri uri = data.getData();
                crop(uri);
            }
        }
        else if (requestCode == CAMERA_WITH_DATA && resultCode == Activity.RESULT_OK)
        {
            // 判断存储卡是否可用,存储照片文件
            if (hasSdcard())
            {
                // Only a capture that returned RESULT_OK is cropped, and it is read from mTempFile
                // because the camera was told to write there.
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
                // mCropUri is null if crop never ran on this instance before this request code
                // arrived.
                if(mCropUri == null)
                {
                    Toast.makeText(mActivity, "裁剪图片失败！", Toast.LENGTH_LONG).show();
                    return ;
                }
                
                // The stream is closed in finally even if decoding throws; decodeStream returns
                // null for data it cannot decode, and that null goes on to the popup.
                InputStream cropStream = mActivity.getContentResolver().openInputStream(mCropUri);
                final Bitmap photoBitmap;
                try
                {
                    photoBitmap = BitmapFactory.decodeStream(cropStream);
                }
                finally
                {
                    cropStream.close();
                }
                // Reuses the popup from open: it clears the message, shows the preview, removes
                // the camera button and turns the gallery button into an upload button, so
                // exitPopup must still be the popup that open created.
                exitPopup.setMsg(null);
                exitPopup.setImageView(photoBitmap);
                exitPopup.setNeutralityListener(null, null);
                exitPopup.setConfirmListener("上传", new ExitPopup.OnClickListener()
                {
                    @Override
                    public void onClick(ExitPopup exitPopup)
                    {
                        // Errors thrown before the request starts, such as a failure to write the
                        // file, are only logged.
                        try
                        {
                            uploadImage(photoBitmap, iv);
                        } 
                        catch (Exception e)
                        {
                            LogUtil.e("",e);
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
                // Runs for every crop result, whether it worked or failed, and deletes both temp
                // files because the bitmap is already in memory or the attempt is over.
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

    private boolean hasSdcard()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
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
        // The user name is passed through string2MD5 and a millisecond timestamp is appended, so
        // repeated uploads get new file names.
        name = CommonUtil.string2MD5(name);
        final File file = new File(Environment.getExternalStorageDirectory() + "/" + name + "_" + System.currentTimeMillis() + ".jpg");

        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            // 100 is the highest JPEG quality; the stream is closed in finally even if compress
            // throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
        finally
        {
            fos.close();
        }

        RequestParams params = new RequestParams();
        // The session token is sent as a "tokenId" header, and the file goes in the body parameter
        // "outputStream".
        params.addHeader("tokenId", Yeah100.loginInfo.tokenId);
        
        HttpUtils httpUtils = new HttpUtils();
        String http = new HttpURL().URL_IMAGE_UPDATE;
        params.addBodyParameter("outputStream", file);
        // The callbacks run after send returns: onStart creates the load dialog, both onFailure
        // and onSuccess dismiss it, and the local file is deleted on either outcome.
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
                // If the message names HttpHostConnectException, a network toast is shown; any
                // other message shows nothing, and only a null exception or null message shows the
                // generic failure toast.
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
                    String resultCode = jsonObject.getString("resultCode");
                    // Success needs result_ok and a non-empty filePath; the two known error codes
                    // show their own string resources, and any other code shows a generic message.
                    if (resultCode.equals(ResultCode.result_ok.resultCode))
                    {
                        String imageId = jsonObject.getString("filePath");
                        if (StringUtil.stringIsNull(imageId))
                        {
                            PromptDialog.showSimpleDialog(mActivity, null, "上传图片失败");
                        }
                        else
                        {
                            // The new photo id feeds the avatar URL with every ".jpg" removed, so
                            // "abc.jpg" becomes URL_IMAGE_GET + "abc".
                            Yeah100.loginInfo.userInfo.photoId = imageId;
                            Yeah100.isUpdateImageId = true;
                            //重置ImageUrl
                            Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET+Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
                            MyToast.showLong(mActivity, "上传头像成功！");
                            // The avatar is reloaded into the given ImageView through the shared
                            // queue, and the popup closes only on success, so after a failure it
                            // stays open and upload can be pressed again.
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
                    // Reached when the response is not JSON or lacks resultCode or filePath; the
                    // finally block still deletes the file and dismisses the dialog.
                    LogUtil.e("JSON异常", e);
                    PromptDialog.showSimpleDialog(mActivity, null, "上传图片发生异常");
                }
                finally
                {
                    if (file.exists())
                    {
                        file.delete();
                    }
                    LoadDialog.dismiss(mLoadDialog);
                }
            }
        });
    }
    
}
