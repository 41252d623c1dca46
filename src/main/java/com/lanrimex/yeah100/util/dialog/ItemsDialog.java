/*
 * Shows a single-choice list dialog that can also show a score-entry row with its own confirm
 * button and an optional clear link. The constructor inflates the layout, finds the views, hides
 * the clear link and records the two flags. The setters store the title, items and listeners, and
 * show() runs createDialog(), which applies them to the views. Tapping a row passes its position
 * to the item listener and dismisses the dialog. The confirm button passes BUTTON_CONFIRM and
 * dismisses. Every full constructor also writes its flags into static fields, which the
 * context-only constructor reads, so that constructor reuses the flags of the last ItemsDialog
 * built, or false before any.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.lanrimex.yeah100.utils.ResourcesUtil;

import java.util.List;

/**
 * 单选列表对话框
 */
public class ItemsDialog extends Dialog implements DialogInterface {
	/** 确定按钮 */
	public static final int BUTTON_CONFIRM = -1;
	/** 取消按钮 */
	public static final int BUTTON_CANCEL = -2;
	/**
	 * Written by every full constructor. Read only by the one-argument constructor as its default
	 * flags.
	 */
	private static boolean topicType = false;
	private static boolean ScoreIsPut = false;
	/**
	 * Instance copies read by createDialog: mTopicType sets the score field's input type, and
	 * mScoreIsPut shows the score row.
	 */
	private boolean mTopicType;
	private boolean mScoreIsPut;
	/** 点击监听 */
	private OnClickListener onClickListener;
	private OnClickListener onConfirmListener;
	/** 上下文 */
	private Context mContext;
	/** 标题控件 */
	private TextView mTitleTv;
	/** 标题名称 */
	private String mTitle;
	/** 单选分组控件 */
	private ListView mSingleLv;
	/** 单选子条目名称 */
	private List<String> mItems;
	private EditText mScoreEt;
	private Button mSuerBt;
	private LinearLayout mScoreLl;
	private String mConfirmName;
	/**
	 * Hidden in the constructor. Shown only through setCleanOnClickListener with a non-null
	 * listener.
	 */
	private TextView mCleanTv;

	/** 单选分组适配器 */
	BaseAdapter singleAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Dereferences mItems. createDialog attaches this adapter only when mItems is
			// non-null, so setItems must come before show().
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
			// Builds a new TextView on every call and ignores convertView. Each row gets the
			// height from a dimension resource, 15 sp black text and the selector background.
			TextView tv = new TextView(mContext);
			tv.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			tv.setHeight((int) ResourcesUtil.getDimension(mContext, R.dimen.dialog_single_item_height));
			tv.setPadding(10, 0, 10, 0);
			tv.setTextSize(15.0f);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextColor(0xff000000);
			tv.setText(mItems.get(position));
			tv.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
			return tv;
		}
	};
	
	// 更新listView adapter
	public ItemsDialog notifyDataSetChanged(){
		// singleAdapter is set at its declaration, so this always notifies. Call it after changing
		// the list passed to setItems so the rows redraw.
		if(singleAdapter != null){
			singleAdapter.notifyDataSetChanged();
		}
		return this;
	}

	/**
	 * 构造方法
	 * @param context
	 */
	public ItemsDialog(Context context, String title, boolean topicType, boolean ScoreIsPut) {
		super(context, R.style.MyDialog);
		this.mContext = context;
		setContentView(R.layout.dialog_single);

		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mSingleLv = (ListView) findViewById(R.id.single_lv);
		mScoreLl = (LinearLayout) findViewById(R.id.scorce_put);
		mScoreEt = (EditText) findViewById(R.id.scorceEt);
		mSuerBt = (Button) findViewById(R.id.sure);
		mCleanTv = (TextView) findViewById(R.id.dialog_single_clean_tv);
		mCleanTv.setVisibility(View.GONE);

		this.mTitle = title;
		// The static defaults are updated first, so the next context-only construction sees these
		// values.
		ItemsDialog.ScoreIsPut = ScoreIsPut;
		ItemsDialog.topicType = topicType;
		this.mScoreIsPut = ScoreIsPut;
		this.mTopicType = topicType;
	}

	/**
	 * 构造方法
	 * @param context
	 */
	public ItemsDialog(Context context) {
		// No title, and the flags come from the statics left by the previous full construction.
		this(context, null, topicType, ScoreIsPut);
	}

	/**
	 * 设置确定按钮
	 * @param btnName 按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public ItemsDialog setOnConfirmButton(String btnName, OnClickListener onClickListener) {
		this.mConfirmName = btnName;
		this.onConfirmListener = onClickListener;
		return this;
	}

	/**
	 * 设置标题
	 * @param title 标题名称
	 * @return
	 */
	public ItemsDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	/**
	 * 设置单选分组子条目名称
	 * @param items 单选子按钮名称
	 * @param onClickListener 点击监听
	 * @return
	 */
	public ItemsDialog setItems(List<String> items, OnClickListener onClickListener) {
		// Keeps the caller's list object itself, which is why notifyDataSetChanged can reflect
		// later edits to it.
		this.mItems = items;
		this.onClickListener = onClickListener;
		return this;
	}

	/**
	 * 获得临时分数
	 * @return
	 */
	public String getScore() {
		// Returns the raw text without trimming, so it is "" when nothing is typed.
		return mScoreEt.getText().toString();
	}

	public EditText getScoreEt() {
		return mScoreEt;
	}

	/**
	 * 清空事件
	 * @param listener
	 */
	public void setCleanOnClickListener(View.OnClickListener listener) {
		// Unlike the other setters, this acts on the view at once. Passing null hides the clear
		// link again.
		if (null != listener) {
			mCleanTv.setVisibility(View.VISIBLE);
			mCleanTv.setOnClickListener(listener);
		} else{
			mCleanTv.setVisibility(View.GONE);
		}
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
	private ItemsDialog createDialog() {
		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
			mTitleTv.setVisibility(View.VISIBLE);
		}

		// Only ever makes the row visible. With the flag false the row keeps the visibility the
		// layout gives it.
		if (mScoreIsPut) {
			mScoreLl.setVisibility(View.VISIBLE);
		}
		if (mTopicType) {
			// The value 1 is InputType.TYPE_CLASS_TEXT, which switches the score field to plain
			// text input.
			mScoreEt.setInputType(1);
		}

		// Without items the list is hidden and no adapter is set, so getCount is never called on a
		// null list.
		if (mItems == null) {
			mSingleLv.setVisibility(View.GONE);
		} else {
			mSingleLv.setAdapter(singleAdapter);
		}
		// The which argument is the tapped row's position. Tapping the third row passes 2, and the
		// dialog then dismisses.
		if (onClickListener != null) {
			mSingleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onClickListener.onClick(ItemsDialog.this, position);
					dismiss();
				}
			});
		}

		// Without a confirm listener this class sets no click handler on the button and leaves its
		// layout text.
		if (onConfirmListener != null) {
			mSuerBt.setText(mConfirmName);
			mSuerBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onConfirmListener.onClick(ItemsDialog.this, BUTTON_CONFIRM);
					dismiss();
				}
			});
		}

		return this;
	}

	/**
	 * 获得ListView
	 * @return
	 */
	public ListView getListView() {
		return mSingleLv;
	}
}
