/*
 * Runs the exam workflow screen: four header tabs (create exam, topics, standard answer, marking)
 * and two student-answer pages share one fragment container and are swapped with show, hide and
 * remove. The screen also talks to a card-reading machine over Bluetooth or USB. onCreate
 * registers this activity's listener objects with the shared BluetoothHelper and UsbHelper, so
 * scanned sheets, device searches and connection changes all come back into this class. iReadCard
 * sends each scanned sheet to the standard-answer, marking or single-student fragment according to
 * mReadFlag, which readStandardAnswer and readStudentAnswer set here. A failed read is written to
 * the marking page's record list and a BACKWARD command is sent to the machine. Back presses go
 * through showExitWarn, which may step back a tab or ask for confirmation before
 * finishEmenuActivity returns the isUpdate flag; Gson helpers turn server JSON into topic,
 * standard and class lists.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.entity.marking.Standard;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.DateFormatUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothCommand;
import com.lanrimex.yeah100.utils.bluetooth.BluetoothHelper;
import com.lanrimex.yeah100.utils.bluetooth.IBluetoothSearch;
import com.lanrimex.yeah100.utils.bluetooth.IBluetoothStatus;
import com.lanrimex.yeah100.utils.bluetooth.IReadCard;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.RecordType;
import com.lanrimex.yeah100.utils.constant.SheetType;
import com.lanrimex.yeah100.ui.dialog.BluetoothDeviceDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.ogt.IUsbSearch;
import com.lanrimex.yeah100.util.ogt.IUsbStatus;
import com.lanrimex.yeah100.util.ogt.UsbHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EMenuActivity extends MarkingMenuActivity 
		implements View.OnClickListener, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The tag text does not match the class name; it is kept as written.
	 */
	public static final String TAG = "ExamMenuActivity";
	
	/**true: 自生成题目, false: 手动生成题目*/
	public boolean isAutoCreateTopic = false;
	
	/**USB操作类*/
	public UsbHelper mUsbHelper;
	
	/**
	 * Volley queue created in onCreate and stopped in onDestroy.
	 */
	private RequestQueue mQueue;
	
	/**
	 * Values for mReadFlag, which iReadCard checks to choose where a scanned sheet goes.
	 * NOT_READ_FLAG is also accepted by setTabSelection, which maps it to tab 0 and skips the
	 * same-tab check.
	 */
	public static final int NOT_READ_FLAG = -1;
	public static final int STANDARD_FLAG = 1;
	public static final int STUDENT_FLAG = 2;
	public static final int SINGLE_STUDENT_FLAG = 3;
	
	/**
	 * mHeaderConnectIb shows the connection state: a static selector while disconnected and an
	 * animation while Bluetooth or USB is connected.
	 */
	private ImageButton mBackBtn, mHeaderConnectIb;
	private TextView mHeaderTitleTv;
	private TextView mMenuCreateTv, mMenuTopicTv, mMenuAnswerTv, mMenuReadTv;

	/**
	 * Index of the page currently shown, 0 to 5. It starts at -1 so the first setTabSelection call
	 * is never treated as a repeat click.
	 */
	private int lastIndex = -1;
	private FragmentManager mFm;
	public FragmentStudentAnswer mFragmentStudentAnswer;
	public FragmentStudentSubAnswer mFragmentStudentSubAnswer;
	
	private LoadDialog mLoadDialog;
	
	/**
	 * Normal tab backgrounds, in the same order as menuTvs: left, middle, middle, right.
	 * clearSelection pairs them by position, so both arrays must stay four long and in step.
	 */
	private int[] drawableIds = new int[]{
			R.drawable.statistics_option_left_normal, 
			R.drawable.statistics_option_middle_normal, 
			R.drawable.statistics_option_middle_normal, 
			R.drawable.statistics_option_right_normal
	};
	
	/**菜单*/
	private TextView[] menuTvs = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_e_menu);
		
		// Can be null when the screen opens before an exam exists; setTabSelection then allows
		// only tab 0.
		mExamination = (Examination) getIntent().getSerializableExtra("FragmentExam.examination");
		mFragmentReadPaper = null; // static in MarkingMenuActivity: may still hold an earlier screen's page
		
		mQueue = Volley.newRequestQueue(mContext);
		
		mBluetoothHelper = BluetoothHelper.getInstance(mContext);
		mUsbHelper = UsbHelper.getInstance(this);
		
		// The same iReadCard listener is registered with both helpers, so sheet results are
		// handled the same way whichever link delivered them.
		mBluetoothHelper.setOnReadCardListener(iReadCard);
		mBluetoothHelper.setOnBluetoothSearchListener(iBluetoothSearch);
		mBluetoothHelper.setOnBluetoothStatusListener(iBluetoothStatus);
		
		mUsbHelper.setOnReadCardListener(iReadCard);
		mUsbHelper.setOnUsbSearchListener(iUsbSearch);
		mUsbHelper.setOnUsbStatusListener(iUsbStatus);
		
		initViews();
		mFm = getSupportFragmentManager();
		
		/**
		 * checkFlag: 初始选中的tab页
		 * 	0 - 创建考试
		 *  1 - 题目
		 *  2 - 标准答案
		 *  3 - 阅卷
		 */
		boolean isReadStastic = getIntent().getBooleanExtra("normal_put", false);
		// normal_put takes priority over flag. A flag outside 0 to 3 selects no tab at all, which
		// leaves the container empty.
		int checkFlag = getIntent().getIntExtra("flag", 0);
		if (isReadStastic) {
			setTabSelection(3); // 阅卷
		} else if (checkFlag == 0) {
			setTabSelection(0); // 创建考试
		} else if (checkFlag == 1) {
			setTabSelection(1); // 题目
		} else if (checkFlag == 2) {
			setTabSelection(2); // 标准答案
		} else if (checkFlag == 3) {
			setTabSelection(3); // 阅卷
		}
	}
	
	@Override
	public void onAttachFragment(android.support.v4.app.Fragment fragment) {
		fragment.setUserVisibleHint(true); // shown by show/hide here, not a ViewPager: BaseFragment's lazyLoad waits for this
	}
	
	/**
	 * Hides the soft keyboard on any touch-down. The tab views forward their touches here because
	 * their own touches do not reach the activity's onTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//当前代码是控制隐藏掉输入法软键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
            	View v = getCurrentFocus();
            	if (v != null) {
            		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            	}
            }
        }
        return super.onTouchEvent(event);
	}
	
	/**
	 * Must run before setTabSelection, because menuTvs and the header views are only assigned
	 * here.
	 */
	private void initViews() {
		mHeaderConnectIb = (ImageButton) findViewById(R.id.header_connect);
		mHeaderConnectIb.setOnClickListener(this);
		mBackBtn = (ImageButton) findViewById(R.id.header_back);
		mBackBtn.setOnClickListener(this);
		mHeaderTitleTv = (TextView) findViewById(R.id.header_title);
		
		mMenuCreateTv = (TextView) findViewById(R.id.e_menu_create);
		// Returns false so the touch is not consumed and the same view's OnClickListener still
		// fires and switches the tab.
		mMenuCreateTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		mMenuTopicTv = (TextView) findViewById(R.id.e_menu_topic);
		mMenuTopicTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		mMenuAnswerTv = (TextView) findViewById(R.id.e_menu_answer);
		mMenuAnswerTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		mMenuReadTv = (TextView) findViewById(R.id.e_menu_read);
		mMenuReadTv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				onTouchEvent(event);
				return false;
			}
		});
		menuTvs = new TextView[]{
				mMenuCreateTv, mMenuTopicTv, mMenuAnswerTv, mMenuReadTv
		};
		
		mMenuCreateTv.setOnClickListener(this);
		mMenuTopicTv.setOnClickListener(this);
		mMenuAnswerTv.setOnClickListener(this);
		mMenuReadTv.setOnClickListener(this);
		
		// isConn is read once at creation. Later changes reach the icon only through the
		// iBluetoothStatus and iUsbStatus callbacks.
		if (mBluetoothHelper.isConn) {
			setConnectedAnim();
		} else {
			Drawable d = ResourcesUtil.getDrawable(mContext, R.drawable.header_bluetooth_connet_selector);
			mHeaderConnectIb.setImageDrawable(d);
		}
	}
	
	/**
	 * 设置连接动画
	 */
	private void setConnectedAnim() {
		// The image swap and start() are posted to the main looper with a 50 ms delay instead of
		// running during the current call. The cast assumes the resource inflates to an
		// AnimationDrawable.
		final Drawable d = ResourcesUtil.getDrawable(mContext, R.anim.bluetooth_connected_anim);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mHeaderConnectIb.setImageDrawable(d);
				((AnimationDrawable) mHeaderConnectIb.getDrawable()).start();
			}
		}, 50);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/**返回*/
		case R.id.header_back:
			// showExitWarn returns false only when nothing needs confirming, and only then does
			// the screen close at once.
			if(!showExitWarn()) {
				finishEmenuActivity();
			}
			break;
			
		/**连接蓝牙*/
		case R.id.header_connect:
			// A USB connection cannot be dropped from here, so the button only shows a hint. The
			// Bluetooth branches below are reached only while USB is not connected.
			if (mUsbHelper.isConn) {
				String msg = "当前是usb连接，如果要断开，直接拔掉usb线!";
				PromptDialog.showSimpleDialog(mContext, "确定", null, msg, true);
				return;
			}
			if (!mBluetoothHelper.isConn) {
				mBluetoothHelper.connectBluetooth(this);
			} else {
				String bluetoothName = mBluetoothHelper.mConnDevice.getName();
				
				String msg = "当前已连接阅卷机，确定要断开连接吗？";
				
				PromptDialog promptDialog = new PromptDialog(mContext, bluetoothName, null);
				promptDialog.setMessage(msg, null, CommonUtil.getBluetoothDrawable(mContext, bluetoothName), null, null);
				
				promptDialog.setOnConfirmButton("断开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marks this as a user-requested disconnect. connBluetoonthChange shows
						// the "disconnected" toast only when isCloseBluetooth() is true; USB
						// switching and reconnects pass false and stay silent.
						mBluetoothHelper.setCloseBluetooth(true);
						mBluetoothHelper.closeConnectBluetooth();
						dialog.dismiss();
					}
				});
				promptDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				promptDialog.show();
			}
			break;
			
		/**创建考试*/
		case R.id.e_menu_create:
			setTabSelection(0);
			break;
			
		/**题目*/
		case R.id.e_menu_topic:
			setTabSelection(1);
			break;
			
		/**标准答案*/
		case R.id.e_menu_answer:
			setTabSelection(2);
			break;
			
		/**阅卷*/
		case R.id.e_menu_read:
			setTabSelection(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 返回考试列表
	 */
	private void finishEmenuActivity() {
		// Reuses the launching intent as the result and adds isUpdate, so the caller receives its
		// own extras back together with the update flag.
		getIntent().putExtra("isUpdate", isUpdateExamination);
		setResult(Activity.RESULT_OK, getIntent());
		IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
	}
	
	/**
	 * Called after an exam is created; it moves straight to the topics tab, which the mExamination
	 * check now lets through.
	 */
	public void createSuccess() {
		setTabSelection(1);
	}
	
	/** 
	 * 根据传入的index参数来设置选中的tab页。 
	 * @param index 每个tab页对应的下标。0表示创建考试，1表示题目，2表示标准答案，3表示阅卷，4、5表示学生答案。 
	 */ 
	public void setTabSelection(int index) { 
		// The null-exam check runs before NOT_READ_FLAG is mapped to 0, so with no exam even -1 is
		// refused and shows the toast. Example: mExamination null, index 2 leads to the toast and
		// nothing changes; index 0 goes on.
		if (mExamination == null && index != 0) {
			MyToast.showLong(mContext, "请创建考试");
			return;
		}
		
		// 开启一个Fragment事务
		FragmentTransaction transaction = mFm.beginTransaction();
		
		/** 设置切换动画 */
		if (index != NOT_READ_FLAG) {
			/** 如果重复点中同一个，则不做任何反应 */
			if (lastIndex == index) {
				// Returning here leaves the transaction uncommitted, so a second click on the
				// current tab changes nothing.
				return;
			}
			
			/**
			 * 进入学生答案页时从右边进入，
			 * 从学生答案页返回时从左边进入
			 */
			if (index == 4 || index == 5) {
				// Entering a student page (4 or 5) slides in from the right. Leaving one for tabs
				// 0 to 3 slides in from the left. Moves between tabs 0 to 3 use no animation.
				transaction.setCustomAnimations(
						R.anim.fragment_right_in, 
						R.anim.fragment_left_out);
			} else if (lastIndex == 4 || lastIndex == 5) {
				transaction.setCustomAnimations(
						R.anim.fragment_left_in, 
						R.anim.fragment_right_out);
			}
		} else {
			// NOT_READ_FLAG opens the create-exam tab without the repeat check or any animation,
			// even when tab 0 is already shown.
			index = 0;
		}
		// lastIndex is updated before the fragments change. showExitWarn and the connection
		// callbacks read it to know which page is showing.
		lastIndex = index;
		clearSelection();
		// Every existing page is hidden or removed first, so after the switch below exactly one
		// page is visible in menu_content.
		hideFragments(transaction);
		
		/** 文本选中颜色 */
		int fontPressed = getResources().getColor(R.color.statistics_option_font_pressed);
		switch (index) {
			case 0:
				mHeaderTitleTv.setText(mMenuCreateTv.getText().toString());
				Drawable drawable = getResources().getDrawable(R.drawable.statistics_option_left_pressed);
				// Bounds are sized from the topic tab here, while the other cases use their own
				// tab's size.
				drawable.setBounds(0, 0, mMenuTopicTv.getWidth(), mMenuTopicTv.getHeight());
				mMenuCreateTv.setBackgroundDrawable(drawable);
				
				mMenuCreateTv.setTextColor(fontPressed);
				
				// 如果创建考试page不为空，则显示出来。否则，加载一个创建考试page
				if (mFragmentExamCreate == null) {
					mFragmentExamCreate = new FragmentExamCreate();
					transaction.add(R.id.menu_content, mFragmentExamCreate);
				} else {
					transaction.show(mFragmentExamCreate);
				}
				break;
			case 1:
				mHeaderTitleTv.setText(mMenuTopicTv.getText().toString());
				
				drawable = getResources().getDrawable(R.drawable.statistics_option_middle_pressed);
				drawable.setBounds(0, 0, mMenuTopicTv.getWidth(), mMenuTopicTv.getHeight());
				mMenuTopicTv.setBackgroundDrawable(drawable);
				
				mMenuTopicTv.setTextColor(fontPressed);
				
				// 如果题目page不为空，则显示出来。否则，加载一个题目page
				if (mFragmentTopicSetting == null) {
					mFragmentTopicSetting = new FragmentTopicSetting();
					transaction.add(R.id.menu_content, mFragmentTopicSetting);
				} else {
					transaction.show(mFragmentTopicSetting);
				}
				break;
				
			case 2:
				mHeaderTitleTv.setText(mMenuAnswerTv.getText().toString());
				
				drawable = getResources().getDrawable(R.drawable.statistics_option_middle_pressed);
				drawable.setBounds(0, 0, mMenuAnswerTv.getWidth(), mMenuAnswerTv.getHeight());
				mMenuAnswerTv.setBackgroundDrawable(drawable);
				
				mMenuAnswerTv.setTextColor(fontPressed);
				
				// 如果标准答案page不为空，则显示出来。否则，加载一个标准答案page
				if (mFragmentStandardAnswer == null) {
					mFragmentStandardAnswer = new FragmentStandardAnswer();
					transaction.add(R.id.menu_content, mFragmentStandardAnswer);
				} else {
					transaction.show(mFragmentStandardAnswer);
				}
				break;
			case 3:
				mHeaderTitleTv.setText(mMenuReadTv.getText().toString());
				drawable = getResources().getDrawable(R.drawable.statistics_option_right_pressed);
				drawable.setBounds(0, 0, mMenuReadTv.getWidth(), mMenuReadTv.getHeight());
				mMenuReadTv.setBackgroundDrawable(drawable);
				mMenuReadTv.setTextColor(fontPressed);
				
				// 如果阅卷page不为空，则显示出来。否则，加载一个阅卷page
				if (mFragmentReadPaper == null) {
					mFragmentReadPaper= new FragmentReadPaper();
					transaction.add(R.id.menu_content, mFragmentReadPaper);
				} else {
					transaction.show(mFragmentReadPaper);
				}
				break;
			case 4:
				// Pages 4 and 5 leave the header title and tab highlight alone, so after
				// clearSelection all four tabs show as unselected while a student page is open.
				if (mFragmentStudentAnswer == null) {
					mFragmentStudentAnswer = new FragmentStudentAnswer();
					transaction.add(R.id.menu_content, mFragmentStudentAnswer);
				} else {
					transaction.show(mFragmentStudentAnswer);
				}
				break;
			case 5:
				if (mFragmentStudentSubAnswer == null) {
					mFragmentStudentSubAnswer = new FragmentStudentSubAnswer();
					transaction.add(R.id.menu_content, mFragmentStudentSubAnswer);
				} else {
					transaction.show(mFragmentStudentSubAnswer);
				}
				break;
			default:
				break;
		} 
		// commit() schedules the changes asynchronously; the fragment fields above are assigned
		// before the fragments are actually attached.
		transaction.commit(); 
	} 
	
	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		//文本默认颜色
		int fontNormal = getResources().getColor(R.color.statistics_option_font_normal);
		
		// Resets every tab to its normal background and text colour. menuTvs[i] must already be
		// laid out for getWidth and getHeight to give a real size; before layout they return 0.
		for (int i = 0; i < drawableIds.length; i++) {
			int drawableId = drawableIds[i];
			Drawable drawable = getResources().getDrawable(drawableId);
			drawable.setBounds(0, 0, menuTvs[i].getWidth(), menuTvs[i].getHeight());
			menuTvs[i].setBackgroundDrawable(drawable);
			menuTvs[i].setTextColor(fontNormal);
		}
	}
	
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 *
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The four main tabs are only hidden, so their fragments and state survive tab switches.
		// The two student pages are removed instead, so they are rebuilt fresh each time.
		if (mFragmentExamCreate != null) {
			transaction.hide(mFragmentExamCreate);
		}
		if (mFragmentTopicSetting != null) {
			transaction.hide(mFragmentTopicSetting);
		}
		if (mFragmentStandardAnswer != null) {
			transaction.hide(mFragmentStandardAnswer);
		}
		if (mFragmentReadPaper != null) {
			transaction.hide(mFragmentReadPaper);
		}
		if (mFragmentStudentAnswer != null) {
			transaction.remove(mFragmentStudentAnswer);
			// remove() skips onHiddenChanged(true), which dropped the single student's reads.
			mReadFlag = NOT_READ_FLAG;
			// The student answer fragments are removed and their references dropped, so indexes 4
			// and 5 always add a new instance the next time they are opened.
			mFragmentStudentAnswer = null;
		}
		if (mFragmentStudentSubAnswer != null) {
			transaction.remove(mFragmentStudentSubAnswer);
			mFragmentStudentSubAnswer = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is always consumed here, whether the screen closes, steps back a tab or shows a
		// dialog. Other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!showExitWarn()) {
				finishEmenuActivity();
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Returns true when it has handled the back action itself, by going back a tab or showing a
	 * dialog, and false when the caller should finish right away. Order matters: the student page
	 * check comes first, then the "not connected" case, and any live Bluetooth or USB link leads
	 * to a confirmation.
	 */
	private boolean showExitWarn() {
		boolean result = true;
		// Only page 4 steps back to the marking tab; back from page 5 falls through to the
		// connection checks below.
		if (lastIndex == 4) {
			setTabSelection(3);
		} else if (!mBluetoothHelper.isConn && !mUsbHelper.isConn) {
			// With no machine connected, unsaved student answers trigger a save-or-leave prompt.
			// Otherwise result becomes false and the screen simply closes.
			if (mFragmentReadPaper != null 
					&& mFragmentReadPaper.isUploadStudentAnswers) {
				String msg = "有学生未保存成绩，是否一键保存学生成绩？";
				PromptDialog promptDialog = new PromptDialog(mContext, null, msg);
				
				promptDialog.setOnCancelButton("继续退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishEmenuActivity();
						dialog.dismiss();
					}
				});
				promptDialog.setOnConfirmButton("一键保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The screen stays open after "save all"; only "continue exit" closes it.
						mFragmentReadPaper.uploadStudentAnswerRequest(mFragmentReadPaper.mClassManages);
					}
				});
				promptDialog.show();
			} else {
				result = false;
			}
		} else {
			// While any reader is connected, leaving always needs confirmation, whether or not
			// answers are unsaved.
			String msg = "当前已经连接阅卷机，是否要退出阅卷？";
			finishDialog(msg);
		}
		return result;
	}
	
	/** 
	 * 显示提示对话框
	 * @param msg
	 */
	private void finishDialog(String msg) {
		// Cancel only closes the dialog; confirm closes the whole screen through
		// finishEmenuActivity.
		PromptDialog promptDialog = new PromptDialog(mContext, null, msg);
		
		promptDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		promptDialog.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishEmenuActivity();
				dialog.dismiss();
			}
		});
		promptDialog.show();
	}
	
	/**
	 * 添加读卡记录
	 * @param msg
	 * @param recordType
	 */
	public void record(String msg, RecordType recordType) {
		// Writes into the marking page's record list, so mFragmentReadPaper must already exist.
		// The list keeps every help-type record ahead of normal ones: a new help record replaces
		// the first existing help entry in place, a successful read drops one help entry, and
		// other records are inserted right after the help block.
		FragmentStudentDetailAnswer fragmentReadSub = mFragmentReadPaper.mFragmentReadSub;
		List<ReadCardRecord> recordList = mFragmentReadPaper.mRecordList;
		// Replaces the message and type of the existing help record and returns, so the list never
		// gains a second help entry this way.
		if (CommonUtil.isHelpType(recordType)) {
			for (ReadCardRecord r : recordList) {
				if (CommonUtil.isHelpType(r.getRecordType())) {
					r.setMsg(msg);
					r.setRecordType(recordType);
					return;
				}
			}
		} else if (recordType == RecordType.read_card_success) {
			// The loop breaks straight after remove(), which keeps the for-each iterator from
			// being used again on the changed list.
			for (ReadCardRecord r : recordList) {
				if (CommonUtil.isHelpType(r.getRecordType())) {
					recordList.remove(r);
					break;
				}
			}
		}
		
		ReadCardRecord readCardRecord = new ReadCardRecord();
		
		// Only normal records get a time prefix. For example, "读取答题卡失败!" at 14:03:07 becomes
		// "14:03:07:读取答题卡失败!", while help text is stored unchanged.
		if (!CommonUtil.isHelpType(recordType)) {
			String time = DateFormatUtil.convertMillisecondsToStr(System.currentTimeMillis(), "HH:mm:ss");
			msg = time + ":" + msg;
		}
		
		readCardRecord.setMsg(msg);
		readCardRecord.setRecordType(recordType);
		
		// 帮助记录始终排在最前面
		int index = 0;
		// Counts the help records to find the insert position. Example: [help, r1, r2] gives index
		// 1 and the list becomes [help, new, r1, r2], so the newest normal record sits first below
		// the help line.
		for (ReadCardRecord r : recordList) {
			if (CommonUtil.isHelpType(r.getRecordType())) {
				index ++;
			}
		}
		recordList.add(index, readCardRecord);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// USB device searching runs only while the screen is in the foreground. onResume restarts
		// it, and onDestroy stops it again in case onPause was skipped.
		if (mUsbHelper != null) {
			mUsbHelper.stopSearch();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mUsbHelper != null) {
			mUsbHelper.startSearch();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue's dispatcher threads when the screen goes away.
		if (mQueue != null) {
			mQueue.stop();
		}
		if (mUsbHelper != null) {
			mUsbHelper.stopSearch();
		}
	}
	
	/**
	 * 读取考试答案
	 */
	public void readStandardAnswer(TextView tv, final PaperType paperType) {
		// This only arms the flag and changes the label. The sheet itself arrives later through
		// iReadCard.readSuccess, which passes it to mFragmentStandardAnswer.
		mReadFlag = STANDARD_FLAG;
		
		tv.setText("等待读卡...");
	}
	
	/**
	 * 读取学生答案
	 */
	public void readStudentAnswer(Student student) {
		// Cancelling the waiting dialog sets the flag back to NOT_READ_FLAG, so a sheet scanned
		// afterwards is ignored by readSuccess.
		mReadFlag = SINGLE_STUDENT_FLAG;
		
		String title = student.getName();
		mLoadDialog = LoadDialog.show(mContext, title, "等待读卡...", false, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mReadFlag = NOT_READ_FLAG;
			}
		});
	}
	
	/**
	 * 读卡
	 */
	IReadCard iReadCard = new IReadCard() {
		// A result that arrives while mReadFlag is NOT_READ_FLAG or any other value is dropped
		// without feedback.
		@Override
		public void readSuccess(SheetType sheetType, Map<String, Object> map) {
			if (mReadFlag == STANDARD_FLAG) {
				LoadDialog.dismiss(mLoadDialog);
				mFragmentStandardAnswer.readComplete(map);
				
			} else if (mReadFlag == STUDENT_FLAG) {
				// Batch marking shows no waiting dialog, so there is nothing to dismiss here,
				// unlike the other two cases.
				mFragmentReadPaper.readComplete(map);
				
			} else if (mReadFlag == SINGLE_STUDENT_FLAG) {
				LoadDialog.dismiss(mLoadDialog);
				mFragmentStudentAnswer.readComplete(map);

			}
		}
		
		@Override
		public void readFailure() {
			// Failures are only written to the record list when the marking page exists; the
			// BACKWARD command below is sent in every case.
			if (mFragmentReadPaper != null) {
				String msg = "读取答题卡失败!";
				record(msg, RecordType.read_card_failure);
				
				// Runs second so that, through record(), the help line is created or refreshed
				// after the dated failure line and stays at the top of the list.
				record("读取答题卡失败，点击查看帮助!", RecordType.read_failure_help);
				mFragmentReadPaper.showReadCardInfo(null);
			}
			sendCommandForBackward();
		}

		@Override
		public void notFoundSheet() {
			// Standard and single-student reads show the help dialog; batch marking logs to the
			// record list instead, matching readFailure.
			if (mReadFlag == STANDARD_FLAG) {
				readCardFailure();
			} else if (mReadFlag == SINGLE_STUDENT_FLAG) {
				readCardFailure();
			} else if (mReadFlag == STUDENT_FLAG) {
				String msg = "读取答题卡失败!";
				record(msg, RecordType.read_card_failure);
				
				record("读取答题卡失败，点击查看帮助!", RecordType.read_failure_help);
				mFragmentReadPaper.showReadCardInfo(null);
			}
			// Sent on every missing-sheet result, whatever mReadFlag holds.
			sendCommandForBackward();
		}
	};
	
	/**
	 * Usb监听对象
	 */
	IUsbStatus iUsbStatus = new IUsbStatus() {
		@Override
		public void connUsbFailure(boolean isConn, Exception e) {
			// Only shows a toast; the header icon is left unchanged.
			MyToast.showLong(mContext, "连接阅卷机失败");
		}
		
		@Override
		public void connUsbChange(boolean isConn) {
			if (isConn) {
				MyToast.showLong(mContext, "连接阅卷机成功!");
				setConnectedAnim();
				
				// SINGLE_STUDENT_FLAG is 3, so this compares against the marking tab index. It
				// restarts reading on the marking page when that tab is showing at the moment the
				// link comes up.
				if (lastIndex == SINGLE_STUDENT_FLAG) {
					mFragmentReadPaper.readCard(0, true);
					mFragmentReadPaper.showReadCardPrompt();
				}
			} else {
				Drawable d = ResourcesUtil.getDrawable(mContext, R.drawable.header_bluetooth_connet_selector);
				mHeaderConnectIb.setImageDrawable(d);
				MyToast.showLong(mContext, "已断开阅卷机连接!");
				
				// On disconnect each page that exists is told to stop reading or show its
				// disconnected state; pages never opened are skipped.
				if (mFragmentReadPaper != null) {
					mFragmentReadPaper.readCard(0, false);
				}
				if (mFragmentStandardAnswer != null) {
					mFragmentStandardAnswer.setDisconnectStatus();
				}
			}
		}
	};
	
	/**
	 * USB查找设备监听对象
	 */
	IUsbSearch iUsbSearch = new IUsbSearch() {
		@Override
		public void start() {
			
		}
		
		@Override
		public void complete(UsbSerialDriver mUsbSerialDriver, UsbDevice mUsbDevice) {
			// The prompt appears only when the search returned both a driver and a device.
			if (mUsbDevice != null && mUsbSerialDriver != null) {
				StringBuilder sb = new StringBuilder("usb检查到阅卷机，是否连接阅卷机");
				
				// When Bluetooth is already connected, an extra line asks whether to switch to
				// USB.
				if (mBluetoothHelper.isConn) {
					sb.append("\n").append("提示：当前已经连接蓝牙，是否切换到usb连接？");
				}
				
				PromptDialog dialog = new PromptDialog(mContext, null, sb.toString());
				dialog.setOnConfirmButton("连接", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing false keeps the Bluetooth disconnect quiet, because
						// connBluetoonthChange shows its toast only when isCloseBluetooth() is
						// true. Bluetooth is closed before the USB port is opened.
						mBluetoothHelper.setCloseBluetooth(false);
						mBluetoothHelper.closeConnectBluetooth();
						mUsbHelper.open();
						dialog.dismiss();
					}
				});
				dialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	};
	
	/**
	 * 蓝牙查找监听对象
	 */
	IBluetoothSearch iBluetoothSearch = new IBluetoothSearch() {
		// These fields live as long as the listener object. Each start() call replaces them, and
		// found() and complete() work on the dialog and lists from the latest start().
		BluetoothDeviceDialog deviceDialog = null;
		List<BluetoothDevice> devices;
		List<String> items;
		
		@Override
		public void start(List<BluetoothDevice> pairedDevices) {
			// devices and items are filled together in the same order, so a list position refers
			// to the same device in both.
			devices = new ArrayList<BluetoothDevice>();
			deviceDialog = new BluetoothDeviceDialog(mContext, "蓝牙列表");
			deviceDialog.setHelp(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtil.startActivity(EMenuActivity.this, BluetoothHelpActivity.class, 
							false, AnimEnum.TRANSLATE_HORIZONTAL);
				}
			});
			items = new ArrayList<String>();
			
			// Paired devices whose names fail isCRMachine are left out of both lists.
			for (BluetoothDevice b : pairedDevices) {
				if (CommonUtil.isCRMachine(b.getName())) {
					devices.add(b);
					items.add(b.getName());
				}
			}
			
			deviceDialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mBluetoothHelper.cancleDiscovery();
					// The clicked position is shifted down by one before indexing devices, so
					// position 1 maps to the first device. Discovery is cancelled before the
					// connect starts.
					BluetoothDevice bluetoothDevice = devices.get(which-1);
					showConnDialog(bluetoothDevice);
					mBluetoothHelper.connect(bluetoothDevice.getAddress());
				}
			});
			deviceDialog.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
				}
				// Pulling to load more starts a new Bluetooth scan; the results arrive through
				// found().
				@Override
				public void onLoadMore() {
					// 再次查找蓝牙
					mBluetoothHelper.searchBluetooh();
				}
			});
			// Closing the list dialog also stops any scan still running.
			deviceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mBluetoothHelper.cancleDiscovery();
				}
			});
			deviceDialog.show();
		}
		
		@Override
		public void found(BluetoothDevice newDevice) {
			// Devices are matched by address. A device already listed, whether paired or found
			// earlier, is not added again.
			for (BluetoothDevice d : devices) {
				if (newDevice.getAddress().equals(d.getAddress())) {
					return;
				}
			}
			if (CommonUtil.isCRMachine(newDevice.getName())) {
				devices.add(newDevice);
				items.add(newDevice.getName());
			}
			// The dialog is refreshed even when the new device was filtered out by name.
			deviceDialog.notifyDataSetChanged();
		}
		
		@Override
		public void complete(List<BluetoothDevice> newDevices) {
			// Ends the load-more spinner when a scan finishes, whether or not anything new was
			// found.
			deviceDialog.stopLoadMore();
			Toast.makeText(mContext, "搜索结束！", Toast.LENGTH_LONG).show();
		}
	};
	
	public void sendCommandForForward() {
		// Bluetooth has priority: USB receives the command only when Bluetooth is not connected,
		// whether or not USB is connected.
		if (mBluetoothHelper != null && mBluetoothHelper.isConn) {
			mBluetoothHelper.sendCommand(BluetoothCommand.FORWARD);
		} else {
			mUsbHelper.sendCommand(BluetoothCommand.FORWARD);
		}
	}
	
	public void sendCommandForBackward() {
		if (mBluetoothHelper != null && mBluetoothHelper.isConn) {
			mBluetoothHelper.sendCommand(BluetoothCommand.BACKWARD);
		} else {
			mUsbHelper.sendCommand(BluetoothCommand.BACKWARD);
		}
	}
	
	/**
	 * 检查答案是否合法
	 * @param paperType
	 * @param list
	 * @param isShowToast
	 * @param isShowDialog
	 * @return true: 有题目答案为空
	 */
	public boolean checkeAnswers(PaperType paperType, ArrayList<Map<String, Object>> list, boolean isShowToast, boolean isShowDialog) {
		// Stops at the first entry whose "answer" is blank and reports it, so only one problem is
		// shown at a time. An empty list returns false. "serial_number" must hold an Integer, or
		// the cast fails.
		for (Map<String, Object> m : list) {
			String answer = (String) m.get("answer");
			Integer serialNumber = (Integer) m.get("serial_number");
			
			if (StringUtil.stringIsNull(answer)) {
				StringBuffer sb = new StringBuffer();
				// The paper prefix is added only for A or B. Example: PaperType.A with serial 5
				// gives "A卷：第5题不能为空!", while other types give just "第5题不能为空!".
				if (paperType == PaperType.A) {
					sb.append("A卷：");
				} else if (paperType == PaperType.B) {
					sb.append("B卷：");
				}
				sb.append("第" + serialNumber + "题不能为空!");
				
				if (isShowToast) {
					MyToast.showLong(mContext, sb.toString());
				}
				
				if (isShowDialog) {
					PromptDialog.showSimpleDialog(mContext, null, sb.toString());
				}
				
				// true means invalid, the opposite of what a method named check might suggest;
				// callers must treat true as "stop".
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 连接蓝牙监听对象
	 */
	IBluetoothStatus iBluetoothStatus = new IBluetoothStatus() {
		@Override
		public void connBluetoonthFailure(boolean isConn, Exception e) {
			// Closes the connecting dialog opened by showConnDialog before the failure prompt is
			// shown.
			LoadDialog.dismiss(mLoadDialog);
			
			StringBuffer msgSb = new StringBuffer();
			msgSb.append("连接蓝牙失败！").append("\n");
			
			final PromptDialog promptDialog = new PromptDialog(mContext, "连接失败？", msgSb.toString());
			
			promptDialog.setOnConfirmButton("查看帮助", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IntentUtil.startActivity(EMenuActivity.this, BluetoothHelpActivity.class, 
							false, AnimEnum.TRANSLATE_HORIZONTAL);
					dialog.dismiss();
				}
			});
			promptDialog.setOnCancelButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			promptDialog.show();
		}
		
		@Override
		public void connBluetoonthChange(boolean isConn) {
			// Dismissed on both connect and disconnect, since either ends the waiting state shown
			// by showConnDialog.
			LoadDialog.dismiss(mLoadDialog);
			
			if (isConn) {
				MyToast.showLong(mContext, "连接蓝牙成功!");
				setConnectedAnim();
				
				// Same restart as in the USB callback: it runs only when lastIndex equals 3, the
				// marking tab.
				if (lastIndex == SINGLE_STUDENT_FLAG) {
					mFragmentReadPaper.readCard(0, true);
					mFragmentReadPaper.showReadCardPrompt();
				}
			} else {
				Drawable d = ResourcesUtil.getDrawable(mContext, R.drawable.header_bluetooth_connet_selector);
				mHeaderConnectIb.setImageDrawable(d);
				// Quiet disconnects (flag false), such as a switch to USB or a reconnect attempt,
				// change the icon but show no toast.
				if (mBluetoothHelper.isCloseBluetooth()) {
					MyToast.showLong(mContext, "已断开蓝牙连接!");
				}
				
				if (mFragmentReadPaper != null) {
					mFragmentReadPaper.readCard(0, false);
				}
				if (mFragmentStandardAnswer != null) {
					mFragmentStandardAnswer.setDisconnectStatus();
				}
			}
		}
	};
	
	/**
	 * 读取考试试题
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public List<Topic> getTopics(JSONObject response) throws JSONException {
		List<Topic> topics;
		// org.json's isNull is true both for a missing key and for an explicit JSON null, and
		// either case gives an empty list instead of null. A null response also gives an empty
		// list.
		if (response != null && !response.isNull("topics")) {
			JSONArray jsonArray = response.getJSONArray("topics");
			Gson gson = new Gson();
			// TypeToken keeps the generic element type, so Gson builds Topic objects instead of
			// plain maps.
			Type type = new TypeToken<List<Topic>>(){}.getType();
			topics = gson.fromJson(jsonArray.toString(), type);
		} else {
			topics = new ArrayList<Topic>();
		}
		return topics;
	}
	
	/**
	 * 读取考试答案
	 * @param response
	 * @return
	 * @throws JSONException 
	 */
	public List<Standard> getStandardAnswers(JSONObject response) throws JSONException {
		List<Standard> topics;
		// Same pattern as getTopics, using the "standardAnswers" key and the Standard type.
		if (response != null && !response.isNull("standardAnswers")) {
			JSONArray jsonArray = response.getJSONArray("standardAnswers");
			Gson gson = new Gson();
			Type type = new TypeToken<List<Standard>>(){}.getType();
			topics = gson.fromJson(jsonArray.toString(), type);
		} else {
			topics = new ArrayList<Standard>();
		}
		return topics;
	}
	
	/**
	 * 读取学生答案
	 * @param response
	 * @return
	 * @throws JSONException 
	 */
	public List<ClassManage> getStudentAnswers(JSONObject response) throws JSONException {
		List<ClassManage> classManages;
		// The classes array is nested one level down, under "studentAnswers" then "classes". A
		// missing or null value at either level gives an empty list.
		if (response != null && !response.isNull("studentAnswers")) {
			JSONObject studentAnswersObj = response.getJSONObject("studentAnswers");
			
			if (studentAnswersObj.isNull("classes")) {
				classManages = new ArrayList<ClassManage>();
			} else {
				JSONArray classesArray = studentAnswersObj.getJSONArray("classes");
				Gson gson = new Gson();
				Type type = new TypeToken<List<ClassManage>>(){}.getType();
				classManages = gson.fromJson(classesArray.toString(), type);
			}
		} else {
			classManages = new ArrayList<ClassManage>();
		}
		return classManages;
	}
	
	/**
	 * 提示是否开启蓝牙连接
	 */
	public void openBluetooth() {
		    // Confirming starts the same Bluetooth connect flow as the header button, with this
		    // activity as the host.
		    PromptDialog promptDialog = new PromptDialog(mContext, "连接蓝牙", "没有连接阅卷机，是否开启蓝牙连接？");
		    promptDialog.setOnConfirmButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mBluetoothHelper.connectBluetooth(EMenuActivity.this);
					dialog.dismiss();
				}
			});
		    promptDialog.setOnCancelButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			promptDialog.show();
	}
	
	/**
	 * 读卡错误
	 */
	public void readCardFailure() {
		// Builds a numbered help text that depends on the link in use. Bluetooth gets five tips, a
		// picture of the connected machine and a reconnect button; USB gets three tips and a close
		// button. When neither link is connected, nothing is shown.
		StringBuffer msgSb = new StringBuffer();
		msgSb.append("1.请检查答题卡是否有缺失").append("\n");
		
		if (mBluetoothHelper.isConn) {
			msgSb.append("2.阅卷机和手机的距离尽量保持在3米内").append("\n");
			msgSb.append("3.如果多次读答题卡失败可以尝试重新连接").append("\n");
			msgSb.append("4.请检查是否支持当前的答题卡").append("\n");
			msgSb.append("5.连接的阅卷机是否正确，如下图!").append("\n");
			
			
			// The picture is chosen from the connected device's name, so mConnDevice must be set
			// whenever isConn is true.
			final PromptDialog promptDialog = new PromptDialog(mContext, "读卡失败", null);
			promptDialog.setMessage(msgSb.toString(), 
					null, null, null, 
					CommonUtil.getBluetoothDrawable(mContext, mBluetoothHelper.mConnDevice.getName()));
			promptDialog.setOnConfirmButton("重新连接", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reconnect closes the link quietly, shows the connecting dialog and connects
					// again to the same address. The dialog stays up until a connection callback
					// dismisses it.
					mBluetoothHelper.setCloseBluetooth(false);
					mBluetoothHelper.closeConnectBluetooth();
					showConnDialog(mBluetoothHelper.mConnDevice);
					mBluetoothHelper.connect(mBluetoothHelper.mConnDevice.getAddress());
					dialog.dismiss();
				}
			});
			promptDialog.setOnCancelButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			promptDialog.show();
			
		} else if (mUsbHelper.isConn) {
			// USB cannot be reconnected from the app, so the user is told to replug the cable
			// instead.
			msgSb.append("2.请检查是否支持当前的答题卡").append("\n");
			msgSb.append("3.如果多次读卡失败，可以尝试重新插拔usb接口，实现重新连接。").append("\n");
			
			PromptDialog promptDialog = new PromptDialog(mContext, "读卡失败", msgSb.toString());
			promptDialog.setOnCancelButton("关闭", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			promptDialog.show();
		}
	}

	public void showConnDialog(BluetoothDevice bluetoothDevice) {
		// Stores the dialog in mLoadDialog, which the Bluetooth callbacks dismiss. Cancelling it
		// drops the connection attempt without the disconnect toast.
		mLoadDialog = LoadDialog.show(mContext, bluetoothDevice.getName(), "正在连接蓝牙...", false, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mBluetoothHelper.setCloseBluetooth(false);
				mBluetoothHelper.closeConnectBluetooth();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 3 is the Bluetooth enable result; this override adds nothing beyond the
		// superclass call above.
		switch (requestCode) {
		case 3:
			// 开启蓝牙结果
			if (resultCode == Activity.RESULT_OK) {
				// connected by MarkingMenuActivity.onActivityResult (super)
			}
			break;
		}
	}
}
