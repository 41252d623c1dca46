/*
 * Lets the user pick up to five tags for QuestionFavoriteActivity from a RecyclerView list of
 * QuestionTagModel items. Each row's look follows the model's checked flag. A click flips that
 * flag, restyles the row and updates mSelectCount. It then rewrites the activity's public tag text
 * field with the names of all checked tags. The listener writes straight into the activity's
 * public views (mQuestionTagTv, mQuestionTagTil, mQuestionTagRuleTv), so those must exist before
 * any click.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.questionlib.QuestionFavoriteActivity;
import com.lanrimex.yeah100.entity.question.QuestionTag;
import com.lanrimex.yeah100.entity.question.QuestionTagModel;
import com.lanrimex.yeah100.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionTagsAdapter extends RecyclerView.Adapter<QuestionTagsAdapter.QuestionTagHolder> {

    private QuestionFavoriteActivity mActivity;
    private Context mContext;
    private ArrayList<QuestionTagModel> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Counts tags checked through clicks in this adapter; it starts at 0 whatever flags the
     * incoming list already carries, and the five-tag limit is checked against it.
     */
    private int mSelectCount = 0;

    public QuestionTagsAdapter(Context context, QuestionFavoriteActivity activity, List<QuestionTagModel> list) {
        mContext = context;
        mActivity = activity;
        // Callers must pass an ArrayList, or the cast throws ClassCastException; the models are
        // shared by reference, so flag changes are visible to the caller.
        mList = (ArrayList<QuestionTagModel>) list;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public QuestionTagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_question_tags, parent, false);
        QuestionTagHolder viewHolder = new QuestionTagHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(QuestionTagHolder holder, int position) {
        QuestionTagModel questionTagModel = mList.get(position);
        QuestionTag questionTag = questionTagModel.getQuestionTag();

        holder.tagName.setText(questionTag.getTagName());
        boolean checked = questionTagModel.isChecked();
        // Above KitKat (API 20 and up) rows get ripple drawables; on KitKat and below they fall
        // back to flat colors, selected versus normal.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            holder.itemLl.setBackground(ResourcesUtil.getDrawable(mContext, checked ? R.drawable.rect_list_ripple_selected : R.drawable.rect_list_ripple));
        } else {
            holder.itemLl.setBackgroundColor(ResourcesUtil.getColor(mContext, checked ? R.color.message_item_selected : R.color.message_item_double));
        }
        // Rebinding replaces the listener so its stored position matches the row's current item.
        holder.itemLl.setOnClickListener(new MyOnclickListener(holder, position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class MyOnclickListener implements View.OnClickListener {
        private QuestionTagHolder viewHolder;
        private int position;

        public MyOnclickListener(QuestionTagHolder viewHolder, int position) {
            super();
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_question_tag_ll:
                    // Every click recolors the rule text to the accent color, including a click
                    // that is rejected by the limit below.
                    mActivity.mQuestionTagRuleTv.setTextColor(ResourcesUtil.getColor(mContext, R.color.question_appbar_Accent));
                    //1.判断该标签被选中状态
                    boolean isChecked = mList.get(position).isChecked();
                    if (isChecked) {
                        //该标签被选中，点击之后取消选中
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            viewHolder.itemLl.setBackground(ResourcesUtil.getDrawable(mContext, R.drawable.rect_list_ripple));
                        } else {
                            viewHolder.itemLl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_double));
                        }
                        mList.get(position).setIsChecked(false);
                        mSelectCount--;
                    } else {
                        // With five already selected, tapping an unselected tag only shows the
                        // error; break leaves the switch, so the flag, row color and tag text stay
                        // as they were. Unchecking one first drops the count to 4 and allows a new
                        // pick.
                        if (mSelectCount == 5) {
                            mActivity.mQuestionTagTil.setError("不能超过五个标签");
                            break;
                        } else {
                            // Clears any earlier limit error before the new tag is selected.
                            mActivity.mQuestionTagTil.setErrorEnabled(false);
                            mActivity.mQuestionTagTil.setError(null);
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                viewHolder.itemLl.setBackground(ResourcesUtil.getDrawable(mContext, R.drawable.rect_list_ripple_selected));
                            } else {
                                viewHolder.itemLl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_selected));
                            }
                            mList.get(position).setIsChecked(true);
                            mSelectCount++;
                        }
                    }
                    // The text is rebuilt from the whole list in list order, not click order, each
                    // name followed by a space, e.g. "Math Physics "; with nothing checked it
                    // becomes empty.
                    StringBuffer stringBuffer = new StringBuffer();
                    for (QuestionTagModel questionTagModel : mList) {
                        if (questionTagModel.isChecked()) {
                            stringBuffer.append(questionTagModel.getQuestionTag().getTagName() + " ");
                        }
                    }
                    mActivity.mQuestionTagTv.setText(stringBuffer.toString());
                    // Puts the cursor after the last character of the rebuilt text.
                    mActivity.mQuestionTagTv.setSelection(mActivity.mQuestionTagTv.getText().length());
                    break;
            }

        }
    }

    public class QuestionTagHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemLl;
        private TextView tagName;

        public QuestionTagHolder(View itemView) {
            super(itemView);
            this.tagName = (TextView) itemView.findViewById(R.id.question_tag_name);
            this.itemLl = (LinearLayout) itemView.findViewById(R.id.item_question_tag_ll);
        }
    }
}
