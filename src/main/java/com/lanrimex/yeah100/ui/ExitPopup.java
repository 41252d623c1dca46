package com.lanrimex.yeah100.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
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


	public ExitPopup(final Activity act, String msg) {


		mMsg = msg;

		mView = View.inflate(act, R.layout.popup_exit, null);

		mCameraIv = (ImageView) mView.findViewById(R.id.popup_camera_iv);
		mAlbumIv = (ImageView) mView.findViewById(R.id.popup_album_iv);
		mTitleTv = (TextView) mView.findViewById(R.id.popup_title_tv);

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
	
	public void setMsg(String msg) {
		if(msg == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(msg);
		}
	}
	
	public void setImageView(Bitmap bm) {
		mImageView.setVisibility(View.VISIBLE);
		mImageView.setImageBitmap(bm);
	}

	public void setCameraListener(OnClickListener onClickListener) {
		if(onClickListener == null){
			mCameraIv.setVisibility(View.GONE);
		}else{
			mCameraIv.setVisibility(View.VISIBLE);
		}
		this.confirmListener = onClickListener;
	}

	public void setAlbumListener(OnClickListener onClickListener) {
		if(onClickListener == null) {
			mAlbumIv.setVisibility(View.GONE);
		}else{
			mAlbumIv.setVisibility(View.VISIBLE);
		}
		this.cancelListener = onClickListener;
	}
	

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

	public interface OnClickListener {
		void onClick(ExitPopup dialog);
	}

}
