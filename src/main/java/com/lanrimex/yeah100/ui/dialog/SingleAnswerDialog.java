/*
 * Shows an option-picker dialog for an answer, with an optional title, message, text input row and
 * up to three buttons. setItems turns the option strings into maps holding the text and a checked
 * flag, pre-checking each option that matches a character of the current answer, and getAnswer
 * joins the checked options back into a string. In single mode a tap selects one option, reports
 * it and closes the dialog. In multi mode a tap toggles the option, except "未填", which is selected
 * and closes the dialog. A collapse toggle whose state is kept in SharedPreferences under
 * "isShrink" limits the list to its first four options. All setters must be called before show(),
 * because createDialog reads them only then.
 */
package com.lanrimex.yeah100.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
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
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleAnswerDialog extends Dialog implements DialogInterface {

	private Context mContext;

	/**
	 * Map keys for each option: ITEM holds the option text and IS_CHECKED holds a Boolean.
	 */
	private static final String ITEM = "item";
	private static final String IS_CHECKED = "isChecked";

	private EditText mSureEt;

	private TextView mTitleTv;

	private TextView mMsgTv;

	private ListView mSingleLv;

	private CircleImageView mDismissDialogIv;
	public Button mConfirmBtn;
	public Button mCancelBtn;
	public Button mSureBtn;

	private LinearLayout mSureInputLl;

	private String mTitle;
	private String mMsg;
	/**
	 * True selects one option per tap and closes the dialog. False lets options be toggled until a
	 * button is pressed.
	 */
	private boolean isSingle = true;

	private String mConfirmName;
	private String mCancelName;
	private String mSureName;
	private DialogInterface.OnClickListener onConfirmListener;
	private DialogInterface.OnClickListener onCancelListener;
	private DialogInterface.OnClickListener onSureListener;
	private DialogInterface.OnClickListener onClickListener;

	private List<Map<String, Object>> mItems;
	private boolean isInputEtShow;

	public SingleAnswerDialog(Context context) {
		// No title or message, single-select mode and no input row.
		this(context, null, null, true, false);
	}

	private TextView mShrinkTv;

	public SingleAnswerDialog(Context context, String title, String msg, boolean isSingle, boolean isInputEtShow) {
		super(context, R.style.MyDialog);
		this.mContext = context;
		setContentView(R.layout.dialog_single_answer);

		mShrinkTv = (TextView) findViewById(R.id.shrink);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMsgTv = (TextView) findViewById(R.id.msg_tv);
		mSingleLv = (ListView) findViewById(R.id.single_lv);

		mConfirmBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn = (Button) findViewById(R.id.confirm_btn);
		mSureInputLl = (LinearLayout) findViewById(R.id.scorce_put);
		mSureBtn = (Button) findViewById(R.id.sure);
		mSureEt = (EditText) findViewById(R.id.scorceEt);
		mDismissDialogIv = (CircleImageView) findViewById(R.id.dismiss_dialog);
		// The round icon dismisses the dialog without calling any button listener.
		mDismissDialogIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.isInputEtShow = isInputEtShow;
		this.mTitle = title;
		this.mMsg = msg;
		this.isSingle = isSingle;
	}

	public SingleAnswerDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	public SingleAnswerDialog setMsg(String msg) {
		this.mMsg = msg;
		return this;
	}

	/**
	 * Returns whatever is typed in the input row, which is only shown when isInputEtShow was
	 * passed as true.
	 */
	public String getInputStr() {
		return mSureEt.getText().toString();
	}

	/**
	 * answer must not be null. Each option is compared with every single character of answer, so
	 * options longer than one character are never pre-checked. For example, options
	 * ["A","B","C","D"] with answer "AC" start with A and C checked.
	 */
	public SingleAnswerDialog setItems(List<String> items, String answer, final DialogInterface.OnClickListener listener) {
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
		// mTempItems keeps the full option list. shrink and the confirm and cancel buttons refill
		// mItems from it.
		mTempItems = CommonUtil.deepCopy(mItems);
		this.onClickListener = listener;
		return this;
	}

	private List<Map<String, Object>> mTempItems;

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
	 * Views are filled from whatever the setters stored before show(). A null title or message
	 * hides its view, and each button without a listener is hidden.
	 */
	private SingleAnswerDialog createDialog() {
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

		// This only makes the input row visible and never hides it.
		if (isInputEtShow) {
			mSureInputLl.setVisibility(View.VISIBLE);
		}

		if (mItems == null) {
			mSingleLv.setVisibility(View.GONE);
		} else {
			mSingleLv.setAdapter(singleAdapter);
		}

		if (onClickListener != null) {
			mSingleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// All checks are cleared before the tapped option is checked, so exactly one
					// option is marked when the listener receives its position and the dialog
					// closes.
					if (isSingle) {
						for (Map<String, Object> m : mItems) {
							m.put(IS_CHECKED, false);
						}
						mItems.get(position).put(IS_CHECKED, true);
						onClickListener.onClick(SingleAnswerDialog.this, position);
						dismiss();
					} else {
						// In multi mode "未填" is checked without clearing other options, and the
						// dialog closes at once. Any other option only flips its flag and redraws
						// the list.
						if (mItems.get(position).get(ITEM).equals("未填")) {
							mItems.get(position).put(IS_CHECKED, true);
							onClickListener.onClick(SingleAnswerDialog.this, position);
							dismiss();
						} else {
							boolean isChecked = (boolean) mItems.get(position).get(IS_CHECKED);
							//取反
							mItems.get(position).put(IS_CHECKED, isChecked ? false : true);
							((BaseAdapter) mSingleLv.getAdapter()).notifyDataSetChanged();
						}
					}
				}
			});
		}

		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 还原为原始数据
					mItems.clear();
					mItems.addAll(mTempItems);
					onConfirmListener.onClick(SingleAnswerDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
		} else {
			mConfirmBtn.setVisibility(View.GONE);
		}

		if (onSureListener != null) {
			mSureBtn.setText(mSureName);
			mSureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike confirm and cancel, the sure button passes the dialog to its listener
					// without refilling mItems.
					onSureListener.onClick(SingleAnswerDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
		} else {
			mSureBtn.setVisibility(View.GONE);
		}

		if (onCancelListener != null) {
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 还原为原始数据
					mItems.clear();
					mItems.addAll(mTempItems);
					onCancelListener.onClick(SingleAnswerDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}

		mShrinkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shrink(true);
			}
		});

		return this;
	}

	private Boolean isCancelShrinkFlag = false;

	/**
	 * Needs the constructor to have run, since it changes mShrinkTv. When true, the toggle is
	 * hidden and shrink always shows the full list.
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
	 * The stored flag (default true) means collapsed, and the local isShrink ends up meaning "show
	 * everything". On show (isSave false) a stored true is inverted to false, so only four options
	 * appear. On a tap (isSave true) the opposite of the old stored value is saved and the old
	 * value is used, so a stored true becomes false and the full list shows.
	 */
	private void shrink(boolean isSave) {
		SPUtil spUtil = SPUtil.getSharedPreferences(mContext);
		boolean isShrink = spUtil.getBoolean("isShrink", true);
		if (!isSave) {
			isShrink = isShrink ? false : true;
		} else {
			// The new preference is written before the null check, so a tap saves the state even
			// when no options were set.
			spUtil.putBoolean("isShrink", isShrink ? false : true);
		}
		// 未设置选项时无需刷新列表
		if (mItems == null) {
			return;
		}
		mItems.clear();
		if (isShrink || isCancelShrinkFlag) {
			mItems.addAll(mTempItems);
			singleAdapter.notifyDataSetChanged();
			mShrinkTv.setText("∧");
		} else {
			// 收起时只显示前4项
			for (int i = 0; i < Math.min(4, mTempItems.size()); i++) {
				mItems.add(mTempItems.get(i));
			}
			mShrinkTv.setText("∨");
			singleAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * Each row is a new TextView built on every call, with convertView ignored. Checked rows get
	 * the selected background, as a ripple drawable above API 19 or a plain color otherwise.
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
			boolean isChecked = (boolean) mItems.get(position).get(IS_CHECKED);

			TextView tv = new TextView(mContext);
			
			tv.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setHeight((int) ResourcesUtil.getDimension(mContext, R.dimen.dialog_single_item_height));
			tv.setPadding(10, 0, 10, 0);
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(Color.BLACK);
			tv.setText(item);
			if (isSingle) {
				if (isChecked) {
					if (Build.VERSION.SDK_INT > 19) {
						tv.setBackground(ResourcesUtil.getDrawable(mContext, R.drawable.rect_list_ripple_selected));
					} else {
						tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_selected));
					}
				} else {
					if (Build.VERSION.SDK_INT > 19) {
						tv.setBackground(ResourcesUtil.getDrawable(mContext, R.drawable.rect_list_ripple));
					} else {
						tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_double));
					}
				}
			} else {
				if (isChecked) {
					if (Build.VERSION.SDK_INT > 19) {
						tv.setBackground(ResourcesUtil.getDrawable(mContext, R.drawable.rect_list_ripple_selected));
					} else {
						tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_selected));
					}
				} else {
					if (Build.VERSION.SDK_INT > 19) {
						tv.setBackground(ResourcesUtil.getDrawable(mContext, R.drawable.rect_list_ripple));
					} else {
						tv.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.message_item_double));
					}
				}
			}
			return tv;
		}
	};

	public ListView getListView() {
		return mSingleLv;
	}

	/**
	 * 获取选中的答案
	 */
	public String getAnswer() {
		String answer = "";
		for (Map<String, Object> m : mItems) {
			if ((boolean) m.get(IS_CHECKED)) {
				String item = (String) m.get(ITEM);
				answer += item;
			}
		}
		return answer;
	}
}
