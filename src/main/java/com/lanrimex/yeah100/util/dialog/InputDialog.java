/*
 * Shows a dialog with one text field for the user to type into, with optional title, hint,
 * prefilled text and up to two buttons. The constructor inflates the layout and finds the views.
 * The setters only store values, and nothing reaches the views until show() runs createDialog(),
 * so a setter called while the dialog is open applies on the next show(). A button with no
 * listener is hidden, and a visible one reports BUTTON_CONFIRM or BUTTON_CANCEL to its
 * DialogInterface.OnClickListener without dismissing the dialog. The caller reads the result
 * through getMsg().
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.KeyBoardUtils;

/**
 * 输入提示对话框
 */
public class InputDialog extends Dialog implements android.content.DialogInterface {
	/** 确定按钮 */
	public static final int BUTTON_CONFIRM = -1;
	/** 取消按钮 */
	public static final int BUTTON_CANCEL = -2;
	/** 点击监听 */
	private OnClickListener onConfirmListener;
	/**
	 * Stays null unless setOnCancelButton is called, and a null value hides the cancel button.
	 */
	private OnClickListener onCancelListener;
	/** 标题控件 */
	private TextView mTitleTv;
	/** 消息控件 */
	private EditText mNicknameEt;
	/** 确定按钮控件 */
	private Button mConfirmBtn;
	/** 取消按钮控件 */
	private Button mCancelBtn;
	/** 标题名称 */
	private String mTitle;
	/** 输入框提示文字 */
	private String mHint;
	/** 消息 */
	private String mMsg;
	/** 确定按钮名称 */
	private String mConfirmName;
	/** 取消按钮名称 */
	private String mCancelName;

	/**
	 * 构造方法
	 * @param context
	 * @param title
	 * @param msg
	 */
	public InputDialog(Context context, String title, String msg) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_input);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mNicknameEt = (EditText) findViewById(R.id.friend_nickname);

		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		
		this.mTitle = title;
		// mMsg is written into the input field as editable starting text, not shown as a separate
		// label.
		this.mMsg = msg;
	}

	/**
	 * 构造方法
	 * @param context
	 */
	public InputDialog(Context context) {
		this(context, null, null);
	}
	
	public EditText getInputEt(){
		return mNicknameEt;
	}
	
	public void setEtInputType() {
		// Replaces the field's whole input type so the typed text is masked. It acts on the view
		// at once, so it can be called before or after show().
		mNicknameEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * 添加确定按钮
	 * @param btnName 按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public InputDialog setOnConfirmButton(String btnName, OnClickListener onClickListener) {
		// Only stored here. If the listener is null, createDialog hides the button even when a
		// name is given.
		this.mConfirmName = btnName;
		this.onConfirmListener = onClickListener;
		return this;
	}

	/**
	 * 添加取消按钮
	 * @param btnName 按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public InputDialog setOnCancelButton(String btnName, OnClickListener onClickListener) {
		this.mCancelName = btnName;
		this.onCancelListener = onClickListener;
		return this;
	}

	/**
	 * 添加标题名称
	 * @param title 标题名称
	 * @return
	 */
	public InputDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	/**
	 * 添加消息名称
	 * @param msg 消息名称
	 * @return
	 */
	public InputDialog setMessage(String msg) {
		this.mMsg = msg;
		return this;
	}
	
	/**
	 * 添加Hint
	 * @param hint
	 * @return
	 */
	public InputDialog setHint(String hint){
		this.mHint = hint;
		return this;
	}
	
	/**
	 * 显示弹框
	 */
	public void show() {
		// createDialog must run before super.show() so the views already hold the stored title,
		// text and buttons when they appear.
		createDialog();
		super.show();
		KeyBoardUtils.showInputMethod(300L, mNicknameEt);
	}
	
	/**
	 * 创建对话框
	 * @return
	 */
	private InputDialog createDialog() {
		// Both branches set the title and divider visibility, so a title set before a later show()
		// brings back views hidden earlier.
		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
			findViewById(R.id.top_divider).setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
			mTitleTv.setVisibility(View.VISIBLE);
			findViewById(R.id.top_divider).setVisibility(View.VISIBLE);
		}

		// A non-null mMsg overwrites the field on every show(). Text typed during an earlier
		// showing is lost when the dialog is shown again.
		if (mMsg != null) {
			mNicknameEt.setText(mMsg);
		}
		
		if(mHint != null) {
			mNicknameEt.setHint(mHint);
		}

		// The listener gets this dialog, so it can call dismiss() itself. Nothing here closes the
		// dialog.
		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setVisibility(View.VISIBLE);
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onConfirmListener.onClick(InputDialog.this, BUTTON_CONFIRM);
				}
			});
		} else {
			mConfirmBtn.setVisibility(View.GONE);
		}

		if (onCancelListener != null) {
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCancelListener.onClick(InputDialog.this, BUTTON_CANCEL);
					// The keyboard is hidden only after the cancel listener returns. The confirm
					// path does not hide it.
					KeyBoardUtils.hideInputMethod(0L, mNicknameEt);
				}
			});
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}

		return this;
	}
	
	/**
	 * 获得消息
	 * @return
	 */
	public String getMsg(){
		// Leading and trailing whitespace is removed, so "  abc " gives "abc" and a field of only
		// spaces gives "".
		return mNicknameEt.getText().toString().trim();
	}

}
