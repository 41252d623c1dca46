/*
 * Holds left and right move buttons inflated from a layout, and fades the whole panel in and out.
 * show() makes it visible and, when no countdown is running, fades it in and then starts a
 * background countdown of three one-second ticks; when the count reaches zero, hint() fades it out
 * and sets it GONE. Calling show() while the countdown runs only resets the counter to three,
 * which keeps the panel up longer. mDownCount is shared between the UI thread and the background
 * task, and changes to it lock on this view.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrimex.yeah100.R;

public class MoveOperationView extends FrameLayout {

	/**
	 * Seconds left before the panel hides itself; above zero only while a countdown is running.
	 */
	private volatile int mDownCount = 0;

	private ImageView mMoveToLeftIv;
	private ImageView mMoveToRightIv;

	public MoveOperationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveOperationView(Context context) {
		this(context, null);
	}

	public MoveOperationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// With this view as root, the layout's children are attached here and the view returned is
		// this FrameLayout, so the lookups below find the arrow images.
		View view = View.inflate(getContext(), R.layout.part_read_paper_operation, this);

		mMoveToLeftIv = (ImageView) view.findViewById(R.id.move_to_left);
		mMoveToRightIv = (ImageView) view.findViewById(R.id.move_to_right);
	}

	public void setMoveToLeftOnClickListener(OnClickListener l) {
		mMoveToLeftIv.setOnClickListener(l);
	}

	public void setMoveToRightOnClickListener(OnClickListener l) {
		mMoveToRightIv.setOnClickListener(l);
	}

	/**
	 * Fades from opaque to transparent over 300 ms, then sets GONE so the panel takes no space and
	 * no touches.
	 */
	public void hint() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		startAnimation(alphaAnimation);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		synchronized (this) {
		// A running countdown means the panel is already shown, so it is only extended; e.g. at a
		// count of 1, a call waits three more seconds.
		if(mDownCount>0) {
			resetDownCount();
		} else {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
			alphaAnimation.setDuration(300);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 倒计时结束后自动隐藏
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected void onPreExecute() {
						}

						@Override
						protected Void doInBackground(Void... params) {
							try {
								resetDownCount();
								// Each pass sleeps one second before decrementing under the lock,
								// so a reset from show() between ticks restarts the wait from
								// three.
								while (mDownCount > 0) {
									Thread.sleep(1000);
									synchronized (MoveOperationView.this) {
										mDownCount--;
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							// onPostExecute runs on the UI thread, where starting the fade-out
							// animation is allowed.
							hint();
						}

					}.execute();
				}
			});
			startAnimation(alphaAnimation);
		}
		}
	}

	public synchronized void resetDownCount() {
		mDownCount = 3;
	}

}
