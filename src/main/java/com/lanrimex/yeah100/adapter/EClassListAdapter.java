/*
 * Lists classes as checkbox rows from maps holding a ClassManage under CLASS and a Boolean under
 * IS_CHECKED. The count label shows the class's declared size until a student list has been
 * loaded, and the list's size after that. MyOnClickListener pairs a row map with its CheckBox.
 * Selecting a class whose students are not yet loaded is handed to
 * ExamClassListActivity.getStudentListRequest. Any other tap flips IS_CHECKED and refreshes the
 * list.
 */
package com.lanrimex.yeah100.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.ExamClassListActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;

import java.util.List;
import java.util.Map;

public class EClassListAdapter extends BaseAdapter
{
	/** @typename:CLASS */
	public static final String CLASS = "class";
	
	/** @typename:IS_CHECKED */
	public static final String IS_CHECKED = "isChecked";
	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	private ExamClassListActivity mActivity;
	
	public EClassListAdapter(ExamClassListActivity activity,List<Map<String, Object>> list)
	{
		this.mInflater = LayoutInflater.from(activity);
		this.mList = list;
		this.mActivity = activity;
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	/*
	 * 获取id
	 */
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Map<String, Object> map = mList.get(position);
		//班级属性值
		ClassManage classManage = (ClassManage) map.get(CLASS);
		//选中标识
		Boolean isChecked = (Boolean) map.get(IS_CHECKED);
		
		//holder模式
		HolderView holderView;
		if(convertView == null)
		{
			holderView = new HolderView();
			//连接item界面
			convertView = mInflater.inflate(R.layout.item_e_class, parent, false);
			//界面控件
			holderView.itemFL = (FrameLayout) convertView.findViewById(R.id.item_e_class_cb_fl);
			holderView.cb = (CheckBox) convertView.findViewById(R.id.item_e_class_cb);
			holderView.classNameTv = (TextView) convertView.findViewById(R.id.item_e_class_name);
			holderView.classCountTv = (TextView) convertView.findViewById(R.id.item_e_class_count);
			//加入标签
			convertView.setTag(holderView);
		}
		else
		{
			holderView =(HolderView) convertView.getTag();
		}
		/*********************************** holder模式哪里需要改动，修改这里开始**************************************/

		//界面绑定类
		holderView.classNameTv.setText(classManage.getName());
		//尚未请求学生列表时显示班级人数，否则显示学生列表人数
		if(classManage.getStudents() == null)
		{
			holderView.classCountTv.setText(classManage.getSize()+"人");
		}
		else
		{
			holderView.classCountTv.setText(classManage.getStudents().size()+"人");
		}
		
		// Unboxes the map's flag, so it must be present for every row.
		holderView.cb.setChecked(isChecked);

		/***********************************holder模式哪里需要改动，修改这里结束***********************************/
		
		return convertView;	
	}
	
	class HolderView
	{
		//界面绑定控件
		public CheckBox cb = null;
		public FrameLayout itemFL = null;
		public TextView classNameTv = null;
		public TextView classCountTv = null;
	}
		
	class MyOnClickListener implements View.OnClickListener
	{
		private CheckBox mCb;
		private Map<String, Object> map;
		
		/** @Title:MyOnClickListener
		 * @Description:判断班级下面是否有学生?执行动作
		 * @Return:@param map
		 * @Return:@param cb
		 */
		public MyOnClickListener(Map<String, Object> map,CheckBox cb)
		{
			this.mCb = cb;
			this.map = map;
		}
		
		@Override
		public void onClick(View v)
		{
			//班级属性值
			ClassManage classManage = (ClassManage) map.get(CLASS);
			//如果由不选择状态切换到选择状态却没有学生，请求
			if(!mCb.isChecked())
			{
				if(classManage.getStudents()==null)
				{
					// The flag is left unchanged here; selecting the row is up to the activity's
					// request.
					mActivity.getStudentListRequest(map);
				}
				else
				{
					// With students already loaded, the tap sets the flag to true right away.
					map.put(IS_CHECKED, !mCb.isChecked());
					notifyDataSetChanged();	
				}
				
			}
			else
			{
				// Deselecting never needs a request, so the flag goes back to false right away.
				map.put(IS_CHECKED, !mCb.isChecked());
				notifyDataSetChanged();
			}
		}
	}
}
