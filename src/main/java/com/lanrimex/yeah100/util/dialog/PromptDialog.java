package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.ResourcesUtil;

/**
 * 标准对话框
 */
public class PromptDialog extends Dialog implements DialogInterface {
	/** 确定按钮常量值 */
	public static final int BUTTON_CONFIRM = -1;
	/** 取消按钮常量值 */
	public static final int BUTTON_CANCEL = -2;
	/** 点击监听 */
	private OnClickListener onConfirmListener;
	private OnClickListener onCancelListener;
	/** 标题控件 */
	private TextView mTitleTv;
	/** 消息控件 */
	private TextView mMsgTv;
	/** 确定按钮控件 */
	private Button mConfirmBtn;
	/** 取消按钮控件 */
	private Button mCancelBtn;
	/** 标题名称 */
	private String mTitle;
	/** 消息名称 */
	private String mMsg;
	/** 确定按钮名称 */
	private String mConfirmName;
	/** 取消按钮名称 */
	private String mCancelName;
	/** 左侧图标 */
	private Drawable mLeftD;
	/** 顶部图标 */
	private Drawable mTopD;
	/** 右侧图标 */
	private Drawable mRightD;
	/** 底部图标 */
	private Drawable mBottomD;

	/**
	 * 构造方法
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 消息
	 */
	public PromptDialog(Context context, String title, String msg) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_standard);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMsgTv = (TextView) findViewById(R.id.msg_tv);

		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		this.mTitle = title;
		this.mMsg = msg;
	}

	/**
	 * 构造方法
	 * @param context 上下文
	 */
	public PromptDialog(Context context) {
		this(context, null, null);
	}

	/**
	 * 设置确定按钮
	 * @param btnName 按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public PromptDialog setOnConfirmButton(String btnName, OnClickListener onClickListener) {
		this.mConfirmName = btnName;
		this.onConfirmListener = onClickListener;
		return this;
	}

	/**
	 * 设置取消按钮
	 * @param btnName 按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public PromptDialog setOnCancelButton(String btnName, OnClickListener onClickListener) {
		this.mCancelName = btnName;
		this.onCancelListener = onClickListener;
		return this;
	}

	/**
	 * 设置标题
	 * @param title 标题
	 * @return
	 */
	public PromptDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	/**
	 * 设置内容文本
	 * @param msg 消息
	 * @return
	 */
	public PromptDialog setMessage(String msg) {
		this.mMsg = msg;
		return this;
	}

	/**
	 * 设置内容文本及图标
	 * @param msg
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return
	 */
	public PromptDialog setMessage(String msg, Drawable left, Drawable top, Drawable right, Drawable bottom) {
		this.mMsg = msg;
		this.mLeftD = left;
		this.mTopD = top;
		this.mRightD = right;
		this.mBottomD = bottom;
		return this;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		createDialog();
		super.show();
	}

	/**
	 * 创建对话框
	 * @return
	 */
	private PromptDialog createDialog() {
		// A null title hides the top divider as well as the title.
		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
			findViewById(R.id.top_divider).setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
		}

		if (mMsg == null) {
			mMsgTv.setVisibility(View.GONE);
		} else {
			mMsgTv.setText(mMsg);
		}
		// This runs even when the message is hidden. setCompoundDrawables does not set bounds, so
		// the drawables need setBounds beforehand or they will not show.
		mMsgTv.setCompoundDrawables(mLeftD, mTopD, mRightD, mBottomD);

		// A button whose listener was never set stays hidden, so at least one listener is needed
		// for the dialog to have a button.
		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Neither button dismisses the dialog by itself; the listener must call
					// dismiss().
					onConfirmListener.onClick(PromptDialog.this, BUTTON_CONFIRM);
				}
			});
		} else {
			mConfirmBtn.setVisibility(View.GONE);
		}

		if (onCancelListener != null) {
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCancelListener.onClick(PromptDialog.this, BUTTON_CANCEL);
				}
			});
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}

		return this;
	}

	/**
	 * 显示简单对话框
	 * @param context 上下文
	 * @param title 标题
	 * @param msg 消息
	 */
	public static void showSimpleDialog(Context context, String title, String msg) {
		// The default is cancelable, so the back key closes it.
		showSimpleDialog(context, "确定", title, msg, true);
	}

	public static void showSimpleDialog(Context context, String title, String msg, boolean cancelable) {
		showSimpleDialog(context, "确定", title, msg, cancelable);
	}

	/**
	 * 显示
	 * @param context 需要用到的上下文
	 * @param title 对应的标题
	 * @param resId 对应的资源编号
	 */
	public static void showSimpleDialog(Context context, String title, int resId) {
		// The text is resolved when this is called, using the given context.
		String msg = ResourcesUtil.getString(context, resId);
		showSimpleDialog(context, "确定", title, msg, true);
	}
	
	/**
	 * 显示简单对话框
	 * @param context  上下文
	 * @param btnTitle  按钮名称
	 * @param title 标题
	 * @param msg 消息
	 */
	public static void showSimpleDialog(Context context, String btnTitle, String title, String msg, boolean cancelable) {
		PromptDialog pd = new PromptDialog(context, title, msg);
		// cancelable controls only the back key; the confirm button always dismisses.
		pd.setCancelable(cancelable);
		pd.setOnConfirmButton(btnTitle, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a confirm button is set, so the cancel button stays hidden.
				dialog.dismiss();
			}
		});
		pd.show();
	}
}
