/*
 * Shows a list of image address strings as a RecyclerView of thumbnails and opens a full viewer
 * when one is tapped. The constructor keeps the caller's list and an ImageRequest built on the
 * shared queue. onBindViewHolder hands each row's ImageView and string to that ImageRequest and
 * attaches a click listener holding the row's position. A click packs the whole list plus the
 * tapped index into an Intent for QuestionImageActivity.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.questionlib.QuestionImageActivity;
import com.lanrimex.yeah100.http.ImageRequest;

import java.util.ArrayList;
import java.util.List;

public class QuestionImageAdapter extends RecyclerView.Adapter<QuestionImageAdapter.QuestionImageHolder> {

    private Context mContext;
    private ArrayList<String> mList;
    private LayoutInflater mLayoutInflater;
    private ImageRequest imageRequest;
    private RequestQueue mQueue;

    public QuestionImageAdapter(Context context, List<String> list) {
        mContext = context;
        // The cast means callers must pass an ArrayList, or construction throws
        // ClassCastException; the list is kept by reference, not copied here.
        mList = (ArrayList<String>) list;
        mLayoutInflater = LayoutInflater.from(context);
        // All adapter instances share one Volley RequestQueue and hand it to
        // ImageRequest.getInstance.
        mQueue = ImageRequest.sharedQueue(mContext);
        imageRequest = ImageRequest.getInstance(mQueue);
    }

    @Override
    public QuestionImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_question_image_item, parent, false);
        QuestionImageHolder viewHolder = new QuestionImageHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionImageHolder holder, int position) {
        String questionImage = mList.get(position);
        // Passes this row's ImageView and the string at this position to the shared ImageRequest
        // for loading.
        imageRequest.get(holder.itemImage, questionImage);
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than the one it was first bound to.
        holder.itemImage.setOnClickListener(new MyOnclickListener(holder, position, questionImage));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyOnclickListener implements View.OnClickListener {
        private QuestionImageHolder viewHolder;
        private int position;

        public MyOnclickListener(QuestionImageHolder viewHolder, int position, String questionImage) {
            super();
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_question_image:
                    Intent questionIntent = new Intent(mContext, QuestionImageActivity.class);
                    // The whole list goes as a serializable ArrayList extra so the viewer can move
                    // across all images; the index says where to start, e.g. tapping the third
                    // thumbnail sends 2.
                    questionIntent.putExtra("questionlist.image", (ArrayList<String>) mList);
                    questionIntent.putExtra("questionlist.image.index", (int) position);
                    mContext.startActivity(questionIntent);
                    break;
            }
        }
    }

    public class QuestionImageHolder extends RecyclerView.ViewHolder {

        private ImageView itemImage;

        public QuestionImageHolder(View itemView) {
            super(itemView);
            this.itemImage = (ImageView) itemView.findViewById(R.id.item_question_image);
        }
    }
}
