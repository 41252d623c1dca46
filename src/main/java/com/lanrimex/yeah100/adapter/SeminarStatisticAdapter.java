/*
 * Lists customized topics as rows that show a begin~end number range and the topic type name, each
 * with a delete icon. Tapping the icon opens a PromptDialog. Only its confirm button passes the
 * topic to the fragment's deleteSeminarStatisticRequest, while cancel just dismisses it. The
 * adapter never removes the item from its own list, so refreshing after a delete is up to the
 * fragment.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.statistics.FragmentSeminarStatistic;
import com.lanrimex.yeah100.entity.TopicCustomizeds;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.util.List;

public class SeminarStatisticAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<TopicCustomizeds> mList = null;
	private FragmentSeminarStatistic mFragment = null;

	private Context mContext = null;

	public SeminarStatisticAdapter(Context context,
			List<TopicCustomizeds> messages, FragmentSeminarStatistic fragment) {
		mInflater = LayoutInflater.from(context);
		mList = messages;
		mContext = context;
		mFragment = fragment;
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
		// Declared final so the click listener, and from it the dialog callbacks, can capture this
		// topic.
		final TopicCustomizeds customizedTopic = mList.get(position);
		HoldView holder = null;
		if (convertView == null) {
			holder = new HoldView();
			convertView = mInflater.inflate(R.layout.item_statistic_seminar,
					parent, false);
			holder.sStartAndEndNoTv = (TextView) convertView
					.findViewById(R.id.seminar_start_end_no);
			holder.topicTypeTv = (TextView) convertView
					.findViewById(R.id.seminar_topic_type);
			holder.deleteSeminarIv = (ImageView) convertView
					.findViewById(R.id.seminar_operation_delete);
			convertView.setTag(holder);
		} else {
			holder = (HoldView) convertView.getTag();
		}
		// Rebound on every call, so a recycled icon deletes the topic now shown in its row rather
		// than the one it was first inflated for.
		holder.deleteSeminarIv.setOnClickListener(new MyOnClickListener(holder,
				position, customizedTopic));
		// E.g. begin 1 and end 10 display as "1~10".
		holder.sStartAndEndNoTv.setText(customizedTopic.getBegin() + "~"
				+ customizedTopic.getEnd());
		holder.topicTypeTv.setText(customizedTopic.getTopicTypeName());
		return convertView;
	}

	class HoldView {
		public TextView sStartAndEndNoTv;// 题号
		public TextView topicTypeTv;// 题类型
		public ImageView deleteSeminarIv; // 删除
	}

	/**
	 * 删除专题
	 */
	private void delete(final TopicCustomizeds customizedTopic) {
		PromptDialog uploadIKnowDialog = new PromptDialog(mContext, "删除专题",
				"您确定要删除该专题吗？");
		uploadIKnowDialog.setOnConfirmButton("删除",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed only after the delete request call returns.
						mFragment.deleteSeminarStatisticRequest(customizedTopic);
						dialog.dismiss();
					}
				});
		uploadIKnowDialog.setOnCancelButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		uploadIKnowDialog.show();
	}

	/**
	 * 专题统计的点击监听
	 * 
	 */
	class MyOnClickListener implements View.OnClickListener {
		private TopicCustomizeds mCustomizedTopic;

		public MyOnClickListener(HoldView holdView, int position,
				TopicCustomizeds customizedTopic) {
			mCustomizedTopic = customizedTopic;
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the clicked view's id; this listener is attached only to the delete
			// icon, and any other id does nothing.
			switch (v.getId()) {
			case R.id.seminar_operation_delete: // 删除
				delete(mCustomizedTopic);
				break;
			default:
				break;
			}
		}
	}
}
