/*
 * Shows exam papers flagged during marking as a RecyclerView list split into two foldable groups:
 * exceptional papers (errorType 1) under one header and suspicious papers (errorType 0) under
 * another. reflashDate must run first: it sorts the list so that exceptional papers come first and
 * stores each group's list and size. Header rows are not stored in mList. Positions are converted
 * to list indexes around the headers. Tapping a header removes its group's papers from mList or
 * adds them back, then re-sorts the list. Tapping a paper row opens ProofreadCorrectActivity for
 * that student.
 */
package com.lanrimex.yeah100.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.ProofreadCorrectActivity;
import com.lanrimex.yeah100.entity.marking.ErrorExamitation;
import com.lanrimex.yeah100.entity.marking.OssPicture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProofreadingAdapter extends RecyclerView.Adapter<ProofreadingAdapter.ProofreadingViewholder> implements View.OnClickListener{
	
	/**
	 * Rows currently shown, without headers; folding a group removes its papers from this list.
	 */
	private List<ErrorExamitation> mList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * View types for the two header rows; other rows use the default type from super.
	 */
	private final int EXPRECTION_TYPE1=1;
	private final int THROWS_TYPE2=2;
	/**
	 * Kept so that onClick can tell which header was tapped by comparing view identity.
	 */
	private View exprectionHeadView=null;
	private View throwHeadView=null;
	/**
	 * Group sizes and lists are set only in reflashDate and do not change when a group is folded,
	 * so header counts stay fixed.
	 */
	private int exprectLength;
	private List<ErrorExamitation> exprectList;
	private List<ErrorExamitation> throwsList;
	private int throwsLength;
	private String lastModifiedTime;
	
	public ProofreadingAdapter(Context context,List<ErrorExamitation> list,String lastModifiedTime){
		this.mList=list;
		this.lastModifiedTime=lastModifiedTime;
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getItemCount() {
		// Adds one header row for each group that has papers, e.g. 2 exceptional and 3 suspicious
		// papers, all shown, give 5 + 2 = 7.
		int length=0;
		if(null!=mList){
			length=mList.size();
			length=length+((exprectLength>0)?1:0);
			length=length+((throwsLength>0)?1:0);
		}
		return length;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		if(exprectLength>0 && position==0)
			return EXPRECTION_TYPE1;
		else if(position==throwsHeadPosition())
				return THROWS_TYPE2;
		else 
				return super.getItemViewType(position);
	}

	/** The suspicious header: first without exceptional rows, at 1 with that group folded, else after its rows. */
	private int throwsHeadPosition(){
		// Example: with 2 exceptional papers shown, the header is at 0, the papers at 1 and 2, and
		// the suspicious header at 3.
		return exprectLength==0?0:mList.contains(exprectList.get(0))?exprectLength+1:1;
	}

	@Override
	public ProofreadingViewholder onCreateViewHolder(ViewGroup parent,int viewType) {
		ProofreadingViewholder holder=null;
		View item;
		switch(viewType){
			case EXPRECTION_TYPE1:
				// The header is built in code and its count is fixed when the holder is created.
				exprectionHeadView=getHeadView("异常试卷："+exprectLength, parent);
				exprectionHeadView.setOnClickListener(this);
				holder=getViewHolder(exprectionHeadView);
				break;
			case THROWS_TYPE2:
				throwHeadView=getHeadView("可疑试卷："+throwsLength, parent);
				throwHeadView.setOnClickListener(this);
				holder=getViewHolder(throwHeadView);
				break;
			default:
				item=inflater.inflate(R.layout.item_proofreading_list, parent,false);
				// Header holders also go through this holder; their TextView fields find no views,
				// which is safe only because onBindViewHolder skips headers.
				holder=getViewHolder(item);
				break;
		}
		
		return holder;
	}
	
	private  ProofreadingViewholder getViewHolder(View item) {
		
		return new ProofreadingViewholder(item);
	}
	
	private View getHeadView(String header,ViewGroup parent){
		
		 FrameLayout fLayout=new FrameLayout(parent.getContext());
		 fLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		 TextView textView=new TextView(parent.getContext());
		 textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.MATCH_PARENT));
		 textView.setPadding(40, 30, 20, 30);
		 textView.setText(header);
		 textView.setTypeface(null, Typeface.BOLD);
		 textView.setTextSize(16f);
		 fLayout.addView(textView);
		 return fLayout;
	}

	@Override
	public void onBindViewHolder(ProofreadingViewholder holder,final int position) {
		 
		// Even positions get a light grey background and odd ones white; headers are included in
		// this count.
		if (position % 2 == 0) { 
			  holder.itemView.setBackgroundColor(Color.parseColor("#F0F0F0")); 
			} else {  
				holder.itemView.setBackgroundColor(Color.WHITE); 
			} 
		
		switch(getItemViewType(position)){
			case EXPRECTION_TYPE1:break;
			case THROWS_TYPE2:break;
			default:
			final int throwsHead=throwsHeadPosition();
			// Removes one position for each header above the row. Example with 2 exceptional and 3
			// suspicious papers shown: throwsHead is 3, so position 4 maps to index 4-1-1=2.
			final int index=position-((exprectLength>0)?1:0)-((position>throwsHead)?1:0); 
			final ErrorExamitation b=mList.get(index);
			holder.proofeading_nomb.setText("学号："+b.studentNo);
			holder.proofeading_name.setText("姓名："+b.studentName);
			holder.proof_detail_error.setText("错误解析："+b.errorMsg);
			// Numbers each group from 1. Suspicious rows count from their header (position 4 shows
			// 1); exceptional rows show index+1.
			holder.proofread_number_tv.setText(((position>throwsHead)?(position-throwsHead):(index+1)) + "");
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> arrayList =new ArrayList<>(); 
					// Collects the OSS URLs of this paper's automatic-error pictures and passes
					// them to the correction screen as a string list.
					List<OssPicture> automateErrorOssUrls = mList.get(index).getAutomateErrorOssUrls();
					for(OssPicture a:automateErrorOssUrls){
						arrayList.add(a.getOssUrl());
					}
					Intent intent=new Intent(context, ProofreadCorrectActivity.class);
					intent.putExtra("studentNo", b.studentNo);
					intent.putExtra("examinationId", b.examinationId);
					intent.putExtra("pictureUrl", arrayList);
					intent.putExtra("studentName", b.getStudentName());
					intent.putExtra("lastModifiedTime", lastModifiedTime);
					context.startActivity(intent);
				}
			});
			break;
		}
	}
	
	public class ProofreadingViewholder extends RecyclerView.ViewHolder{
		
		public TextView proof_detail_error;
		public TextView proofeading_name;
		public TextView proofeading_nomb;
		public TextView proofread_number_tv;
		
		public ProofreadingViewholder(View itemView) {
			super(itemView);
			proof_detail_error=(TextView) itemView.findViewById(R.id.proof_detail_error);
			proofeading_name=(TextView) itemView.findViewById(R.id.proofeading_name);
			proofeading_nomb=(TextView) itemView.findViewById(R.id.proofeading_nomb);
			proofread_number_tv=(TextView) itemView.findViewById(R.id.proofread_number_tv);
		}
		
	}
	
	private List<ErrorExamitation> filterVisibilityDatas(List<ErrorExamitation> mlist,int type){
		List<ErrorExamitation> list=new ArrayList<>();
		for(ErrorExamitation b:mlist){
			// Type 1 keeps papers with errorType 1; any other type keeps papers with errorType 0.
			if(type==1){
				if(b.errorType==1){
					list.add(b);
				}
			}else{
				if(b.errorType==0){
					list.add(b);
				}
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		 if(v==exprectionHeadView){
			 // Whether a group is open is stored only on its first paper.
			 ErrorExamitation b=exprectList.get(0);
			 if(b.isPexpend){
				 mList.removeAll(exprectList);
			 }else{
				 // Re-added papers go to the end of the list; sortData then moves exceptional ones
				 // back to the front.
				 mList.addAll(exprectList);
			 }
			 b.isPexpend=!b.isPexpend;
		 }
		 if(v==throwHeadView){
			 ErrorExamitation b=throwsList.get(0);
			 if(b.isPexpend){
				 mList.removeAll(throwsList);
			 }else{
				 mList.addAll(throwsList);
			 }
			 b.isPexpend=b.isPexpend?false:true;
		 }
		 sortData();
		 // A full refresh is needed because header positions and numbering change for every row.
		 notifyDataSetChanged();
		 
	}

	public void reflashDate(List<ErrorExamitation> mList) {
		this.mList=mList;
		if(null!=mList){
			// Sorts before building the groups, so each group keeps its order in the sorted list.
			sortData();
			exprectList=filterVisibilityDatas(mList, 1);
			throwsList=filterVisibilityDatas(mList, 2);
			exprectLength=exprectList.size();
			throwsLength=throwsList.size();
		}
		notifyDataSetChanged();
	}

	private void sortData() {
		Collections.sort(mList, new Comparator<ErrorExamitation>(){

			@Override
			public int compare(ErrorExamitation lhs, ErrorExamitation rhs) {
				// Higher errorType sorts first (lhs 1, rhs 0 gives -1). Collections.sort is
				// stable, so order within a group is kept.
				int type = -lhs.errorType + rhs.errorType;
				return type;
			}
			
		});
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Drawable getRippleBg(int bgColor, int rippleColor) {
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(bgColor);
		gradientDrawable.setCornerRadius(0);
		RippleDrawable drawable = new RippleDrawable(
				ColorStateList.valueOf(rippleColor), gradientDrawable,
				gradientDrawable);
		return drawable;
	}

}
