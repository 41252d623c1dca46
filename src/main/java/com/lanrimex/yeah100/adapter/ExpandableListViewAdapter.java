/*
 * Expandable adapter for version-update notes. Each group row shows a version's number, date and
 * changes. Its child rows, taken from the children list at the same index, show only their changes
 * text. A group whose index has no entry in the children list reports zero children, so the list
 * never asks for its children.
 */
package com.lanrimex.yeah100.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.SoftwareVersion;

import java.util.List;

/**
 * @name 版本更新内容 适配器：组为软件版本（版本号、日期、更新内容），子项为 children 中该组的条目
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Activity mActivity;
	private List<SoftwareVersion> mGroupList;
	/**
	 * Index i holds the children of group i; this list may be shorter than mGroupList.
	 */
	private List<List<SoftwareVersion>> mChildrenList;

	public ExpandableListViewAdapter(Activity activity, Context context,
			List<SoftwareVersion> groupList, List<List<SoftwareVersion>> childrenList) {
		mInflater = LayoutInflater.from(context);
		mActivity = activity;
		mGroupList = groupList;
		mChildrenList = childrenList;
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group without an entry in the children list has no children.
		if (groupPosition >= mChildrenList.size()) {
			return 0;
		}
		return mChildrenList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildrenList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is just the child index, so ids repeat across groups; hasStableIds
		// returning false tells the list these ids are not unique or lasting.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// There is no holder, so the three views are looked up with findViewById on every bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_version_group, parent, false);
		}
		SoftwareVersion version = mGroupList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.item_version_name)).setText(version.getVersion());
		((TextView) convertView.findViewById(R.id.item_version_date)).setText(version.getDate());
		((TextView) convertView.findViewById(R.id.item_version_changes)).setText(version.getChanges());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_version_child, parent, false);
		}
		SoftwareVersion version = mChildrenList.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(R.id.item_version_changes)).setText(version.getChanges());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected, so tapping one fires no child click.
		return false;
	}

}
