/*
 * Fills a ListView with one row per Answer, showing the topic's number or number range and the
 * score given. Rows are recycled with a holder stored in the view's tag. The score text is
 * normalized before display: empty becomes "0", and a float with a zero fraction is shown as a
 * whole number.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.SubjectAnswerActivity;
import com.lanrimex.yeah100.entity.marking.Answer;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.List;

public class SubjectAnswerAdapter extends BaseAdapter {

    private List<Answer> mList;
    private LayoutInflater mInflater;
    public SubjectAnswerActivity mActivity;
    public Context mContext;

    public SubjectAnswerAdapter(Context context, SubjectAnswerActivity activity,
                                List<Answer> list) {
        super();
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        Answer subjectAnswer = mList.get(position);
        // The first use of a row inflates it and caches its two TextViews in the tag; later uses
        // fetch them back instead of searching again.
        if (convertView == null) {
            holderView = this.new HolderView();
            convertView = mInflater.inflate(R.layout.item_subject_answer, parent,
                    false);
            holderView.serialNo = (TextView) convertView
                    .findViewById(R.id.item_subject_serial);
            holderView.score = (TextView) convertView
                    .findViewById(R.id.item_subject_score);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        String answer = subjectAnswer.getAnswer();
        Topic topic = subjectAnswer.getTopic();
        int beginNo = topic.getTopicBegin();
        int endNo = topic.getTopicEnd();

        // An empty answer is treated as a score of 0.
        if (answer.equals("")) {
            answer = "0";
        }

        //处理题号
        if (beginNo != endNo) {
            holderView.serialNo.setText(topic.getTopicBegin() + "~" + topic.getTopicEnd() + "题分数");
        } else {
            holderView.serialNo.setText(topic.getTopicBegin() + "题分数");
        }

        //处理分数
        if (TextUtils.isEmpty(answer) || answer.equals(" ") || answer.equals("")) {
            holderView.score.setText("0");
        } else {
            if (answer.equals("0")) {
                holderView.score.setText("0");
            } else {
                // Parses the answer as a float with 0.0F passed as the default, then turns it back
                // into text, e.g. "5" becomes "5.0" and "2.5" stays "2.5".
                String score = "" + StringUtil.parseFloat(answer, 0.0F);
                if (score.endsWith(".0")) {
                    // The dot is escaped because split takes a regular expression; "5.0" splits
                    // into "5" and "0", so "5" is shown.
                    String[] tempScore = score.split("\\.");
                    holderView.score.setText(tempScore[0]);
                } else {
                    holderView.score.setText(score);
                }
            }
        }
        return convertView;
    }

    class HolderView {
        public TextView serialNo = null;
        public TextView score = null;

    }
}
