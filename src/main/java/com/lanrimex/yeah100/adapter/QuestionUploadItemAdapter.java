/*
 * Shows one topic's question numbers as a grid and lets the user mark a begin and an end number
 * for a range to upload. The selection is global. Begin and end numbers and the topic type live in
 * static fields of QuestionUploadActivity. Positions and the begin grid live in static fields
 * here, so every instance (one per topic row) shares them. A click on a not-yet-uploaded cell
 * moves through the states: nothing chosen, then begin chosen, then end chosen, then cleared. An
 * end that lies in another grid, or spans an uploaded number, clears everything and shows a toast.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.questionlib.QuestionUploadActivity;
import com.lanrimex.yeah100.entity.question.QuestionUploadNo;
import com.lanrimex.yeah100.utils.MyToast;

import java.util.List;

public class QuestionUploadItemAdapter extends RecyclerView.Adapter<QuestionUploadItemAdapter.QuestionUploadItemHolder> {

    /**
     * Indexes into the begin grid's list; both are reset to 0 whenever the selection is cleared.
     */
    public static int beginNoPosition;
    public static int endNoPosition;
    // Adapter whose grid holds the begin cell of the current range.
    private static QuestionUploadItemAdapter rangeAdapter;
    private Context mContext;
    private String questionType;
    private List<QuestionUploadNo> mList;
    private LayoutInflater mInflater;

    public QuestionUploadItemAdapter(Context context, List<QuestionUploadNo> list, String topicType) {
        mContext = context;
        mList = list;
        questionType = topicType;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public QuestionUploadItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_question_topic_item, parent, false);
        QuestionUploadItemHolder viewHolder = new QuestionUploadItemHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionUploadItemHolder holder, int position) {
        QuestionUploadNo questionUploadNo = mList.get(position);
        holder.questionNo.setText(questionUploadNo.getQuestionNo());

        int isUpload = questionUploadNo.getIsUpload();
        // An upload flag of 0 means not uploaded; any other value is painted as uploaded.
        if (isUpload == 0) {
            holder.questionItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_null));
        } else {
            holder.questionItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_double));
        }

        holder.questionItem.setOnClickListener(new MyOnclickListener(holder, position, questionUploadNo));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    //判断所选题目中是否包含了已上传题目
    private boolean isContainUploaded() {
        // Orders the pair so the scan runs upward, e.g. begin 7 and end 3 become 3 and 7; the swap
        // is written back to the static fields. It reads this adapter's list, so it is only called
        // once both ends are known to be in the same grid.
        if (beginNoPosition > endNoPosition) {
            int temp = beginNoPosition;
            beginNoPosition = endNoPosition;
            endNoPosition = temp;
        }
        // Both ends are included in the scan.
        for (int i = beginNoPosition; i <= endNoPosition; i++) {
            if (mList.get(i).getIsUpload() != 0) {
                return true;
            }
        }
        return false;
    }

    public class QuestionUploadItemHolder extends RecyclerView.ViewHolder {

        public TextView questionNo;
        public LinearLayout questionItem;

        public QuestionUploadItemHolder(View itemView) {
            super(itemView);
            this.questionNo = (TextView) itemView.findViewById(R.id.item_question_topic_no);
            this.questionItem = (LinearLayout) itemView.findViewById(R.id.item_question_topic_ll);
        }
    }

    class MyOnclickListener implements View.OnClickListener {
        private QuestionUploadItemHolder viewHolder;
        private int position;
        private QuestionUploadNo questionUploadNo;

        public MyOnclickListener(QuestionUploadItemHolder viewHolder, int position, QuestionUploadNo questionUploadNo) {
            super();
            this.viewHolder = viewHolder;
            this.position = position;
            this.questionUploadNo = questionUploadNo;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_question_topic_ll:
                    //首先判断，该题目中是否被上传了,没有上传就可以继续下一步
                    if (questionUploadNo.getIsUpload() == 0) {
                        //点击条目应该分为四种情况：
                        // 1.全部没有点击过 ---- 直接选中，记住起始Position以及名字
                        // 2.选中起始条目 ---- 取消选中，清除起始Position以及名字
                        // 3.选中其他条目 ---- 设置终点Position以及名字
                        // 4.之前选择过终点条目，又选择新条目 ---- 全部清空

                        if (QuestionUploadActivity.TOPIC_NO_BEGIN.equals("")) {
                            //说明起点和终点都没有选中
                            QuestionUploadActivity.TOPIC_NO_BEGIN = questionUploadNo.getQuestionNo();
                            // Remembering the position and this adapter lets a later end click in
                            // another grid be detected, and lets a reset repaint the begin cell.
                            beginNoPosition = position;
                            rangeAdapter = QuestionUploadItemAdapter.this;
                            viewHolder.questionItem.setBackgroundColor(mContext.getResources().getColor(R.color.statistics_indicator));
                            // The topic type is taken from the grid where the begin number was
                            // picked.
                            QuestionUploadActivity.TOPIC_TYPE = questionType;
                        } else if (QuestionUploadActivity.TOPIC_NO_END.equals("")) {
                            //说明起点选中了，终点没有选中
                            if (QuestionUploadActivity.TOPIC_NO_BEGIN.equals(questionUploadNo.getQuestionNo())) {
                                //1.当再次选中起始条目，取消选中，清除起始Position以及名字
                                viewHolder.questionItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_null));
                                // Only the begin number text is cleared; beginNoPosition,
                                // rangeAdapter and TOPIC_TYPE keep their values until the next
                                // begin click overwrites them.
                                QuestionUploadActivity.TOPIC_NO_BEGIN = "";
                            } else {
                                //2.选中并且没有点击起始条目
                                endNoPosition = position;
                                // Grids are compared by list identity: true when the begin cell
                                // was picked in a different topic's grid.
                                boolean otherTopic = rangeAdapter != null && rangeAdapter.mList != mList;
                                // Short-circuit order matters: isContainUploaded runs only for
                                // same-grid ranges, so its indexes stay inside this list. Example:
                                // begin 2, end 6, item 4 uploaded leads to a full reset and a
                                // toast.
                                if (otherTopic || isContainUploaded()) {
                                    QuestionUploadActivity.TOPIC_NO_BEGIN = "";
                                    QuestionUploadActivity.TOPIC_NO_END = "";
                                    QuestionUploadActivity.TOPIC_TYPE = "";
                                    beginNoPosition = 0;
                                    endNoPosition = 0;
                                    // Both the begin grid and this grid are redrawn from their
                                    // upload flags, wiping the highlights; when they are the same
                                    // adapter it is simply notified twice.
                                    if (rangeAdapter != null) rangeAdapter.notifyDataSetChanged();
                                    rangeAdapter = null;
                                    notifyDataSetChanged();

                                    MyToast.showShort(mContext, otherTopic ? "起始题号与结束题号须属于同一题型" : "选中的题号中包含了已上传题号");
                                } else {
                                    // Only the two end cells are highlighted; the numbers between
                                    // them keep their normal color.
                                    QuestionUploadActivity.TOPIC_NO_END = questionUploadNo.getQuestionNo();
                                    viewHolder.questionItem.setBackgroundColor(mContext.getResources().getColor(R.color.statistics_indicator));
                                }
                            }
                        } else {
                            //说明起点和终点都选中了，需要全部清空
                            QuestionUploadActivity.TOPIC_NO_BEGIN = "";
                            // A click after both ends are set clears everything but does not start
                            // a new range; another click is needed to pick a begin number.
                            QuestionUploadActivity.TOPIC_NO_END = "";
                            QuestionUploadActivity.TOPIC_TYPE = "";
                            beginNoPosition = 0;
                            endNoPosition = 0;
                            if (rangeAdapter != null) rangeAdapter.notifyDataSetChanged();
                            rangeAdapter = null;
                            notifyDataSetChanged();
                        }
                    } else {
                        // Uploaded numbers can never be a begin or end cell.
                        MyToast.showShort(mContext, "该道题目已经上传");
                    }
                    break;
            }
        }
    }
}
