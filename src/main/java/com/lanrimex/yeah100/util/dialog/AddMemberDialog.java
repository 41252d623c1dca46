/*
 * Shows a dialog with five text fields for a student's name, number, user name, email and phone,
 * plus an optional title and two buttons. Callers configure it with the chained setters and then
 * call show. show runs createDialog, which applies the stored title, fills the fields from any
 * given Student, and wires or hides each button before the window appears. A button click passes
 * the dialog and BUTTON_CONFIRM or BUTTON_CANCEL to the caller's listener, and nothing here
 * dismisses the dialog. getStudent reads the current field text back into a Student.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.utils.StringUtil;

/**
 * 班级管理添加成员对话框
 */
public class AddMemberDialog extends Dialog implements DialogInterface {

	/**
	 * These match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE and are passed as the which
	 * argument to the matching listener.
	 */
	public static final int BUTTON_CONFIRM = -1;

	public static final int BUTTON_CANCEL = -2;

	private String mTitle;

	private String mConfirmName;

	private String mCancelName;

	/**
	 * If this is still null when show runs, the confirm button is hidden; onCancelListener works
	 * the same way for the cancel button.
	 */
	private OnClickListener onConfirmListener;

	private OnClickListener onCancelListener; 

	// View
	private TextView mTitleTv; // 标题栏
	private Button mConfirmBtn; // 确认按钮
	private Button mCancelBtn; // 取消按钮
	private EditText mMemberNameEt;
	private EditText mMemberNumberEt;
	private EditText mUserNameEt;
	private EditText mUserEmailEt;
	private EditText mUserPhoneEt;
	
	/**
	 * 学生
	 */
	private Student mStudent;

	public AddMemberDialog(Context context) {
		// With a null title and student, show hides the title bar and divider and leaves the
		// fields empty unless the setters are called first.
		this(context, null,null);
	}

	public AddMemberDialog(Context context, String title,Student student) {
		// Views are looked up once here, but the stored title and student only reach them later,
		// in createDialog.
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_class_add_member);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		mMemberNameEt = (EditText) findViewById(R.id.add_memeber_name);
		mMemberNumberEt = (EditText) findViewById(R.id.add_memeber_number);
		mUserNameEt = (EditText) findViewById(R.id.add_user_name);
		mUserEmailEt = (EditText) findViewById(R.id.add_user_email);
		mUserPhoneEt = (EditText) findViewById(R.id.add_user_phone);
		mTitle = title;
		mStudent = student;
	}

	/**
	 * Returns the name field itself, so callers can act on the widget directly rather than on a
	 * snapshot of its text.
	 */
	public EditText getAddMenberEt() {
		return mMemberNameEt;
	}

	/**
	 * 设置确认按钮
	 * 
	 * @param btnName
	 *            按钮名称
	 * @param onClickListener
	 *            单击事件监听器
	 * @return 当前对话框
	 */
	public AddMemberDialog setOnConfirmButton(String btnName,
			OnClickListener onClickListener) {
		// Only stores the label and listener; they reach the button when show calls createDialog,
		// so a call made after show changes nothing on screen until the next show.
		this.mConfirmName = btnName;
		this.onConfirmListener = onClickListener;
		return this;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param btnName
	 *            按钮名称
	 * @param onClickListener
	 *            单击事件监听器
	 * @return 当前对话框
	 */
	public AddMemberDialog setOnCancelButton(String btnName,
			OnClickListener onClickListener) {
		this.mCancelName = btnName;
		this.onCancelListener = onClickListener;
		return this;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题文本
	 * @return 当前对话框
	 */
	public AddMemberDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}
	
	/**
	 * 设置对象
	 * 
	 * @param student
	 *            学生
	 * @return 当前对话框
	 */
	public AddMemberDialog setStudent(Student student) {
		// A student set before show fills in the fields, and getStudent then builds its result
		// from mStudent.deepCopy() instead of calling setters on this object.
		this.mStudent = student;
		return this;
	}
	
	
	public Student getStudent(){
		// Reads all five fields as they are now, so the result reflects what the user typed, not
		// what show filled in.
		String name = mMemberNameEt.getText().toString();
		String number = mMemberNumberEt.getText().toString();
		String userName = mUserNameEt.getText().toString();
		String userEmail = mUserEmailEt.getText().toString();
		String userPhone = mUserPhoneEt.getText().toString();
		
		Student student;
		// Without a preset student, a new Student gets only these five fields; with one, its other
		// properties come through deepCopy and only these five are overwritten.
		if(mStudent == null){
			student = new Student();
		}else{
			student = (Student) mStudent.deepCopy();
		}
		// When StringUtil.stringIsNull accepts the text, the field is stored as null instead of
		// the raw text; the same rule applies to all five fields.
		student.setName(StringUtil.stringIsNull(name)?null:name);
		student.setNumber(StringUtil.stringIsNull(number)?null:number);
		student.setUserName(StringUtil.stringIsNull(userName)?null:userName);
		student.setEmail(StringUtil.stringIsNull(userEmail)?null:userEmail);
		student.setPhoneNo(StringUtil.stringIsNull(userPhone)?null:userPhone);
		return student;
	}

	@Override
	public void show() {
		// createDialog must run before super.show so the views are configured before the window is
		// displayed, and every show reapplies the current settings.
		createDialog();
		super.show();
	}

	/**
	 * 创建对话框
	 * 
	 * @return 当前对话框
	 */
	private AddMemberDialog createDialog() {

		// 1. 设置标题
		if (mTitle == null) {
			// With no title, both the title text and the divider below it are hidden.
			mTitleTv.setVisibility(View.GONE);
			findViewById(R.id.top_divider).setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
		}
		
		// This runs on every show, so showing the same dialog again overwrites what the user typed
		// with the student's stored values.
		if(mStudent != null){
			mMemberNameEt.setText(mStudent.getName());
			mMemberNumberEt.setText(mStudent.getNumber());
			mUserNameEt.setText(mStudent.getUserName());
			mUserEmailEt.setText(mStudent.getEmail());
			mUserPhoneEt.setText(mStudent.getPhoneNo());
		}

		// 3. 设置确认按钮
		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			// The handler does not dismiss, so the listener must call dismiss on the dialog it
			// receives.
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 触发事件处理器
					onConfirmListener.onClick(AddMemberDialog.this,
							BUTTON_CONFIRM);
				}
			});
		} else {
			// With neither listener set, the dialog shows no buttons at all.
			mConfirmBtn.setVisibility(View.GONE);
		}

		// 4. 设置取消按钮
		if (onCancelListener != null) {
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 触发事件处理器
					onCancelListener.onClick(AddMemberDialog.this,
							BUTTON_CANCEL);
				}
			});
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}

		return this;
	}
}
