/*
 * Binds student rows from maps that hold a Student under STUDENT and a Boolean expansion flag
 * under IS_MORE. Each row can expand a detail area with email, phone and edit/delete buttons.
 * Tapping the corner mark rewrites the flags in the shared map list and refreshes the whole list.
 * Expanding a row first clears every flag, so only the tapped row stays open. Edit and delete taps
 * are passed to the owning ClassMemberActivity, and in publish mode those two buttons are hidden.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.classmanage.ClassMemberActivity;
import com.lanrimex.yeah100.entity.marking.Student;

import java.util.List;
import java.util.Map;

public class ClassMenberAdapter extends BaseAdapter
{
	/** @typename:STUDENT */
	public static final String STUDENT = "student";
	/** @typename:IS_MORE */
	public static final String IS_MORE = "isMore";
	
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	private Context mContext;
	private ClassMemberActivity mActivity;
	/**
	 * Loaded once in the constructor; imageUp marks an expanded row and imageDown a collapsed one.
	 */
	private Drawable imageDown;
	private Drawable imageUp;
	/**
	 * Solid background colour applied to an expanded row; collapsed rows get the pressed-state
	 * selector back.
	 */
	private int itemPressedBg;
	/**
	 * Set only in the constructor, so every row of one adapter gets the same button visibility.
	 */
	private boolean isPublish = false;
	
	public ClassMenberAdapter(ClassMemberActivity activity,List<Map<String, Object>> list,boolean isPulish)
	{
		this.mInflater = LayoutInflater.from(activity);
		this.mList = list;
		this.mContext = activity;
		this.mActivity = activity;
		
		this.imageDown = mContext.getResources().getDrawable(R.drawable.oval_corner_mark_down);
		this.imageUp = mContext.getResources().getDrawable(R.drawable.oval_corner_mark_up);
		this.itemPressedBg = mContext.getResources().getColor(R.color.class_member_item_pressed);
		this.isPublish = isPulish;
	}
	
	/**
	 * Defaults to non-publish mode, which leaves the edit and delete buttons as the layout defines
	 * them.
	 */
	public ClassMenberAdapter(ClassMemberActivity activity,List<Map<String, Object>> list)
	{
		this(activity, list, false);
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
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		//存放student，isMore
		Map<String, Object> map = mList.get(position);
		//界面绑定数据类
		final Student student = (Student) map.get(STUDENT);
		//折叠标识
		final Boolean isMore = (Boolean) map.get(IS_MORE);

		//holder模式
		HolderView holderView;
		if(convertView == null)
		{
			holderView = new HolderView();
			//连接item界面
			convertView = mInflater.inflate(R.layout.item_class_member, parent, false);
			
			holderView.moreItemLL = (LinearLayout) convertView.findViewById(R.id.item_more_LL);
			holderView.itemLL = (LinearLayout) convertView.findViewById(R.id.item_ll);
			
			holderView.memberNameTv = (TextView) convertView.findViewById(R.id.item_class_member_name);
			holderView.memberNoTv = (TextView) convertView.findViewById(R.id.item_class_member_no);
			holderView.userNameTv = (TextView) convertView.findViewById(R.id.item_class_member_user_name);
			
			holderView.moreIv = (ImageView) convertView.findViewById(R.id.item_oval_corner_mark);
			holderView.moreLL= (LinearLayout) convertView.findViewById(R.id.oval_corner_mark_ll);
			
			holderView.userEmailTv = (TextView) convertView.findViewById(R.id.item_class_member_email);
			holderView.userPhoneTv = (TextView) convertView.findViewById(R.id.item_class_member_phone);
			holderView.memberEdit = (FrameLayout) convertView.findViewById(R.id.item_class_member_edit);
			holderView.memberDelete = (FrameLayout) convertView.findViewById(R.id.item_class_member_delete);
			//加入标签
			convertView.setTag(holderView);
		}
		else
		{
			holderView =(HolderView) convertView.getTag();
		}
		
		/**
		 * 公布成绩部分隐藏删除和修改按钮
		 */
		if(isPublish)
		{
			holderView.memberEdit.setVisibility(View.GONE);
			holderView.memberDelete.setVisibility(View.GONE);
		}
		
		/**
		 * 绑定数据开始
		 */
		//姓名
		holderView.memberNameTv.setText(student.getName());
		//学号
		holderView.memberNoTv.setText(student.getNumber());
		//用户名
		holderView.userNameTv.setText(student.getUserName());
		//邮箱
		if(student.getEmail() == null||student.getEmail().equals(""))
		{
			holderView.userEmailTv.setText("邮箱:");
		}
		else
		{
			holderView.userEmailTv.setText("邮箱:"+student.getEmail());
		}
		//电话
		if(student.getPhoneNo() == null||student.getPhoneNo().equals(""))
		{
			holderView.userPhoneTv.setText("手机:");
		}
		else
		{
			holderView.userPhoneTv.setText("手机:"+student.getPhoneNo());
		}
		//动态更改扩展项显示or隐藏
		if(isMore)
		{
			holderView.moreItemLL.setVisibility(View.VISIBLE);
			holderView.moreIv.setImageDrawable(imageUp);
			holderView.itemLL.setBackgroundColor(itemPressedBg);
		}
		else
		{
			holderView.moreItemLL.setVisibility(View.GONE);
			holderView.moreIv.setImageDrawable(imageDown);
			holderView.itemLL.setBackgroundResource(R.drawable.class_member_selector);
		}
		//扩展按钮点击事件
		holderView.moreLL.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Collapsing only touches this entry. Expanding resets every entry first: with row
				// 1 open, a tap on row 2 sets rows 0–2 to false and then row 2 to true, so row 1
				// closes.
				if(isMore)
				{
					mList.get(position).put(IS_MORE, !isMore);
				}
				else
				{
					//重绘之前首先重置之前点击的状态
					for(int i=0;i<mList.size();i++)
					{
						mList.get(i).put(IS_MORE, false);
					}
					//重置后更改当前点击的状态
					mList.get(position).put(IS_MORE, !isMore);
				}
				
				// Rebinding every visible row applies the new flags and attaches listeners that
				// capture the updated values.
				notifyDataSetChanged();
			}
		});
		
		//修改按钮
		holderView.memberEdit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// mStudent is set on the activity before the dialog opens, and the row position
				// goes with it.
				mActivity.mStudent = student;
				mActivity.showAddStudentDialog(student,position);
			}
		});
		
		//删除按钮
		holderView.memberDelete.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Only the Student is passed; any change to the list afterwards is up to the
				// activity.
				mActivity.deleteStudentRequest(student);
			}
		});
		
		return convertView;	
	}
	
	/** @typename:HolderView */
	class HolderView
	{
		public LinearLayout itemLL = null;
		
		public LinearLayout moreItemLL = null;
		
		public TextView memberNameTv = null;
		public TextView memberNoTv = null;
		public TextView userNameTv = null;
		
		public ImageView moreIv = null;
		public LinearLayout moreLL = null;
		
		public TextView userEmailTv = null;
		public TextView userPhoneTv = null;
		
		public FrameLayout memberEdit = null;
		public FrameLayout memberDelete = null;
	}
}
