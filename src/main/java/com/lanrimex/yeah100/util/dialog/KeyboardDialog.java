/*
 * Shows a score-entry dialog with its own on-screen number keyboard. The constructor binds the
 * layout and tags each digit key and the decimal-point key with its character. It routes those
 * keys, backspace and clear to onClick, and makes a long press on backspace empty the field. The
 * setters store the title, score and button listeners. show() runs createDialog(), which writes
 * the score or "0.0" into the field and hides any button without a listener. The first key press
 * after construction wipes the field and its background. Later presses append characters within a
 * limit of one decimal place and six integer digits. getScore() parses the field text.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;

/**
 * 分值键盘对话框
 */
public class KeyboardDialog extends Dialog implements android.content.DialogInterface , android.view.View.OnClickListener{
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
	/** 分值输入控件 */
	private EditText mScoreEt;
	/** 确定按钮控件 */
	private Button mConfirmBtn;
	/** 取消按钮控件 */
	private Button mCancelBtn;
	/** 标题名称 */
	private String mTitle;
	/** 分值 */
	private Float mScore;
	/** 确定按钮名称 */
	private String mConfirmName;
	/** 取消按钮名称 */
	private String mCancelName;
	/**键盘是否第一次输入，是：消除分值 */
	private boolean isAllClean;

	/**
	 * 构造方法
	 * @param context
	 * @param title
	 * @param score
	 */
	public KeyboardDialog(Context context, String title, Float score) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_keyboard);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mScoreEt = (EditText) findViewById(R.id.dialog_score_et);

		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		
		// Backspace handles two gestures: a click removes one character in onClick, and a long
		// press empties the field.
		ImageButton scoreCancel = (ImageButton) findViewById(R.id.dialog_score_cancel);
		scoreCancel.setOnClickListener(this);
		scoreCancel.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mScoreEt.setText("");
				// Returning false leaves the long press unconsumed, so the normal click can still
				// fire on release. The field is already empty then, so nothing more is removed.
				return false;
			}
		});
		
		// The tag is the exact text onClick appends. Views without a tag fall through to the
		// switch on the view id.
		Button key_0 = (Button) findViewById(R.id.keyboard_0);
		key_0.setTag("0");
		key_0.setOnClickListener(this);
		Button key_1 = (Button) findViewById(R.id.keyboard_1);
		key_1.setTag("1");
		key_1.setOnClickListener(this);
		Button key_2 = (Button) findViewById(R.id.keyboard_2);
		key_2.setTag("2");
		key_2.setOnClickListener(this);
		Button key_3 = (Button) findViewById(R.id.keyboard_3);
		key_3.setTag("3");
		key_3.setOnClickListener(this);
		Button key_4 = (Button) findViewById(R.id.keyboard_4);
		key_4.setTag("4");
		key_4.setOnClickListener(this);
		Button key_5 = (Button) findViewById(R.id.keyboard_5);
		key_5.setTag("5");
		key_5.setOnClickListener(this);
		Button key_6 = (Button) findViewById(R.id.keyboard_6);
		key_6.setTag("6");
		key_6.setOnClickListener(this);
		Button key_7 = (Button) findViewById(R.id.keyboard_7);
		key_7.setTag("7");
		key_7.setOnClickListener(this);
		Button key_8 = (Button) findViewById(R.id.keyboard_8);
		key_8.setTag("8");
		key_8.setOnClickListener(this);
		Button key_9 = (Button) findViewById(R.id.keyboard_9);
		key_9.setTag("9");
		key_9.setOnClickListener(this);
		Button key_dian = (Button) findViewById(R.id.keyboard_dian);
		key_dian.setTag(".");
		key_dian.setOnClickListener(this);
		// This view has no tag, so onClick handles it by its id and clears the field.
		View key_clean = findViewById(R.id.keyborad_clean);
		key_clean.setOnClickListener(this);
		
		this.mTitle = title;
		this.mScore = score;
		// While true, the next key press first wipes whatever createDialog wrote, so the typed
		// value starts from empty.
		isAllClean = true;
	}

	/**
	 * 构造方法
	 * @param context
	 */
	public KeyboardDialog(Context context) {
		this(context, null, null);
	}

	public EditText getInputEt() {
		return mScoreEt;
	}

	public Float getScore() {
		// Passes the field text to StringUtil.parseFloat with null as the fallback argument.
		return StringUtil.parseFloat(mScoreEt.getText().toString(), null);
	}

	public void setEtInputType() {
		// Replaces the field's whole input type so its text is shown masked.
		mScoreEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * 添加确定按钮
	 * @param btnName 按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public KeyboardDialog setOnConfirmButton(String btnName, OnClickListener onClickListener) {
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
	public KeyboardDialog setOnCancelButton(String btnName, OnClickListener onClickListener) {
		this.mCancelName = btnName;
		this.onCancelListener = onClickListener;
		return this;
	}

	/**
	 * 添加标题名称
	 * @param title 标题名称
	 * @return
	 */
	public KeyboardDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	/**
	 * 设置分值
	 * @param score 分值
	 * @return
	 */
	public KeyboardDialog setScore(Float score) {
		this.mScore = score;
		return this;
	}

	/**
	 * 显示弹框
	 */
	public void show() {
		createDialog();
		super.show();
	}
	
	/**
	 * 创建对话框
	 * @return
	 */
	private KeyboardDialog createDialog() {
		// The else branch does not set the title visible, so a title hidden on an earlier show()
		// stays hidden.
		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
		}

		// String concatenation of the Float gives, for example, 12.5f as "12.5" and 3f as "3.0".
		if (mScore != null) {
			mScoreEt.setText("" + mScore);
		} else {
			// The "0.0" placeholder is what onClick replaces instead of appending to.
			mScoreEt.setText("0.0");
		}

		// The confirm and cancel listeners receive this dialog and must dismiss it themselves.
		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onConfirmListener.onClick(KeyboardDialog.this, BUTTON_CONFIRM);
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
					onCancelListener.onClick(KeyboardDialog.this, BUTTON_CANCEL);
				}
			});
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}

		return this;
	}
	
	@Override
	public void onClick(View v) {
		// Runs before s is read, so on the first press s is "". isAllClean is never set back to
		// true, so showing the same instance again does not repeat the wipe.
		if(isAllClean){
			mScoreEt.setBackground(null);
			mScoreEt.setText("");
			isAllClean = false;
		}
		String tag = (String)v.getTag();
		String s = mScoreEt.getText().toString();
		if(tag != null){
			// Replaces the placeholder instead of appending to it, so "0.0" plus "5" gives "5".
			if(s.equals("0.0")){
				mScoreEt.setText(tag);
				return;
			}
			// A second decimal point is ignored.
			if(s.contains(".") && tag.equals(".")){
				// original score with little number
				return;
			}else {
				// little includes the point itself. With "12." it is "." (length 1), so a digit is
				// appended. With "12.3" it is ".3", so any further key is refused with a toast.
				int dian = s.indexOf(".");
				if(dian != -1){
					String little = s.substring(dian, s.length());
					if(little.length() > 1){
						MyToast.showLong(getContext(), "小数点保留一位小数");
						return;
					}
					// The integer part before a point may not exceed six characters.
					String big = s.substring(0, dian);
					if(big.length() > 6){
						MyToast.showLong(getContext(), "分值超出限制");
						return;
					}
				} else if (s.length() >= 6){
					MyToast.showLong(getContext(), "分值超出限制");
					return;
				}
				// Only blocks appending "0" to a lone "0", so "00" cannot be typed.
				if(!s.equals("0") || !tag.equals("0")){
					mScoreEt.setText(s + tag);
				}
			}
		} else{
			// Untagged views are told apart by their view id.
			switch(v.getId()){
			case R.id.dialog_score_cancel:
				// Removes the last character, so "12.5" becomes "12.". An empty field is left
				// unchanged.
				if(s != null && s.length() > 0){
					mScoreEt.setText(s.substring(0, s.length() - 1));
				}
				break;
			case R.id.keyborad_clean:
				mScoreEt.setText("");
				break;
			}
		}
	}

}
