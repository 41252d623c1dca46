/*
 * Lists question topics for the upload screen. Each row shows the topic name and a five-column
 * grid of that topic's question numbers, driven by a QuestionUploadItemAdapter. Only the first row
 * also shows the bitmap given to the constructor. All grids share one range selection, kept in
 * static fields of QuestionUploadItemAdapter and QuestionUploadActivity, so picking numbers in one
 * grid affects the others.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.question.QuestionTopic;
import com.lanrimex.yeah100.http.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class QuestionUploadAdapter extends RecyclerView.Adapter<QuestionUploadAdapter.QuestionUploadHolder> {

    private Context mContext;
    private ArrayList<QuestionTopic> mList;
    private Bitmap mUploadBitmap;
    private LayoutInflater mLayoutInflater;
    private ImageRequest imageRequest;
    private RequestQueue mQueue;
    private Uri croUrl;

    public QuestionUploadAdapter(Context context, List<QuestionTopic> list, Bitmap uploadBitmap) {
        mContext = context;
        // The list must be an ArrayList, or the cast throws ClassCastException.
        mList = (ArrayList<QuestionTopic>) list;
        mUploadBitmap = uploadBitmap;
        mLayoutInflater = LayoutInflater.from(context);
        mQueue = ImageRequest.sharedQueue(mContext);
        imageRequest = ImageRequest.getInstance(mQueue);
    }

    @Override
    public QuestionUploadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_question_topic, parent, false);
        QuestionUploadHolder viewHolder = new QuestionUploadHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionUploadHolder holder, int position) {
        QuestionTopic questionTopic = mList.get(position);

        // The bitmap appears only above the first topic; every other row sets GONE so a recycled
        // row neither keeps the picture nor its space.
        if (mList.size() != 0 && position == 0) {
            holder.questionIv.setVisibility(View.VISIBLE);
            holder.questionIv.setImageBitmap(mUploadBitmap);
        } else {
            holder.questionIv.setVisibility(View.GONE);
        }
        // A fresh inner adapter is built on each bind, so grid colors come only from each number's
        // upload flag; a highlight painted by a click does not survive the row being rebound.
        QuestionUploadItemAdapter questionUploadItemAdapter = new QuestionUploadItemAdapter(mContext, questionTopic.getQuestionNos(), questionTopic.getTopicType());
        holder.questionTypeTv.setText(questionTopic.getTopicName());
        holder.questionNoRv.setAdapter(questionUploadItemAdapter);
        // Five columns, e.g. 12 question numbers lay out as rows of 5, 5 and 2.
        holder.questionNoRv.setLayoutManager(new GridLayoutManager(mContext, 5));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class QuestionUploadHolder extends RecyclerView.ViewHolder {

        private RecyclerView questionNoRv;
        private TextView questionTypeTv;
        private ImageView questionIv;

        public QuestionUploadHolder(View itemView) {
            super(itemView);

            this.questionNoRv = (RecyclerView) itemView.findViewById(R.id.question_topic_select_rv);
            this.questionTypeTv = (TextView) itemView.findViewById(R.id.question_topic_type);
            this.questionIv = (ImageView) itemView.findViewById(R.id.item_question_topic_image);
        }
    }
}
