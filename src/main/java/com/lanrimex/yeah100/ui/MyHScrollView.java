/*
 * Horizontal scroll view that can keep a group of views scrolled together. Once a list is set,
 * each scroll change of this view is passed to every other view in the list through
 * smoothScrollTo.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

public class MyHScrollView extends HorizontalScrollView {

	private List<MyHScrollView> myHScrollViews;

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context) {
		super(context);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// With a list set, the other views are moved to the same offset and super.onScrollChanged
		// is not called; without one the view behaves as a plain HorizontalScrollView.
		if(myHScrollViews!=null){
			for(MyHScrollView my:myHScrollViews){
				if(this!=my){
					my.smoothScrollTo(l,t);
				}
			}
		}else{
			super.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
	/**
	 * Scrolls every other view in the list to 0, repeating the same call once per pixel of this
	 * view's width; this view itself is not moved.
	 */
	public void moveToLeft(){
		for(int i=0;i<this.getWidth();i++){
			if(this.myHScrollViews!=null){
				for(MyHScrollView my:myHScrollViews){
					if(this!=my){
						my.smoothScrollTo(0, 0);
					}
				}
			}
		}
		
	}
	
	/**
	 * Moves every view in the list, this one included, to an x offset equal to this view's width.
	 */
	public void moveToRight(){
		if(this.myHScrollViews!=null){
			for(MyHScrollView my:myHScrollViews){
				my.smoothScrollTo(this.getWidth(),0);
				my.smoothScrollTo(this.getWidth(), 0);
			}
		}
	}

	public List<MyHScrollView> getMyHScrollViews() {
		return myHScrollViews;
	}

	/**
	 * The list is stored by reference, so later changes to it apply here.
	 */
	public void setMyHScrollViews(List<MyHScrollView> myHScrollViews) {
		this.myHScrollViews = myHScrollViews;
	}

}
