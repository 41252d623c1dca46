/*
 * Draws each visible node of a collapsible topic tree in a ListView, as a row with name, number
 * range, question type and score columns. The TreeListViewAdapter base supplies mInflater and
 * mContext and asks getConvertView for each row. Row background colour marks the node's depth.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.tree.Node;
import com.lanrimex.yeah100.ui.tree.TreeListViewAdapter;
import com.lanrimex.yeah100.utils.ResourcesUtil;

import java.util.List;

public class TopicNewSettingAdapter<T> extends TreeListViewAdapter<T> {

    public TopicNewSettingAdapter(ListView mTree, Context context, List<T> mTopics, int defaultExpandLevel)
            throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, mTopics, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView,
                               ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row view is inflated and its child views are cached in a tag holder only when
        // ListView has no recycled view to pass in. Otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_topic_new, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mItemRl = (RelativeLayout) convertView.findViewById(R.id.item_new_topic_rl);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.id_treenode_icon);
            viewHolder.label = (TextView) convertView.findViewById(R.id.topic_name_titletopic_name_title);
            viewHolder.topicType = (TextView) convertView.findViewById(R.id.topic_type_tv);
            viewHolder.topicNo = (TextView) convertView.findViewById(R.id.topic_number_tv);
            viewHolder.topicTotalPoint = (TextView) convertView.findViewById(R.id.topic_total_score_tv);
            viewHolder.topicPoint = (TextView) convertView.findViewById(R.id.topic_score_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon value of -1 means the node has no icon. INVISIBLE keeps the icon's space, so
        // labels stay aligned across rows.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        viewHolder.label.setText(node.getName());
        // Shows the range of question numbers, for example begin 1 and end 5 give "1-5".
        viewHolder.topicNo.setText(node.getTopicBeginNo() + "-" + node.getTopicEndNo());
        // Type 3 is labelled subjective ("主观题"). It shows "--" in the per-question score column
        // and fills the total column. A top-level node takes the total from getTopicPoint, a
        // deeper node from getTopicTotalPoint.
        if (node.getTopicType() == 3) {
            if (node.getLevel() == 0) {
                viewHolder.topicPoint.setText("--");
                viewHolder.topicTotalPoint.setText(node.getTopicPoint()+"");
                viewHolder.topicType.setText("主观题");
            } else {
                viewHolder.topicPoint.setText("--");
                viewHolder.topicTotalPoint.setText(node.getTopicTotalPoint()+"");
                viewHolder.topicType.setText("主观题");
            }
        } else {
            // For other types the per-question score is shown and the total column shows "--".
            // Type 1 is labelled single-choice and type 2 multiple-choice, and no other value sets
            // the type text.
            viewHolder.topicPoint.setText(node.getTopicPoint()+"");
            viewHolder.topicTotalPoint.setText("--");
            if (node.getTopicType() == 1) {
                viewHolder.topicType.setText("单选题");
            } else if (node.getTopicType() == 2) {
                viewHolder.topicType.setText("多选题");
            }
        }

        // Level 0 and level 1 each get their own colour, and every deeper level shares the third
        // colour.
        if (node.getLevel() == 0) {
            viewHolder.mItemRl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.topic_first));
        } else if (node.getLevel() == 1) {
            viewHolder.mItemRl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.topic_second));
        } else {
            viewHolder.mItemRl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.topic_third));
        }
        return convertView;
    }

    private final class ViewHolder {
        ImageView icon;
        TextView label;
        TextView topicType;
        TextView topicNo;
        TextView topicBeginNo;
        TextView topicEndNo;
        TextView topicTotalPoint;
        TextView topicPoint;
        RelativeLayout mItemRl;
    }
}
