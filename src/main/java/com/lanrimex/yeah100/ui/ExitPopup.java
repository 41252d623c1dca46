/*
 * Bottom popup that can be used in two ways. In the first it shows camera and album icons: set
 * their listeners, then call show(parent, activity). In the second it shows up to three text
 * buttons and an optional round image: setConfirmListener, setNeutralityListener,
 * setCancelListener or setImageView build those views on first use, and show(parent) hides the
 * icons. The confirm and cancel listener fields are shared between the two ways, so the camera
 * icon and the confirm button call the same listener, and so do the album icon and the cancel
 * button.
 */
package com.lanrimex.yeah100.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrimex.yeah100.R;

public class ExitPopup extends PopupWindow {

	private CircleImageView mImageView;			// 显示图像
	private ImageView mCameraIv;				// 相机
	private ImageView mAlbumIv;					// 相册

	private TextView mTitleTv;					// 提示文本

	private String mMsg;
	private View mView;


	private OnClickListener confirmListener;
	private OnClickListener cancelListener;
	private OnClickListener neutralityListener;


	/**
	 * Inflates popup_exit as the content, sizes the popup to full width, makes it focusable and
	 * ignores outside touches. It dims the host activity window to 0.4 alpha right away, and only
	 * the dismiss listener restores full alpha, so the window stays dimmed from construction until
	 * the popup is dismissed.
	 */
	public ExitPopup(final Activity act, String msg) {


		mMsg = msg;

		mView = View.inflate(act, R.layout.popup_exit, null);

		mCameraIv = (ImageView) mView.findViewById(R.id.popup_camera_iv);
		mAlbumIv = (ImageView) mView.findViewById(R.id.popup_album_iv);
		mTitleTv = (TextView) mView.findViewById(R.id.popup_title_tv);
		setMsg(msg);

		// 设置ContentView
		setContentView(mView);

		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);

		this.setFocusable(true);
		this.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xb0000000);

		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimBottom); // 添加动画
		WindowManager.LayoutParams att = act.getWindow().getAttributes();
		att.alpha = 0.4f;
		act.getWindow().setAttributes(att);
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams att = act.getWindow().getAttributes();
				att.alpha = 1f;
				act.getWindow().setAttributes(att);
			}
		});
	}
	
	/**
	 * Null hides the title line; any other text shows it.
	 */
	public void setMsg(String msg) {
		if(msg == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(msg);
		}
	}
	
	/**
	 * mImageView exists only after initButtons has run, so that call must come first.
	 */
	public void setImageView(Bitmap bm) {
		initButtons();
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setImageBitmap(bm);
	}

	/**
	 * Null hides the camera icon; the stored listener is also the one the confirm button calls.
	 */
	public void setCameraListener(OnClickListener onClickListener) {
		if(onClickListener == null){
			mCameraIv.setVisibility(View.GONE);
		}else{
			mCameraIv.setVisibility(View.VISIBLE);
		}
		this.confirmListener = onClickListener;
	}

	/**
	 * Null hides the album icon; the stored listener is also the one the cancel button calls.
	 */
	public void setAlbumListener(OnClickListener onClickListener) {
		if(onClickListener == null) {
			mAlbumIv.setVisibility(View.GONE);
		}else{
			mAlbumIv.setVisibility(View.VISIBLE);
		}
		this.cancelListener = onClickListener;
	}
	

	/**
	 * Click handlers are attached only to icons whose listener is set at this point, and an icon
	 * without one is hidden. The handlers read the listener field when clicked, so a later
	 * replacement takes effect.
	 */
	public void show(View parent, Activity activity) {

		if (this.confirmListener != null) {
			mCameraIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmListener.onClick(ExitPopup.this);
				}
			});
		} else {
			mCameraIv.setVisibility(View.GONE);
		}
		if (this.cancelListener != null) {
			mAlbumIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelListener.onClick(ExitPopup.this);
				}
			});
		} else {
			mAlbumIv.setVisibility(View.GONE);
		}
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private TextView mConfirmTv;				// 确定按钮
	private TextView mCancelTv;					// 取消按钮
	private TextView mNeutralityTv;				// 中间按钮

	/**
	 * 带文字的按钮（确定/中间/取消）和图片预览：第一次设置按钮时加到弹窗底部
	 */
	private void initButtons() {
		// mConfirmTv serves as the built flag, so the image and the button bar are appended to the
		// root only once; mView is cast to ViewGroup, so the popup_exit root must be one.
		if (mConfirmTv != null) {
			return;
		}
		ViewGroup root = (ViewGroup) mView;
		int size = dp2px(96);
		mImageView = new CircleImageView(mView.getContext());
		// The round image is a 96 dp square, centred horizontally and hidden until setImageView.
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(size, size);
		ivParams.gravity = Gravity.CENTER_HORIZONTAL;
		mImageView.setVisibility(View.GONE);
		root.addView(mImageView, ivParams);

		LinearLayout buttonBar = new LinearLayout(mView.getContext());
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		mConfirmTv = newButton(buttonBar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(ExitPopup.this);
				}
			}
		});
		mNeutralityTv = newButton(buttonBar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (neutralityListener != null) {
					neutralityListener.onClick(ExitPopup.this);
				}
			}
		});
		mCancelTv = newButton(buttonBar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(ExitPopup.this);
				}
			}
		});
		root.addView(buttonBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Width 0 with weight 1 lets the visible buttons share the bar equally; each button starts
	 * GONE until setButton gives it text.
	 */
	private TextView newButton(LinearLayout buttonBar, View.OnClickListener l) {
		TextView tv = new TextView(mView.getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(mView.getResources().getColor(R.color.blue));
		int padding = dp2px(12);
		tv.setPadding(padding, padding, padding, padding);
		tv.setVisibility(View.GONE);
		tv.setOnClickListener(l);
		buttonBar.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	/**
	 * E.g. at a density of 2.0, 96 dp becomes 192 px; any fraction is truncated by the int cast.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mView.getResources().getDisplayMetrics());
	}

	/**
	 * Null hides the button; any other text shows it with that label.
	 */
	private void setButton(TextView tv, String text) {
		if (text == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
	}

	/**
	 * 确定按钮
	 * @param text 按钮文字，为null时不显示
	 */
	public void setConfirmListener(String text, OnClickListener onClickListener) {
		initButtons();
		setButton(mConfirmTv, text);
		this.confirmListener = onClickListener;
	}

	/**
	 * 取消按钮
	 * @param text 按钮文字，为null时不显示
	 */
	public void setCancelListener(String text, OnClickListener onClickListener) {
		initButtons();
		setButton(mCancelTv, text);
		this.cancelListener = onClickListener;
	}

	/**
	 * 中间按钮（如"拍照"）
	 * @param text 按钮文字，为null时不显示
	 */
	public void setNeutralityListener(String text, OnClickListener onClickListener) {
		initButtons();
		setButton(mNeutralityTv, text);
		this.neutralityListener = onClickListener;
	}

	/**
	 * 在底部显示带文字按钮的弹窗（不显示相机/相册图标）
	 */
	public void show(View parent) {
		// The icons are hidden whatever listeners are set, so only the text buttons and the image
		// remain.
		mCameraIv.setVisibility(View.GONE);
		mAlbumIv.setVisibility(View.GONE);
		super.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Callback shared by the icons and the text buttons; it receives the popup whose view was
	 * clicked.
	 */
	public interface OnClickListener {
		void onClick(ExitPopup dialog);
	}

}
