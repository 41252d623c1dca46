/*
 * Lets a user attach one cropped image to a single question number or a range of question numbers
 * in an examination, then submits it to the server in two steps. initData decodes the image from
 * the Uri passed in the intent, deletes the temporary files and builds the adapter. configView
 * then loads the examination's question topics into the list the adapter shows. The toolbar submit
 * item turns the static TOPIC_NO_BEGIN and TOPIC_NO_END values into a number string, writes the
 * bitmap to a JPEG and posts it. The image URL that comes back is sent in a second request
 * describing the whole image, and the load dialog opened at upload start stays up until the last
 * step ends.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.QuestionUploadAdapter;
import com.lanrimex.yeah100.entity.question.QuestionTopic;
import com.lanrimex.yeah100.entity.question.QuestionUploadImage;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.ImageSelectHolder;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionUploadActivity extends BaseActivity {

    private Toolbar mToolBar;
    private ImageView mUploadIv;

    private QuestionUploadAdapter mAdapter;
    private List<QuestionTopic> mList;
    private LoadDialog mLoadDialog;
    /**
     * Shared request builder whose Volley requests are added to mQueue; its disposeError handles
     * the error callbacks of both Volley calls.
     */
    public QuestionRequest mRequest;

    private RecyclerView mQuestionUploadLv;
    private String mExaminationId;
    /**
     * Built when submit is pressed and read later by setUploadImagePara, so it holds either one
     * number such as "5" or an ordered range such as "3-7".
     */
    private String uploadNo;

    /**
     * Decoded once in initData; the adapter displays it, uploadImage writes it to the JPEG, and
     * setUploadImagePara reads its size.
     */
    private Bitmap mUploadBitmap;

    private Uri croUrl;

    /**
     * These are static, so a value set while one screen is open is still there for the next
     * instance until finishActivity clears them; an empty string means "not chosen".
     */
    public static String TOPIC_NO_BEGIN = "";
    public static String TOPIC_NO_END = "";
    public static String TOPIC_TYPE = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_upload);

        // initData must run before initView, because it creates the adapter that initView attaches
        // to the RecyclerView.
        initData();

        initView();

        configView();
    }

    private void initData() {
        mList = new ArrayList<QuestionTopic>();
        mRequest = QuestionRequest.getInstance();
        mExaminationId = getIntent().getStringExtra("examinationId");

        croUrl = getIntent().getParcelableExtra("question_upload_url");
        try {
            // The bitmap is decoded into memory first, so the temporary files can be deleted
            // afterwards. The deletes below run only if decoding did not throw.
            mUploadBitmap = CommonUtil.decodeBitmap(mContext, croUrl);

            ImageSelectHolder.isDisable = true;
            if (ImageSelectHolder.mTempFile != null && ImageSelectHolder.mTempFile.exists())
                ImageSelectHolder.mTempFile.delete();

            if (croUrl != null) {
                File cropFile = new File(croUrl.getPath());
                if (cropFile != null && cropFile.exists()) {
                    cropFile.delete();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On an IOException mUploadBitmap stays null, so the screen reports failure and
            // finishes. onCreate still continues, and the adapter is built with a null bitmap.
            if (mUploadBitmap == null) {
                MyToast.showShort(mContext, "上传图片失败");
                finishActivity();
            }
        }
        mAdapter = new QuestionUploadAdapter(mContext, mList, mUploadBitmap);
    }

    private void initView() {
        mQuestionUploadLv = (RecyclerView) findViewById(R.id.question_topic_select);
        mQuestionUploadLv.setAdapter(mAdapter);
        mQuestionUploadLv.setLayoutManager(new LinearLayoutManager(this));

        mToolBar = (Toolbar) findViewById(R.id.toolbar_question_upload);
        mToolBar.setTitle("上传题目");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.question_upload_summit:
                        try {
                            // Submitting needs at least a starting number; without one the click
                            // is consumed and nothing is sent.
                            if (TOPIC_NO_BEGIN.equals("")) {
                                MyToast.showShort(mContext, "请选择题号");
                                return true;
                            }

                            // The two numbers are put in ascending order, so begin "7" and end "3"
                            // give "3-7". A non-numeric value makes Integer.valueOf throw, and the
                            // catch below shows the failure toast.
                            if (!TOPIC_NO_END.equals("")) {
                                int topicNoBegin = Integer.valueOf(TOPIC_NO_BEGIN);
                                int topicNoEnd = Integer.valueOf(TOPIC_NO_END);
                                if (topicNoBegin > topicNoEnd) {
                                    uploadNo = TOPIC_NO_END + "-" + TOPIC_NO_BEGIN;
                                } else {
                                    uploadNo = TOPIC_NO_BEGIN + "-" + TOPIC_NO_END;
                                }
                            } else {
                                uploadNo = TOPIC_NO_BEGIN;
                            }

                            // Any exception from writing the file (for example the
                            // FileOutputStream failing) is caught below and shown as an upload
                            // failure.
                            uploadImage(mUploadBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            MyToast.showShort(mContext, "上传图片失败");
                        }

                        break;
                    default:
                        break;
                }
                // Returning true marks every menu click as handled, including unknown items.
                return true;
            }
        });

    }

    private void configView() {
        getQuestionNosRequest();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through finishActivity so the static selections are cleared and RESULT_OK is
        // set, the same as the navigation icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void getQuestionNosRequest() {
        // PaperType.NONE here matches the paper type that setUploadImagePara later sends with the
        // upload.
        JsonObjectRequest request = mRequest.getQuestionNosRequest(mExaminationId, PaperType.NONE,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        getQuestionNosListener(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取题号失败");

                    }
                });
        mQueue.add(request);
    }

    /**
     * Only a success code with a non-empty topic array adds rows; every other outcome leaves the
     * list as it was or clears it and shows a toast.
     */
    private void getQuestionNosListener(JSONObject response) {
        try {
            String code = response.getString("resultCode");
            if (code.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("topics");
                Gson gson = new Gson();
                Type type = new TypeToken<List<QuestionTopic>>() {
                }.getType();
                // Gson converts the "topics" JSON array into QuestionTopic objects through the
                // TypeToken's generic list type.
                List<QuestionTopic> topicList = gson.fromJson(jsonArray.toString(), type);

                if (topicList != null && topicList.size() != 0) {
                    // New topics are appended to the list the adapter already holds, so
                    // notifyDataSetChanged below is enough to refresh the view.
                    mList.addAll(topicList);
                } else {
                    MyToast.showShort(mContext, "还没设置题型，请设置题型后再上传");
                    mList.clear();
                }

                mAdapter.notifyDataSetChanged();
            } else if (code.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09141_000001E);
            } else if (code.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09142_300001E);
            } else if (code.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091499_999999E);
            } else {
                MyToast.showShort(mContext, "获取题号失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取题号失败");
        } finally {
            // Runs for every outcome, including a JSONException. No dialog is opened before this
            // request, so mLoadDialog may still be null here.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    public void uploadImage(Bitmap photo) throws Exception {
        String name = Yeah100.loginInfo.userInfo.name;
        // The file name combines the MD5 of the logged-in user's name with the current time in
        // milliseconds, so two uploads in a row get different names.
        String userName = CommonUtil.string2MD5(name);

        final File file = new File(Environment.getExternalStorageDirectory() + "/" + userName + "_" + System.currentTimeMillis() + ".jpg");
        // The bitmap is written to external storage at JPEG quality 100, and the stream is closed
        // even if compress throws.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } finally {
            outputStream.close();
        }

        RequestParams requestParams = new RequestParams();
        requestParams.addHeader("tokenId", Yeah100.loginInfo.tokenId);
        HttpUtils httpUtils = new HttpUtils();

        String url = new HttpURL().URL_NEW_QUESTION_UPLOAD;

        // The JPEG goes in the multipart body under the part name "outputStream", together with
        // the examination id; the token travels in the tokenId header.
        requestParams.addBodyParameter("outputStream", file);
        requestParams.addBodyParameter("examinationId", mExaminationId);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<Object>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.d(total + ":" + current + ":" + isUploading);
            }

            @Override
            public void onStart() {
                // The dialog opened here is shared by both upload steps and is dismissed by
                // whichever callback ends the chain.
                mLoadDialog = LoadDialog.show(mContext, null, "正在上传...");
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (e != null && e.getMessage() != null) {
                    String message = e.getMessage();
                    if (message.contains("HttpHostConnectException")) {
                        MyToast.showLong(mContext, "网络已断开");
                    }
                } else {
                    MyToast.showLong(mContext, "上传图片失败");
                }

                LoadDialog.dismiss(mLoadDialog);

                // The temporary JPEG is removed after a failed post so no copies are left on
                // storage.
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                String resultCode = "";
                // The raw response body is taken as a string and parsed as JSON here, because
                // xUtils returns it untyped.
                String responseJson = (String) responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    resultCode = jsonObject.getString("resultCode");
                    // On success the dialog stays open and the second request is started with the
                    // returned image URL; every other branch ends the chain here.
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        String orinImageUrl = jsonObject.optString("imageUrl");
                        if (StringUtil.stringIsNull(orinImageUrl)) {
                            MyToast.showShort(mContext, "上传图片失败");
                            LoadDialog.dismiss(mLoadDialog);
                            return;
                        }
                        QuestionUploadImage uploadImage = setUploadImagePara(mUploadBitmap, orinImageUrl);
                        questionUpLoadImageCutRequest(uploadImage);
                    } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                        MyToast.showShort(mContext, R.string.questionlib_09131_000001E);
                    } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                        MyToast.showShort(mContext, R.string.questionlib_09132_300001E);
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        MyToast.showShort(mContext, R.string.questionlib_091399_999999E);
                    } else {
                        MyToast.showShort(mContext, "上传图片失败");
                    }
                } catch (JSONException e) {
                    LogUtil.e("JSON异常", e);
                    MyToast.showShort(mContext, "上传图片失败");
                } finally {
                    // The JPEG is always deleted once the server has answered. The dialog is
                    // dismissed here only if the result code was not OK, because on OK
                    // questionUpLoadImageCutListener dismisses it.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!resultCode.equals(ResultCode.result_ok.resultCode))
                        LoadDialog.dismiss(mLoadDialog);
                }
            }
        });
    }

    /**
     * Describes the whole image as the question area: zero margins, with width and compressWidth
     * both equal to the bitmap width. An 800x600 bitmap gives compressWidth 800, width 800, height
     * 600 and margins 0.
     */
    private QuestionUploadImage setUploadImagePara(Bitmap cropBitmap, String imageUrl) {
        QuestionUploadImage uploadImage = new QuestionUploadImage();
        uploadImage.setExaminationId(mExaminationId);
        uploadImage.setSeqNo(uploadNo);
        uploadImage.setPaperType(PaperType.NONE);
        uploadImage.setCompressWidth(cropBitmap.getWidth());
        uploadImage.setWidth(cropBitmap.getWidth());
        uploadImage.setHeight(cropBitmap.getHeight());
        uploadImage.setLeftMargin(0);
        uploadImage.setTopMargin(0);
        uploadImage.setImageUrl(imageUrl);
        // This sends a fixed question type of 1 together with the role name of the current login.
        uploadImage.setQuestionType(1);
        uploadImage.setRole(Yeah100.mRoleEnum.name);
        return uploadImage;
    }

    private void questionUpLoadImageCutRequest(QuestionUploadImage uploadImage) {
        JsonObjectRequest jsonObjectRequest = mRequest.questionUpLoadImageCutRequest(uploadImage, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                questionUpLoadImageCutListener(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error in this second step goes to the shared error handler, which is
                // passed the dialog still open from the upload.
                mRequest.disposeError(mContext, mLoadDialog, error, "上传题目失败");
            }
        });
        mQueue.add(jsonObjectRequest);
    }

    private void questionUpLoadImageCutListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // Success needs both an OK code and a non-empty imageUrl; only then is the event
            // logged and the screen closed.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                String imageUrl = response.getString("imageUrl");
                if (StringUtil.stringIsNull(imageUrl)) {
                    // This early return still runs the finally block, so the dialog is dismissed
                    // in this case too.
                    MyToast.showLong(mContext, "上传题目失败");
                    return;
                }
                UMengUtil.onEvent(mContext, "question_upload");
                finishActivity();
                MyToast.showShort(mContext, "上传成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09121_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09122_300001E);
            } else if (resultCode.equals(ResultCode.result_300024E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09123_300024E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091299_999999E);
            } else {
                MyToast.showShort(mContext, "上传题目失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "上传题目失败");
        } finally {
            // This is the last step of the upload chain, so the dialog is dismissed here for every
            // result.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * Every exit path (navigation icon, back key, decode failure and successful upload) comes
     * through here. It clears the static selections so the next opening starts empty, and returns
     * RESULT_OK with the original intent.
     */
    private void finishActivity() {
        TOPIC_NO_BEGIN = "";
        TOPIC_NO_END = "";
        TOPIC_TYPE = "";

        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        IntentUtil.finishActivity(QuestionUploadActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_question_upload, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue that both Volley requests were added to is stopped when the screen is
        // destroyed.
        mQueue.stop();
    }

}
