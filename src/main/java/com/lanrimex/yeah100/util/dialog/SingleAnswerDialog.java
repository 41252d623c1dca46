/*
 * Shows a titled list of answer options to choose one or several from, plus optional confirm,
 * cancel and input-with-sure controls. Callers configure it through chaining setters that only
 * store values, then call show(), where createDialog applies them and hides every part left unset,
 * so configuration must come before show. setItems builds mItems as maps of item text and checked
 * flag and keeps mTempItems as the full list. shrink cuts mItems to the first four entries of
 * mTempItems or restores them all, and remembers the choice in SharedPreferences. Item taps change
 * the checked flags, and getAnswer joins the checked texts.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.CircleImageView;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleAnswerDialog extends Dialog implements DialogInterface {

	public static final int BUTTON_CONFIRM = -1;
	public static final int BUTTON_CANCEL = -2;

	private static final String ITEM = "item";
	private static final String IS_CHECKED = "isChecked";
	private Context mContext;
	private TextView mTitleTv;
	private TextView mMsgTv;
	private ListView mSingleLv;
	private LinearLayout mSureInputLl;
	private CircleImageView mDismissDialogIv;
	private EditText mSureEt;

	/**
	 * These are the items currently shown; after shrink, they are entries taken from mTempItems,
	 * so a checked flag changed here is also seen through mTempItems.
	 */
	private List<Map<String, Object>> mItems;
	/**
	 * The full option list, used to refill mItems by shrink and by the confirm and cancel
	 * handlers.
	 */
	private List<Map<String, Object>> mTempItems;

	private DialogInterface.OnClickListener onClickListener;
	private DialogInterface.OnClickListener onConfirmListener;
	private DialogInterface.OnClickListener onCancelListener;
	private DialogInterface.OnClickListener onSureListener;

	private String mMsg;
	private String mTitle;
	private String mConfirmName;
	private String mCancelName;
	private String mSureName;
	private boolean isSingle = true;
	private boolean isInputEtShow;

	public Button mConfirmBtn;
	public Button mCancelBtn;
	public Button mSureBtn;
	/**
	 * When true, shrink always shows the full list.
	 */
	private Boolean isCancelShrinkFlag = false;
	private TextView mShrinkTv;

	public SingleAnswerDialog(Context context) {
		// Gives no title, no message, single choice and no input row.
		this(context, null, null, true, false);
	}

	public SingleAnswerDialog(Context context, String title, String msg, boolean isSingle, boolean isInputEtShow) {
		super(context, R.style.MyDialog);
		mContext = context;
		setContentView(R.layout.dialog_single_answer);

		mShrinkTv = (TextView) findViewById(R.id.shrink);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMsgTv = (TextView) findViewById(R.id.msg_tv);
		mSingleLv = (ListView) findViewById(R.id.single_lv);
		mConfirmBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn = (Button) findViewById(R.id.confirm_btn);

		mDismissDialogIv = (CircleImageView) findViewById(R.id.dismiss_dialog);
		mDismissDialogIv.setVisibility(View.GONE);

		mSureInputLl = (LinearLayout) findViewById(R.id.scorce_put);
		mSureBtn = (Button) findViewById(R.id.sure);
		mSureEt = (EditText) findViewById(R.id.scorceEt);
		this.isInputEtShow = isInputEtShow;
		mTitle = title;
		mMsg = msg;
		this.isSingle = isSingle;
	}

	/**
	 * The close listener is attached only when the icon is made visible; it hides the input method
	 * for mSureEt before dismissing.
	 */
	public SingleAnswerDialog setVisibilityDismissButton(int visibility) {
		mDismissDialogIv.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			mDismissDialogIv.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyBoardUtils.hideInputMethod(100, mSureEt);// 隐藏输入法
					dismiss();
				}
			});
		}
		return this;
	}

	public SingleAnswerDialog setTitle(String title) {
		mTitle = title;
		return this;
	}

	public SingleAnswerDialog setMsg(String msg) {
		mMsg = msg;
		return this;
	}

	/**
	 * Returns the text typed into the input row, which createDialog shows only when isInputEtShow
	 * is true.
	 */
	public String getInputStr() {
		return mSureEt.getText().toString();
	}

	public SingleAnswerDialog setItems(List<String> items, String answer, DialogInterface.OnClickListener listener) {

		// answer must be non-null, and each of its characters is compared with whole item strings,
		// so only one-character items can start checked; for example, items A, B, C and D with
		// answer "AC" mark A and C, and a two-character item such as "未填" is never pre-checked.
		char[] content = answer.toCharArray();

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		for (String s : items) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(IS_CHECKED, false);
			map.put(ITEM, s);
			for (int i = 0; i < content.length; i++) {

				String oldAnswer = content[i] + "";
				if (s.equals(oldAnswer)) {

					map.put(IS_CHECKED, true);

					break;
				}

			}
			list.add(map);
		}

		mItems = list;

		mTempItems = CommonUtil.deepCopy(mItems);

		// Without a listener, createDialog attaches no item click handler, so tapping an item does
		// nothing.
		onClickListener = listener;

		return this;
	}

	public SingleAnswerDialog setOnConfirmButton(String btnName, DialogInterface.OnClickListener onClickListener) {
		mConfirmName = btnName;
		onConfirmListener = onClickListener;
		return this;
	}

	public SingleAnswerDialog setOnCancelButton(String btnName, DialogInterface.OnClickListener onClickListener) {
		mCancelName = btnName;
		onCancelListener = onClickListener;
		return this;
	}

	public SingleAnswerDialog setOnSureButton(String btnName, DialogInterface.OnClickListener onClickListener) {
		mSureName = btnName;
		onSureListener = onClickListener;
		return this;
	}

	@Override
	public void show() {

		createDialog();

		super.show();
	}

	/**
	 * Builds a new TextView for each row instead of reusing convertView; checked rows get the
	 * pressed colour and the other rows the plain one.
	 */
	BaseAdapter singleAdapter = new BaseAdapter() {

		@Override
		public int getCount() {

			return mItems.size();
		}

		@Override
		public Object getItem(int position) {

			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			String item = (String) mItems.get(position).get(ITEM);
			boolean isChecked = (Boolean) mItems.get(position).get(IS_CHECKED);

			TextView tv = new TextView(mContext);

			tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setHeight((int) ResourcesUtil.getDimension(mContext, R.dimen.dialog_single_item_height));
			tv.setPadding(10, 0, 10, 0);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.BLACK);
			tv.setText(item);

			if (SingleAnswerDialog.this.isSingle) {
				if (isChecked) {
					tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_pressed));

				} else {
					tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_double));
				}

			} else {
				if (isChecked) {

					tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_pressed));
				} else {

					tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_double));
				}
			}

			return tv;
		}
	};

	private SingleAnswerDialog createDialog() {
		// This runs first so that mItems is already in its shrunk or full form when the adapter is
		// attached below.
		shrink(false);

		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
		}

		if (mMsg == null) {
			mMsgTv.setVisibility(View.GONE);
		} else {
			mMsgTv.setText(mMsg);
		}

		if (isInputEtShow) {

			// The input row is only ever made visible here and never hidden by this class.
			mSureInputLl.setVisibility(View.VISIBLE);

		}

		// 设置条目
		if (mItems == null) {
			mSingleLv.setVisibility(View.GONE);
		} else {
			mSingleLv.setAdapter(singleAdapter);
		}

		// 点击条目的监听器
		if (onClickListener != null) {
			mSingleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// The listener's which argument is the position in mItems, which after
					// shrinking counts only the visible entries.
					if (isSingle) {// 是单选(A,B,C)

						for (Map<String, Object> m : mItems) {
							m.put(IS_CHECKED, false);
						}
						// Single mode clears every flag before checking the tapped item, so
						// getAnswer then returns just that item.
						mItems.get(position).put(IS_CHECKED, true);
						onClickListener.onClick(SingleAnswerDialog.this, position);

						dismiss();
					} else {// 是多选(A,B,C)

						// "未填" ends multi-selection at once without clearing other flags, so
						// getAnswer returns any items already checked together with "未填", in list
						// order.
						if (mItems.get(position).get(ITEM).equals("未填")) {
							mItems.get(position).put(IS_CHECKED, true);
							onClickListener.onClick(SingleAnswerDialog.this, position);
							dismiss();
						} else {
							// Any other item is toggled and the list redraws; the dialog stays
							// open until a button is pressed.
							boolean isChecked = (Boolean) mItems.get(position).get(IS_CHECKED);
							mItems.get(position).put(IS_CHECKED, isChecked ? false : true);
							((BaseAdapter) mSingleLv.getAdapter()).notifyDataSetChanged();
						}

					}

				}

			});
		}

		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refills mItems with every entry of mTempItems, undoing the four-item cut, so
					// the listener sees all checked items through getAnswer.
					mItems.clear();
					mItems.addAll(mTempItems);
					onConfirmListener.onClick(SingleAnswerDialog.this, BUTTON_CONFIRM);
				}
			});

		} else {
			mConfirmBtn.setVisibility(View.GONE);
		}

		if (onSureListener != null) {
			mSureBtn.setText(mSureName);
			mSureBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sure button also reports BUTTON_CONFIRM, but it leaves mItems as it is.
					onSureListener.onClick(SingleAnswerDialog.this, BUTTON_CONFIRM);
				}
			});

		} else {
			mSureBtn.setVisibility(View.GONE);
		}

		if (onCancelListener != null) {
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mItems.clear();
					mItems.addAll(mTempItems);
					onCancelListener.onClick(SingleAnswerDialog.this, BUTTON_CANCEL);
				}
			});

		} else {
			mCancelBtn.setVisibility(View.GONE);
		}
		mShrinkTv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shrink(true);

			}
		});
		return this;
	}


	/**
	 * Only the toggle's visibility changes here; shrink reads the flag at the next show or toggle
	 * and then shows the full list.
	 */
	public void setIsCancelShrinkFlag(boolean isCancelShrinkFlag) {
		this.isCancelShrinkFlag = isCancelShrinkFlag;

		if (isCancelShrinkFlag) {
			mShrinkTv.setVisibility(View.GONE);
		} else {
			mShrinkTv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 收缩选项
	 * 
	 * @param change 是否切换并保存收缩状态
	 */
	private void shrink(boolean change) {
		// The displayed state is always the opposite of the stored "isShrink" value. On show
		// (change false), the stored value is read and inverted without saving; on a tap, the
		// inverted value is saved while the old one is displayed. Trace with nothing stored: the
		// default is true, so show displays the first four items with "∨"; a tap saves false and
		// shows all items with "∧"; the next show reads false, inverts it to true and shows all
		// items again.
		SPUtil spUtil = SPUtil.getSharedPreferences(mContext);
		boolean isShrink = spUtil.getBoolean("isShrink", true);

		if (change) {
			spUtil.putBoolean("isShrink", isShrink ? false : true);
		} else {
			isShrink = isShrink ? false : true;
		}

		// 未设置条目时无可收缩的内容
		if (mItems == null) {
			return;
		}

		mItems.clear();

		if (isShrink || isCancelShrinkFlag) {
			mItems.addAll(mTempItems);
			singleAdapter.notifyDataSetChanged();
			mShrinkTv.setText("∧");
		} else {
			// Copies at most four entries, or fewer when the full list is shorter.
			for (int i = 0; i < 4 && i < mTempItems.size(); i++) {
				mItems.add(mTempItems.get(i));
			}
			mShrinkTv.setText("∨");
			singleAdapter.notifyDataSetChanged();
		}
	}

	public ListView getListView() {

		return mSingleLv;
	}

	public String getAnswer() {
		String answer = "";

		// Joins the checked item texts in list order, so A and C checked give "AC" and nothing
		// checked gives ""; it reads mItems, so while the list is cut to four, checked items past
		// the fourth are left out.
		for (Map<String, Object> m : mItems) {
			if ((Boolean) m.get(IS_CHECKED)) {
				String item = (String) m.get(ITEM);
				answer += item;
			}
		}

		return answer;
	}
}
