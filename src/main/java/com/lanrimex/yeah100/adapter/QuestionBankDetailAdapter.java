/*
 * Lists the questions filed under one tag. Each row shows the sequence number, the analysis text
 * rendered as HTML with a bold label, the standard answer except for question type "3", a nested
 * list of images, and a delete icon. Confirming a delete builds a one-item CancelQuestion list
 * pairing the question id with this adapter's tag id. It sends that list through the activity's
 * mRequest on the adapter's own Volley queue. On success the handler removes the row and sets the
 * activity's isUpdate flag. stopQueue stops that queue.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.questionlib.QuestionBankDetailActivity;
import com.lanrimex.yeah100.entity.question.CancelQuestion;
import com.lanrimex.yeah100.entity.question.Question;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.ui.CircleImageView;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionBankDetailAdapter extends RecyclerView.Adapter<QuestionBankDetailAdapter.QuestionBankDetailHolder> {

    private LoadDialog mLoadDialog;
    private Context mContext;
    private ArrayList<Question> mList;
    private LayoutInflater mLayoutInflater;
    private QuestionBankDetailActivity mActivity;
    private String mTagId;
    private RequestQueue mQueue;
    private ImageRequest imageRequest;

    public QuestionBankDetailAdapter(Context context, List<Question> list, QuestionBankDetailActivity activity, String tagId) {
        mContext = context;
        // The cast requires the caller to pass an ArrayList; any other List implementation throws
        // ClassCastException here.
        mList = (ArrayList<Question>) list;
        mActivity = activity;
        mTagId = tagId;
        mLayoutInflater = LayoutInflater.from(mContext);
        // Each adapter creates its own request queue, which only stopQueue stops.
        mQueue = Volley.newRequestQueue(mContext);
        imageRequest = ImageRequest.getInstance(mQueue);
    }

    @Override
    public QuestionBankDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_question_bank_detail, parent, false);
        QuestionBankDetailHolder viewHolder = new QuestionBankDetailHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionBankDetailHolder holder, final int position) {
        final Question question = mList.get(position);
        holder.seqNo.setText(question.getSeqNo());
        // A null comment is replaced with "" on the model itself, because string concatenation
        // would otherwise render the word "null".
        if (question.getComment() == null) {
            question.setComment("");
        }
        String comment = "<b>题目分析：</b>" + question.getComment();
        // Html.fromHtml renders the bold label, and any markup inside the comment text is
        // interpreted as well.
        holder.questionCommentTv.setText(Html.fromHtml(comment));
        // Type "3" hides the answer line; other types show the answer, or "无" when the answer is
        // an empty string.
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
        // A fresh image adapter and layout manager are set on each bind, so a recycled row's
        // nested list always shows this question's image urls.
        final QuestionImageAdapter questionImageAdapter = new QuestionImageAdapter(mContext, question.getImageUrls());
        holder.imageRcv.setLayoutManager(new LinearLayoutManager(mContext));
        holder.imageRcv.setAdapter(questionImageAdapter);
        holder.deleteIv.setOnClickListener(new MyOnclickListener(holder, position, questionImageAdapter));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Volley's stop halts the queue's dispatchers, so requests still pending in it are not sent.
     */
    public void stopQueue() {
        mQueue.stop();
    }

    public class QuestionBankDetailHolder extends RecyclerView.ViewHolder {

        private CircleImageView questionHeadCv;
        private TextView userNameTv;
        private TextView seqNo;
        private TextView questionCommentTv;
        private TextView questionStandardAnswerTv;
        private RecyclerView imageRcv;
        private ImageView deleteIv;

        public QuestionBankDetailHolder(View itemView) {
            super(itemView);
            questionHeadCv = (CircleImageView) itemView.findViewById(R.id.question_bank_user_image);
            userNameTv = (TextView) itemView.findViewById(R.id.question_bank_user_name_tv);
            seqNo = (TextView) itemView.findViewById(R.id.question_bank_number_tv);
            questionCommentTv = (TextView) itemView.findViewById(R.id.question_bank_statistic_tv);
            questionStandardAnswerTv = (TextView) itemView.findViewById(R.id.question_standard_answer);
            imageRcv = (RecyclerView) itemView.findViewById(R.id.question_bank_capture_list);
            deleteIv = (ImageView) itemView.findViewById(R.id.item_question_bank_delete);
        }
    }

    class MyOnclickListener implements View.OnClickListener {
        private QuestionBankDetailHolder viewHolder;
        private int position;

        /**
         * Keeps the holder and the bind-time position; the position is later used to pick the
         * question from mList.
         */
        public MyOnclickListener(QuestionBankDetailHolder viewHolder, int position, QuestionImageAdapter questionImageAdapter) {
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_question_bank_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确定要删除该题目吗？");
                    builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The payload is built at confirm time from the entry at the captured
                            // position.
                            unFavoriteQuestionRequest(setCancelQuestionList(mList.get(position)), position);
                        }
                    });
                    builder.setNegativeButton("否", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                    break;

            }
        }
    }

    /**
     * Builds a one-element list whose CancelQuestion carries the question id and a tag list
     * holding only mTagId; for question id "q1" and tag "t1" the result is [{questionId: q1,
     * tagIds: [t1]}].
     */
    private List<CancelQuestion> setCancelQuestionList(Question question) {
        List<CancelQuestion> cancelQuestions = new ArrayList<CancelQuestion>();
        CancelQuestion cancelQuestion = new CancelQuestion();
        cancelQuestion.setQuestionId(question.getQuestionId());
        List<String> tagIds = new ArrayList<String>();
        tagIds.add(mTagId);
        cancelQuestion.setTagIds(tagIds);
        cancelQuestions.add(cancelQuestion);
        return cancelQuestions;
    }

    private void unFavoriteQuestionRequest(List<CancelQuestion> cancelQuestions, final int position) {
        // Shows a progress dialog that is also given this adapter's queue, then enqueues the
        // request built by the activity's mRequest; a response goes to unFavoriteQuestionListener,
        // and a Volley error goes to disposeError.
        mLoadDialog = LoadDialog.show(mContext, null, "删除中...", mQueue);
        JsonObjectRequest request = mActivity.mRequest.unFavoriteQuestionRequest(cancelQuestions, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                unFavoriteQuestionListener(response, position);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mActivity.mRequest.disposeError(mContext, mLoadDialog, error, "删除题目失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * Reads "resultCode". On success it removes the row, sets the activity's isUpdate to true and
     * refreshes the list. Three known error codes map to string resources, and others get a
     * generic toast. A JSON failure is logged and reported as failure, and finally dismisses the
     * dialog on every path.
     */
    private void unFavoriteQuestionListener(JSONObject response, int position) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                mList.remove(position);
                mActivity.isUpdate = true;
                // The full refresh rebinds every row, so each delete listener captures its shifted
                // position after the removal.
                notifyDataSetChanged();
                MyToast.showShort(mContext, "删除题目成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09191_000001E);
            } else if (resultCode.equals(ResultCode.result_300025E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09192_300025E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091999_999999E);
            } else {
                MyToast.showShort(mContext, "删除题目失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "删除题目失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }
}
