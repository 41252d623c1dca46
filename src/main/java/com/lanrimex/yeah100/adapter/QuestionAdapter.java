/*
 * Shows Question objects as RecyclerView rows and handles four actions on each row: favorite or
 * unfavorite, add image, delete and edit. onBindViewHolder fills a row and attaches a
 * MyOnclickListener to each action icon. A click stores that row's position and nested image
 * adapter in mPosition and mQuestionImageAdapter, which the later asynchronous callbacks read. An
 * image upload takes two requests: an xUtils file post, then a Volley request that attaches the
 * returned URL to the question. A delete removes the row at once and puts a backup copy back
 * unless the server answers with the ok code.
 */
package com.lanrimex.yeah100.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.questionlib.QuestionCommentActivity;
import com.lanrimex.yeah100.act.questionlib.QuestionFavoriteActivity;
import com.lanrimex.yeah100.act.questionlib.QuestionListActivity;
import com.lanrimex.yeah100.entity.question.CancelQuestion;
import com.lanrimex.yeah100.entity.question.Question;
import com.lanrimex.yeah100.entity.question.QuestionUploadImage;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.ui.CircleImageView;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionHolder> {
    /**
     * Used for inflating, toasts, drawables and dialogs. It is kept apart from mActivity, which is
     * needed for startActivityForResult and the shared request helper.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<Question> mList;
    /**
     * The constructor casts the Activity argument to this type, so passing any other activity
     * throws ClassCastException at construction.
     */
    private QuestionListActivity mActivity;
    /**
     * Row index of the last clicked action. setUploadImagePara and getQuestionAddImageListener
     * read it, so it must be set by a click before uploadImage is called.
     */
    private int mPosition;
    /**
     * One dialog slot shared by the unfavorite, upload and delete flows. Each flow overwrites it
     * when it shows its dialog, and its callbacks dismiss whatever is stored here.
     */
    private LoadDialog mLoadDialog;
    /**
     * Copy of mList taken before an optimistic delete. After a failed delete it is assigned back
     * to mList.
     */
    private List<Question> mBakupList;
    private RequestQueue mQueue;
    private String mExaminationId;
    /**
     * Nested image adapter of the last clicked row. After a successful upload it is notified so
     * the new image URL appears in that row.
     */
    private QuestionImageAdapter mQuestionImageAdapter;

    public QuestionAdapter(Context context, Activity activity,
                           List<Question> list, String examinationId,
                           RequestQueue queue) {
        mContext = context;
        // A Volley RequestQueue is kept alongside the activity: the activity's mRequest builds the
        // JsonObjectRequests, and this queue sends them.
        mActivity = (QuestionListActivity) activity;
        mList = list;
        mQueue = queue;
        mExaminationId = examinationId;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public QuestionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.item_qustion, viewGroup, false);
        QuestionHolder viewHolder = new QuestionHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionHolder holder, int position) {
        // A null comment is replaced with an empty string on the model itself, so later binds of
        // the same question skip this check and the label is never followed by the text "null".
        Question question = mList.get(position);
        holder.seqNo.setText(question.getSeqNo());
        // 题目分析
        if (question.getComment() == null) {
            question.setComment("");
        }
        // The label is bold HTML, so the comment text is parsed by Html.fromHtml too; any markup
        // inside the comment is rendered rather than shown literally.
        String comment = "<b>题目分析：</b>" + question.getComment();
        holder.questionCommentTv.setText(Html.fromHtml(comment));

        // Type "3" hides the standard-answer line. Every other type shows it, with a fixed "none"
        // text when the answer is empty. getAnswer() is dereferenced, so a null answer here throws
        // NullPointerException.
        if (!question.getQuestionType().equals("3")) {
            holder.questionStandardAnswerTv.setVisibility(View.VISIBLE);
            if (question.getAnswer().equals("")) {
                holder.questionStandardAnswerTv.setText("标准答案：无");
            } else {
                holder.questionStandardAnswerTv.setText("标准答案：" + question.getAnswer());
            }

        } else {
            holder.questionStandardAnswerTv.setVisibility(View.GONE);
        }

        // A new image adapter is created on every bind, and the same instance is handed to the
        // four listeners below. That way a click can publish exactly this row's adapter through
        // mQuestionImageAdapter.
        QuestionImageAdapter questionImageAdapter = new QuestionImageAdapter(mContext, question.getImageUrls());
        holder.imageRcv.setLayoutManager(new LinearLayoutManager(mContext));
        holder.imageRcv.setAdapter(questionImageAdapter);
        // 收藏显示
        if (question.getFavoriated() == 0) {
            holder.collectIv.setImageDrawable(ResourcesUtil
                    .getDrawable(mContext, R.drawable.question_uncollect_selector));
        } else if (question.getFavoriated() == 1) {
            holder.collectIv.setImageDrawable(ResourcesUtil
                    .getDrawable(mContext, R.drawable.question_collect_selector));
        }

        // The position is captured at bind time. Each listener keeps that index until the row is
        // bound again, and onClick looks up mList with it.
        holder.itemAddIv.setOnClickListener(new MyOnclickListener(holder, position, questionImageAdapter));
        holder.deleteIv.setOnClickListener(new MyOnclickListener(holder, position, questionImageAdapter));
        holder.editIv.setOnClickListener(new MyOnclickListener(holder, position, questionImageAdapter));
        holder.collectIv.setOnClickListener(new MyOnclickListener(holder, position, questionImageAdapter));

    }

    /**
     * 填写取消收藏列表
     */
    private List<CancelQuestion> setCancelQuestionList(Question question) {
        List<CancelQuestion> cancelQuestions = new ArrayList<>();
        CancelQuestion cancelQuestion = new CancelQuestion();
        cancelQuestion.setQuestionId(question.getQuestionId());
        cancelQuestion.setTagIds(null);
        cancelQuestions.add(cancelQuestion);
        return cancelQuestions;
    }

    /**
     * 取消收藏问题
     */
    private void unFavoriteQuestionRequest(final List<CancelQuestion> cancelQuestions, final Question question) {
        // The queue is passed to LoadDialog.show here, unlike the delete flow's boolean argument.
        // The dialog is stored in mLoadDialog so both the success and the error callback can
        // dismiss it.
        mLoadDialog = LoadDialog.show(mContext, null, "取消中...", mQueue);
        JsonObjectRequest request = mActivity.mRequest.unFavoriteQuestionRequest(
                cancelQuestions, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        unFavoriteQuestionListener(response, question);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.mRequest.disposeError(mContext, mLoadDialog, error, "取消收藏失败");
                    }
                });
        mQueue.add(request);

    }


    /**
     * Only the ok code flips the model to unfavorited and redraws, so the icon switches back to
     * the uncollected drawable. Each known error code maps to its own string resource, and any
     * other code falls through to a generic failure toast.
     */
    private void unFavoriteQuestionListener(JSONObject response, Question question) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                question.setFavoriated(0);
                notifyDataSetChanged();
                MyToast.showShort(mContext, "取消收藏成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09191_000001E);
            } else if (resultCode.equals(ResultCode.result_300025E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09192_300025E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091999_999999E);
            } else {
                MyToast.showShort(mContext, "取消收藏失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "取消收藏失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 上传题目图片
     */
    public void uploadImage(final Bitmap bitmap) throws Exception {
        String name = Yeah100.loginInfo.userInfo.name;
        // The file name is the MD5 of the user name plus the current milliseconds and .jpg. Two
        // uploads by the same user therefore differ only by the timestamp.
        String encoderName = CommonUtil.string2MD5(name);
        final File file = new File(Environment.getExternalStorageDirectory() + "/"
                + encoderName + "_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = new FileOutputStream(file);
        // Quality 100 gives the largest JPEG output. The stream is flushed and closed before the
        // request is built, so the whole file exists when xUtils reads it.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();

        RequestParams params = new RequestParams();
        params.addHeader("tokenId", Yeah100.loginInfo.tokenId);
        HttpUtils httpUtils = new HttpUtils();
        String http = new HttpURL().URL_NEW_QUESTION_UPLOAD;
        params.addBodyParameter("outputStream", file);
        params.addBodyParameter("examinationId", mExaminationId);

        httpUtils.send(HttpRequest.HttpMethod.POST, http, params, new RequestCallBack<Object>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                LogUtil.d(total + ":" + current + ":" + isUploading);
            }

            @Override
            public void onStart() {
                // The dialog is shown in onStart rather than before send, so it exists only once
                // xUtils begins the request.
                mLoadDialog = LoadDialog.show(mActivity, null, "正在上传...");
            }

            @Override
            public void onFailure(HttpException exception, String s) {
                // A missing exception or message shows a generic failure, and a connection-refused
                // message shows a network-off toast. A message that names neither shows no toast,
                // but the dialog is still closed and the file removed.
                if (exception == null || exception.getMessage() == null) {
                    MyToast.showLong(mContext, "上传图片失败");
                } else if (exception.getMessage().contains("HttpHostConnectException")) {
                    MyToast.showLong(mContext, "网络已断开");
                }
                LoadDialog.dismiss(mLoadDialog);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // The result is cast to String. The server reply is parsed as JSON, and its
                // resultCode decides whether the second request runs.
                String result = (String) responseInfo.result;
                // Starts empty so the finally block's comparison works even when parsing throws
                // before resultCode is assigned. The empty value then counts as not ok, and the
                // dialog is dismissed.
                String resultCode = "";
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    resultCode = jsonObject.getString("resultCode");
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        // optString returns an empty string when imageUrl is absent. That case is
                        // treated as a failure and dismisses the dialog here, because the finally
                        // block skips dismissal when the code is ok.
                        String orinImageUrl = jsonObject.optString("imageUrl");
                        if (StringUtil.stringIsNull(orinImageUrl)) {
                            MyToast.showShort(mContext, "上传图片失败");
                            LoadDialog.dismiss(mLoadDialog);
                        } else {
                            QuestionUploadImage questionUploadImagePara =
                                    setUploadImagePara(bitmap, orinImageUrl);
                            questionAddImageRequest(questionUploadImagePara);
                        }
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
                    if (file.exists()) {
                        file.delete();
                    }
                    // Only a non-ok outcome closes the dialog here. On ok the dialog stays up for
                    // questionAddImageRequest, or it was already closed in the empty-URL branch
                    // above.
                    if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                        LoadDialog.dismiss(mLoadDialog);
                    }

                }

            }
        });
    }

    /**
     * 设置图片上传参数
     */
    private QuestionUploadImage setUploadImagePara(Bitmap bitmap, String orinImageUrl) {
        QuestionUploadImage questionUploadImage = new QuestionUploadImage();
        questionUploadImage.setExaminationId(mExaminationId);
        questionUploadImage.setQuestionId(mList.get(mPosition).getQuestionId());
        questionUploadImage.setCompressWidth(bitmap.getWidth());
        questionUploadImage.setWidth(bitmap.getWidth());
        questionUploadImage.setHeight(bitmap.getHeight());
        questionUploadImage.setLeftMargin(0);
        questionUploadImage.setTopMargin(0);
        questionUploadImage.setImageUrl(orinImageUrl);
        return questionUploadImage;
    }

    /**
     * 添加图片到添加到服务器
     */
    private void questionAddImageRequest(QuestionUploadImage questionUploadImage) {
        JsonObjectRequest request = mActivity.mRequest.questionAddImageRequest(
                questionUploadImage, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getQuestionAddImageListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mActivity.mRequest.disposeError(mContext, mLoadDialog, error,
                                "上传图片失败");
                    }
                });
        mQueue.add(request);

    }

    /**
     * On ok, the URL returned by this second request is appended to the clicked question's
     * imageUrls, and only that row's image adapter is refreshed. getString throws when imageUrl is
     * missing, which lands in the catch branch with a failure toast.
     */
    private void getQuestionAddImageListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                String cropImageUrl = response.getString("imageUrl");
                if (StringUtil.stringIsNull(cropImageUrl)) {
                    MyToast.showLong(mContext, "上传图片失败");
                } else {
                    mList.get(mPosition).getImageUrls().add(cropImageUrl);
                    mQuestionImageAdapter.notifyDataSetChanged();
                    MyToast.showShort(mContext, "上传成功");
                }
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09111_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09112_300001E);
            } else if (resultCode.equals(ResultCode.result_300024E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09113_300024E);
            } else if (resultCode.equals(ResultCode.result_300027E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09114_300027E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091199_999999E);
            } else {
                MyToast.showShort(mContext, "上传图片失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "上传图片失败");
        } finally {
            // Always dismisses. This is where the dialog opened in uploadImage's onStart closes on
            // the success path.
            LoadDialog.dismiss(mLoadDialog);
        }

    }

    /**
     * 删除题目请求
     */
    private void deleteQuestionRequest(Question question) {
        mLoadDialog = LoadDialog.show(mContext, null, "删除中...", false);
        // keep a copy so the list can be restored if the deletion fails
        mBakupList = new ArrayList<>(mList);
        // Removal goes through List.remove(Object), which uses equals on Question, so the first
        // matching entry is removed, not necessarily the one at a given index.
        mList.remove(question);
        notifyDataSetChanged();
        List<String> questionIds = new ArrayList<>();
        questionIds.add(question.getQuestionId());
        JsonObjectRequest request = mActivity.mRequest.deleteQuestionRequest(mExaminationId,
                questionIds, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        deleteQuestionListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Assigns the backup copy rather than re-inserting the question. From here
                        // on mList is a different list object from the one passed to the
                        // constructor.
                        mList = mBakupList;
                        notifyDataSetChanged();
                        mActivity.mRequest.disposeError(mContext, mLoadDialog, error,
                                "删除失败");
                    }
                });
        mQueue.add(request);

    }

    /**
     * The row is already gone, so success only refreshes and shows a toast. Each error code gets
     * its own string resource.
     */
    private void deleteQuestionListener(JSONObject response) {
        // Empty until parsed, so a JSON failure also counts as not ok and triggers the restore in
        // finally.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                notifyDataSetChanged();
                MyToast.showShort(mContext, "删除成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09151_000001E);
            } else if (resultCode.equals(ResultCode.result_100012E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09152_100012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09153_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091599_999999E);
            } else {
                MyToast.showShort(mContext, "删除失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "删除失败");
        } finally {
            // Restores the pre-delete snapshot whenever the reply is anything but the ok code,
            // including a parse failure. The null check covers a call without a prior
            // deleteQuestionRequest.
            if (!resultCode.equals(ResultCode.result_ok.resultCode) && mBakupList != null) {
                mList = mBakupList;
                notifyDataSetChanged();
            }
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Per-view click handler created in onBindViewHolder. It carries the bound position and the
     * row's image adapter, and dispatches on the clicked view id.
     */
    class MyOnclickListener implements View.OnClickListener {
        private QuestionHolder viewHolder;
        private int position;
        private QuestionImageAdapter questionImageAdapter;

        public MyOnclickListener(QuestionHolder viewHolder, int position, QuestionImageAdapter questionImageAdapter) {
            this.viewHolder = viewHolder;
            this.position = position;
            this.questionImageAdapter = questionImageAdapter;
        }

        @Override
        public void onClick(View v) {
            // Written before the switch so that any asynchronous flow this click starts, such as
            // an image upload, finds this row in the adapter's shared fields.
            mPosition = position;
            mQuestionImageAdapter = questionImageAdapter;
            switch (v.getId()) {

                case R.id.item_question_collect: {
                    // 收藏
                    final Question question = mList.get(position);
                    // Not favorited opens QuestionFavoriteActivity with the question and
                    // examination id. Favorited asks for confirmation, then sends the unfavorite
                    // request. Other values do nothing.
                    if (question.getFavoriated() == 0) {
                        Intent intent = new Intent(mContext, QuestionFavoriteActivity.class);
                        intent.putExtra("question_update", (Serializable) mList.get(position));
                        intent.putExtra("examinationId", mExaminationId);
                        // Request code 336 lets the activity's onActivityResult tell this launch
                        // apart from the edit screen, which uses 320.
                        mActivity.startActivityForResult(intent, 336);
                    } else if (question.getFavoriated() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage("确定要取消收藏吗？");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                unFavoriteQuestionRequest(setCancelQuestionList(question), question);
                            }
                        });
                        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                }
                break;
             case R.id.item_question_add:
                 // 添加
                 mActivity.upLoadType = 1;
                 mActivity.mImageSelectHolder.open(v, "image_question");
                 break;
            case R.id.item_question_delete:
                // 删除
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
                dialogBuilder.setMessage("确定要删除该题目吗？");
                dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read when the user confirms, not when the dialog opens.
                        // The index used is still the one captured at bind time.
                        deleteQuestionRequest(mList.get(MyOnclickListener.this.position));
                    }
                });
                dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
              break;
            case R.id.item_question_edit:
                // 编辑
                Intent intent = new Intent(mContext, QuestionCommentActivity.class);
                // The question is passed as a Serializable extra, so the edit screen receives a
                // serialized copy of the question.
                intent.putExtra("question_update", (Serializable) mList.get(position));
                intent.putExtra("examinationId", mExaminationId);
                mActivity.startActivityForResult(intent, 320);
                break;
            }

        }

    }

    /**
     * Caches the row's child views once per inflated layout, so onBindViewHolder does no
     * findViewById lookups.
     */
    public class QuestionHolder extends RecyclerView.ViewHolder {
        private CircleImageView questionHeadCv;
        private TextView userNameTv;
        private TextView seqNo;
        private TextView questionCommentTv;
        private TextView questionStandardAnswerTv;
        private RecyclerView imageRcv;
        private ImageView itemAddIv;
        private ImageView deleteIv;
        private ImageView editIv;
        private ImageView collectIv;
        private LinearLayout itemLl;

        public QuestionHolder(View itemView) {
            super(itemView);
            questionHeadCv = (CircleImageView) itemView.findViewById(R.id.question_user_image);
            userNameTv = (TextView) itemView.findViewById(R.id.question_user_name_tv);
            seqNo = (TextView) itemView.findViewById(R.id.question_number_tv);
            questionCommentTv = (TextView) itemView.findViewById(R.id.question_statistic_tv);
            questionStandardAnswerTv = (TextView) itemView.findViewById(R.id.question_standard_answer);
            // A nested RecyclerView that shows the question's image URLs. Its adapter and layout
            // manager are replaced on each bind.
            imageRcv = (RecyclerView) itemView.findViewById(R.id.question_capture_list);
            deleteIv = (ImageView) itemView.findViewById(R.id.item_question_delete);
            itemAddIv = (ImageView) itemView.findViewById(R.id.item_question_add);
            editIv = (ImageView) itemView.findViewById(R.id.item_question_edit);
            collectIv = (ImageView) itemView.findViewById(R.id.item_question_collect);
            itemLl = (LinearLayout) itemView.findViewById(R.id.question_item_ll);
        }

    }
}
