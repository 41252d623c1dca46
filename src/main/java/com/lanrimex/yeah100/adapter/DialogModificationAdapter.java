/*
 * Shows one editable answer row per map in orderlyAnswers, keyed "serial_number" and "answer".
 * User edits go into mAnswersBuf, a per-entry copy made in the constructor, so the maps passed in
 * keep their values. Each EditText carries its current row position as its tag. The one
 * TextWatcher attached when a row is inflated reads that tag to find which buffer entry to update.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogModificationAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<Map<String, String>> mOrderlyAnswers;
	private Context mContext;
	/**
	 * Public so callers can read the edited answers; it is indexed by the same positions as
	 * mOrderlyAnswers, so the two lists must stay the same length.
	 */
	public List<Map<String, String>> mAnswersBuf;
	
	
	public DialogModificationAdapter(Context context,List<Map<String, String>> orderlyAnswers)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mOrderlyAnswers = orderlyAnswers;
		
		//将答案列表复制到新的容器中
		this.mAnswersBuf = new ArrayList<Map<String,String>>();
		for(Map<String, String> answer : orderlyAnswers)
		{
			// Each map is copied into a new HashMap, so writing "answer" into the buffer leaves
			// the original map unchanged.
			this.mAnswersBuf.add(new HashMap<String, String>(answer));
		}
	}
	
	@Override
	public int getCount()
	{
		return mOrderlyAnswers.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mOrderlyAnswers.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		HolderView holderView;
		
		Map<String, String> answerMap = mOrderlyAnswers.get(position);
		
		if(convertView == null)
		{
			holderView = new HolderView();
			
			convertView = mInflater.inflate(R.layout.item_fragment_e_answer_a, parent, false);
			//TV设置
			holderView.standardItem = (LinearLayout) convertView.findViewById(R.id.e_standard_ll);
			holderView.standardXuhao = (TextView) convertView.findViewById(R.id.e_standard_xuhao);
			holderView.standardAnswer = (EditText) convertView.findViewById(R.id.e_standard_answer);
			// The tag is what ties the shared watcher to a row index; it is rewritten on every
			// bind.
			holderView.standardAnswer.setTag(position);
			//监听器
			holderView.standardAnswer.addTextChangedListener(new MyTextWatcher(holderView));
			
			
			//加入标签
			convertView.setTag(holderView);
		}
		else
		{
			holderView =(HolderView) convertView.getTag();
			//防错乱，tag跟着view走
			holderView.standardAnswer.setTag(position);
			
		}
		
		/*********************************** holder模式哪里需要改动，修改这里**************************************/

		//局部变量
		String answer = answerMap.get("answer");
		String serialNumber = answerMap.get("serial_number");

		//内容信息设置
		holderView.standardXuhao.setText(serialNumber);
		
		//标准答案，正文区背景
		if(StringUtil.stringIsNull(answer))
		{
			holderView.standardItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_null));
		}
		else
		{
		    int num = position+1;

		    if(num%2==0)
		    {
		        holderView.standardItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_double));
		    }
		    else
		    {
		        holderView.standardItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_iten_single));
		    }
		}
		
		// The text comes from the buffer, so edits survive scrolling. The watcher it triggers
		// writes the same text back to the same slot.
		holderView.standardAnswer.setText(mAnswersBuf.get(position).get("answer"));
		
		
		return convertView;
	}
	
	class HolderView
	{
		//界面绑定控件
		public LinearLayout standardItem = null;
		public TextView standardXuhao = null;
		public TextView standardAnswer = null;
	}
	
	class MyTextWatcher implements TextWatcher
	{
		private HolderView mHolderView;
		
		public MyTextWatcher(HolderView holderView)
		{
			this.mHolderView = holderView;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			//标签跟着view走，放心设置id
			mAnswersBuf.get(((Integer)mHolderView.standardAnswer.getTag()).intValue()).put("answer", s.toString());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			
		}
	}
}
