/*
 * Inflates the same layout as the A-paper screen, then casts the host to EMenuActivity and keeps
 * it as both activity and context. It wires no widgets and handles no clicks.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrimex.yeah100.R;

/**
 * B卷录入
 */
public class FragmentAnswerB extends Fragment implements View.OnClickListener {
	private Context mContext;
	private EMenuActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_e_answer_a, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initData() ;
		initWidget() ;
	}
	private void initData() {
		mActivity = (EMenuActivity)getActivity();
		mContext = mActivity;
	}

	private void initWidget() {

	}

	@Override
	public void onClick(View v) {

	}

}
