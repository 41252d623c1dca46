/*
 * Binds rows, each a map holding a Topic under "topic" plus the isEdit and isOperation flags, to
 * list items that switch between a read-only summary panel, an edit form and an operation bar.
 * getView chooses the panels from the two flags, and gives every clickable view a
 * MyOnClickListener that dispatches on the view id to pickers and dialogs that fill the edit
 * fields. The pickers chain: start number, then end number, then type, then score, then lack
 * score. Text typed into the edit fields is mirrored by MyTextWatcher into adapter-level fields,
 * so setLastData can restore it when the row is rebound; initLastData clears them. Completing
 * writes the field texts into the Topic and passes the map to the fragment's uploadTopicsRequest,
 * and deleting does the same after a confirm prompt.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.act.markingsystem.FragmentTopicSetting;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.ui.MyEditText;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.util.dialog.InputDialog;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;
import com.lanrimex.yeah100.util.dialog.KeyboardDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicAdapter extends BaseAdapter {

	/**
	 * Map keys for each row. isEdit puts the row in edit mode, isOperation shows its operation
	 * bar, and topic holds the Topic itself.
	 */
	public static final String IS_EDIT = "isEdit";
	public static final String TOPIC = "topic";
	public static final String IS_OPERATION = "isOperation";

	private Context mContext = null;
	private LayoutInflater mInflater;
	/**
	 * Row list shared with the fragment. edit and operationEdit change the flags in place, and
	 * edit can remove a row.
	 */
	private List<Map<String, Object>> mList;
	private FragmentTopicSetting mFragment;

	enum EditTypeFlag {
		none, startNo, endNo, score, lackScore, topicType
	}

	/**
	 * Tells showItemsDialog and showKeyboardDialog which edit field a chosen value goes into, and
	 * which picker runs next.
	 */
	enum EditTextFlag {
		none, startNo, endNo, score, lackScore, topicType
	}

	/**
	 * Tells each MyTextWatcher which cached field below it writes.
	 */
	enum SaveFlag {
		topicName, topicType, startNo, endNo, topicScore, topicLackScore
	}

	/**
	 * Cached edit-field texts for the row being edited. There is one set per adapter, not per row,
	 * so only one row should be in edit mode at a time. Null means setLastData takes that value
	 * from the Topic.
	 */
	private String mTopicName;
	private String mTopicType;
	private String mStartNo;
	private String mEndNo;
	private String mTopicScore;
	private String mTopicLackScore;

	public TopicAdapter(Context context, List<Map<String, Object>> list, FragmentTopicSetting fragment) {
		mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;
		this.mFragment = fragment;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		final Map<String, Object> map = mList.get(position);
		// Uses the literal key, which has the same value as TOPIC.
		final Topic topic = (Topic) map.get("topic");
		float allScore;
		final Boolean isOperation = (Boolean) map.get(IS_OPERATION);
		final Boolean isEdit = (Boolean) map.get(IS_EDIT);

		if (convertView == null) {
			holderView = new HolderView();

			convertView = mInflater.inflate(R.layout.item_e_topic, parent, false);

			holderView.nTopicNormalLL = (LinearLayout) convertView.findViewById(R.id.item_e_normal);
			holderView.eTopicEditLL = (LinearLayout) convertView.findViewById(R.id.item_e_edit);
			holderView.oTopicOperationLL = (LinearLayout) convertView.findViewById(R.id.item_e_operation);

			holderView.nTopicNameTv = (TextView) convertView.findViewById(R.id.e_topic_title);
			holderView.nTopicTotalScore = (TextView) convertView.findViewById(R.id.e_topic_total_score);
			holderView.nTopicTypeTv = (TextView) convertView.findViewById(R.id.e_topic_type);
			holderView.nStartAndEndTopicNoTv = (TextView) convertView.findViewById(R.id.e_topic_start_end_no);
			holderView.nTopicScoreTv = (TextView) convertView.findViewById(R.id.e_topic_score);
			holderView.nTopicScoreTypeTv = (TextView) convertView.findViewById(R.id.e_topic_score_type);
			holderView.nTopicLackScoreTv = (TextView) convertView.findViewById(R.id.e_topic_lack_score);
			holderView.nOperationLL = (LinearLayout) convertView.findViewById(R.id.e_topic_operation_ll);
			holderView.nOperationEditIv = (ImageView) convertView.findViewById(R.id.e_topic_operation_edit);
			holderView.nOperationDeleteIv = (ImageView) convertView.findViewById(R.id.e_topic_operation_delete);

			holderView.eTopicNameEt = (MyEditText) convertView.findViewById(R.id.e_topic_title_et);
			holderView.eTopicTypeEt = (MyEditText) convertView.findViewById(R.id.e_topic_type_et);
			holderView.eStartNoEt = (MyEditText) convertView.findViewById(R.id.e_topic_start_et);
			holderView.eEndNoEt = (MyEditText) convertView.findViewById(R.id.e_topic_end_et);
			holderView.eTopicScoreEt = (MyEditText) convertView.findViewById(R.id.e_topic_score_et);
			holderView.eTopicScoreTv = (TextView) convertView.findViewById(R.id.e_topic_score_tv);
			holderView.eTopicLackScoreEt = (MyEditText) convertView.findViewById(R.id.e_topic_lack_score_et);
			holderView.eTopicTypeIv = (ImageView) convertView.findViewById(R.id.e_topic_type_more);
			holderView.eStartNoIv = (ImageView) convertView.findViewById(R.id.e_topic_start_more);
			holderView.eEndNoIv = (ImageView) convertView.findViewById(R.id.e_topic_end_more);

			holderView.oTopicEditTv = (TextView) convertView.findViewById(R.id.e_topic_edit);
			holderView.oTopicDeleteTv = (TextView) convertView.findViewById(R.id.e_topic_delete);
			holderView.oTopicCompleteTv = (TextView) convertView.findViewById(R.id.e_topic_complete);

			holderView.eTopicLackScoreLL = (LinearLayout) convertView.findViewById(R.id.e_topic_lack_score_ll);
			holderView.nTopicLackScoreLL = (LinearLayout) convertView.findViewById(R.id.n_topic_lack_score_ll);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// For a subjective question (主观题) the point value is already the total. For other types it
		// is the per-question value times the count of question numbers. Example: begin 1, end 10,
		// point 2.0 gives 10 × 2.0 = 20.0, shown as 20.0 in the total label.
		if (topic.getTopicTypeText().equals("主观题")) {
			allScore = topic.getTopicPoint();
		} else {
			allScore = (topic.getTopicEnd() - topic.getTopicBegin() + 1) * topic.getTopicPoint();
		}

		holderView.nTopicTotalScore.setText("（合计" + allScore + "分）");
		holderView.nTopicNameTv.setText(topic.getTopicName());
		holderView.nTopicTypeTv.setText(topic.getTopicTypeText());
		holderView.nTopicScoreTv.setText(topic.getTopicPoint() + "");
		holderView.nTopicLackScoreTv.setText(topic.getTopicPartPoint() + "");
		holderView.nStartAndEndTopicNoTv.setText(topic.getTopicBegin() + "~" + topic.getTopicEnd());

		// Three states. With operation and edit, the row shows the edit form and the operation bar
		// with cancel and complete. With operation only, it shows the summary and the bar with
		// edit and delete. With neither, it shows the summary alone.
		if (isOperation) {
			if (isEdit) {
				holderView.oTopicEditTv.setText("取消");
				holderView.oTopicDeleteTv.setVisibility(View.GONE);
				// Fields are filled before the watchers are added, so on the first bind the
				// initial texts do not go through the caches. On a recycled view the watchers
				// already exist, and each setText writes the same value back into its cache.
				setLastData(holderView, topic);
				saveLastData(holderView);
				holderView.oTopicCompleteTv.setVisibility(View.VISIBLE);
				setVisibility(holderView, false, true, true, false);
			} else {
				holderView.oTopicEditTv.setText("编辑");
				holderView.oTopicDeleteTv.setVisibility(View.VISIBLE);
				holderView.oTopicCompleteTv.setVisibility(View.GONE);
				setVisibility(holderView, true, false, true, true);
			}
		} else {
			setVisibility(holderView, true, false, false, true);
		}

		// Runs after setVisibility so it can override the add-button choice. While any row is
		// editing, the per-row edit and delete icons and the add button stay hidden.
		if (isHasEdit()) {
			holderView.nOperationLL.setVisibility(View.GONE);
			mFragment.mAddIv.setVisibility(View.GONE);
		} else {
			holderView.nOperationLL.setVisibility(View.VISIBLE);
		}

		/*
		 * 操作状态
		 */
		// 删除
		holderView.nOperationDeleteIv.setOnClickListener(new MyOnClickListener(holderView, map, position));
		// 编辑
		holderView.nOperationEditIv.setOnClickListener(new MyOnClickListener(holderView, map, position));
		// 控件操作
		holderView.oTopicEditTv.setOnClickListener(new MyOnClickListener(holderView, map, position));
		// A new listener is built on every bind so it captures this bind's holder, map and
		// position; a recycled view would otherwise act on a stale row.
		holderView.oTopicDeleteTv.setOnClickListener(new MyOnClickListener(holderView, map, position));
		holderView.oTopicCompleteTv.setOnClickListener(new MyOnClickListener(holderView, map, position));

		// 本地操作
		holderView.eTopicTypeEt.setOnClickListener(new MyOnClickListener(holderView, map, position));
		holderView.eStartNoEt.setOnClickListener(new MyOnClickListener(holderView, map, position));
		holderView.eEndNoEt.setOnClickListener(new MyOnClickListener(holderView, map, position));
		holderView.eTopicScoreEt.setOnClickListener(new MyOnClickListener(holderView, map, position));
		holderView.eTopicLackScoreEt.setOnClickListener(new MyOnClickListener(holderView, map, position));
		holderView.eTopicNameEt.setOnClickListener(new MyOnClickListener(holderView, map, position));

		// The lack-score row applies only to the multi-select type (多选题). INVISIBLE, unlike GONE,
		// keeps its layout space so the row does not shift.
		if (topic.getTopicTypeText() != null && topic.getTopicTypeText().equals("多选题")) {
			holderView.nTopicLackScoreLL.setVisibility(View.VISIBLE);
		} else {
			holderView.nTopicLackScoreLL.setVisibility(View.INVISIBLE);
		}

		// Follows the edit field, not the Topic, because the user may have picked a new type that
		// is not saved yet.
		if (holderView.eTopicTypeEt.getText().toString().equals("多选题")) {
			holderView.eTopicLackScoreLL.setVisibility(View.VISIBLE);
		} else {
			holderView.eTopicLackScoreLL.setVisibility(View.INVISIBLE);
		}

		if (holderView.eTopicTypeEt.getText().toString().equals("主观题")) {
			holderView.eTopicScoreTv.setText("总分值");
		} else {
			holderView.eTopicScoreTv.setText("每题分值");
		}

		if (topic.getTopicTypeText().equals("主观题")) {
			holderView.nTopicScoreTypeTv.setText("总分值");
		} else {
			holderView.nTopicScoreTypeTv.setText("每题分值");
		}

		return convertView;
	}

	/**
	 * The four flags in order control the summary panel, the edit panel, the operation bar and the
	 * fragment's add button, each VISIBLE when true and GONE when false.
	 */
	private void setVisibility(HolderView holderView, boolean isNVisibility, boolean isEVisibility,
			boolean isOVisibility, boolean isAddVisibility) {
		if (isNVisibility) {
			holderView.nTopicNormalLL.setVisibility(View.VISIBLE);
		} else {
			holderView.nTopicNormalLL.setVisibility(View.GONE);
		}

		if (isEVisibility) {
			holderView.eTopicEditLL.setVisibility(View.VISIBLE);
		} else {
			holderView.eTopicEditLL.setVisibility(View.GONE);
		}

		if (isOVisibility) {
			holderView.oTopicOperationLL.setVisibility(View.VISIBLE);
		} else {
			holderView.oTopicOperationLL.setVisibility(View.GONE);
		}

		if (isAddVisibility) {
			mFragment.mAddIv.setVisibility(View.VISIBLE);
		} else {
			mFragment.mAddIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the views found in one inflated item, grouped by the panel they belong to, and is
	 * stored as the view's tag.
	 */
	class HolderView {
		public LinearLayout nTopicLackScoreLL = null;
		public LinearLayout eTopicLackScoreLL = null;

		public LinearLayout nTopicNormalLL = null;
		public LinearLayout eTopicEditLL = null;
		public LinearLayout oTopicOperationLL = null;

		public TextView nTopicTotalScore = null;
		public ImageView nOperationEditIv = null;
		public ImageView nOperationDeleteIv = null;
		public LinearLayout nOperationLL = null;
		public ImageView eTopicTypeIv = null;
		public ImageView eStartNoIv = null;
		public ImageView eEndNoIv = null;

		public TextView nTopicNameTv = null;
		public TextView nTopicTypeTv = null;
		public TextView nStartAndEndTopicNoTv = null;
		public TextView nTopicScoreTv = null;
		public TextView nTopicScoreTypeTv = null;
		public TextView nTopicLackScoreTv = null;

		public MyEditText eTopicNameEt = null;
		public MyEditText eTopicTypeEt = null;
		public MyEditText eStartNoEt = null;
		public MyEditText eEndNoEt = null;
		public MyEditText eTopicScoreEt = null;
		public TextView eTopicScoreTv = null;
		public MyEditText eTopicLackScoreEt = null;

		public TextView oTopicEditTv = null;
		public TextView oTopicDeleteTv = null;
		public TextView oTopicCompleteTv = null;

		/**
		 * Set once watchers are attached, so rebinding a recycled view does not stack duplicate
		 * watchers on the same fields.
		 */
		public boolean hasTextWatchers = false;
	}

	class MyOnClickListener implements View.OnClickListener {
		private HolderView mHolderView;
		private Map<String, Object> mMap;
		private int mPosition;

		public MyOnClickListener(HolderView holderView, Map<String, Object> map, int position) {
			this.mHolderView = holderView;
			this.mMap = map;
			this.mPosition = position;
		}

		/**
		 * Dispatches on the id of the clicked view. The caches are cleared before edit and toggle
		 * actions, so the next edit form loads its values from the Topic.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.e_topic_title_et: {
				setTopicTitle(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_start_et: {
				selectTopicStartNo(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_end_et: {
				selectTopicEndNo(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_score_et: {
				selectTopicScore(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_type_et: {
				selectTopicType(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_lack_score_et: {
				selectTopicLackScore(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_operation_edit: {
				initLastData(mHolderView);
				operationEdit(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_operation_delete: {
				delete(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_edit: {
				initLastData(mHolderView);
				edit(mHolderView, mMap, mPosition);
				break;
			}
			case R.id.e_topic_delete: {
				delete(mHolderView, mMap, mPosition);
				break;
			}
			// Clearing here does not affect complete, which reads the edit fields directly, not
			// the caches.
			case R.id.e_topic_complete: {
				initLastData(mHolderView);
				complete(mHolderView, mMap, mPosition, false);
				break;
			}
			default:
				break;
			}
		}

	}

	/*
	 * 完成操作
	 */
	private void complete(final HolderView holderView, final Map<String, Object> map, final int position,
			boolean isConfirmSubmit) {
		// Fields are checked in this order, and the first empty one shows its toast and stops. The
		// lack score is checked for every type, even when its row is hidden.
		String topicType = holderView.eTopicTypeEt.getText().toString();
		String topicName = holderView.eTopicNameEt.getText().toString();
		String startNo = holderView.eStartNoEt.getText().toString();
		String endNo = holderView.eEndNoEt.getText().toString();
		String topicScore = holderView.eTopicScoreEt.getText().toString();
		String topicLackScore = holderView.eTopicLackScoreEt.getText().toString();

		if (StringUtil.stringIsNull(topicName)) {
			MyToast.showLong(mContext, "请输入题目名称");
			return;
		} else if (StringUtil.stringIsNull(topicType)) {
			MyToast.showLong(mContext, "请选择题目类型");
			return;
		} else if (StringUtil.stringIsNull(startNo) || StringUtil.stringIsNull(endNo)) {
			MyToast.showLong(mContext, "请选择起止编号");
			return;
		} else if (StringUtil.stringIsNull(topicScore)) {
			MyToast.showLong(mContext, "请输入每题分值");
			return;
		} else if (StringUtil.stringIsNull(topicLackScore)) {
			MyToast.showLong(mContext, "请输入缺选分值");
			return;
		}

		final Topic topic = (Topic) map.get("topic");

		// Changing multi-select to single-select needs confirmation first. Confirming calls
		// complete again with isConfirmSubmit true, which skips this prompt and saves.
		if (topic.getTopicTypeText().equals("多选题") && topicType.equals("单选题") && !isConfirmSubmit) {
			/*
			 * 将多选题修改成单选题，对应题号的标准答案将会被清空，是否继续？
			 */
			PromptDialog dialog = new PromptDialog(mContext, null, "将多选题修改成单选题，对应题号的标准答案将会被清空，是否继续？");
			dialog.setOnConfirmButton("继续", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					complete(holderView, map, position, true);
					dialog.dismiss();
				}
			});
			dialog.setOnCancelButton("返回", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// The Topic is changed in place before the upload, so the map given to the fragment
			// carries the new values. Unparsable numbers become -1, and getTopicType turns the
			// type label into the stored type.
			topic.setTopicName(topicName);
			topic.setTopicType(topic.getTopicType(topicType));
			topic.setTopicBegin(StringUtil.parseInt(startNo, -1));
			topic.setTopicEnd(StringUtil.parseInt(endNo, -1));
			topic.setTopicPoint(StringUtil.parseFloat(topicScore, -1f));
			topic.setTopicPartPoint(StringUtil.parseFloat(topicLackScore, -1f));
			mFragment.uploadTopicsRequest(map, BaseFragment.RequestFlag.upload);
		}
	}

	/*
	 * 删除操作
	 */
	private void delete(HolderView holderView, final Map<String, Object> map, int position) {
		// Nothing is removed here. On confirm the fragment is asked to delete the row, and cancel
		// only closes the prompt.
		String message = "您确定要删除该题型吗？";
		Topic topic = (Topic) map.get(TOPIC);
		PromptDialog dialog = new PromptDialog(mContext, "删除题型", message);
		dialog.setOnConfirmButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFragment.uploadTopicsRequest(map, BaseFragment.RequestFlag.delete);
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

	/*
	 * 编辑操作
	 */
	private void edit(HolderView holderView, Map<String, Object> map, int position) {
		// Toggles edit mode for the row. isEdit is first cleared on every row, so at most one row
		// is editing afterwards.
		boolean isEdit = (Boolean) map.get(IS_EDIT);

		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).put(IS_EDIT, false);
		}

		// Cancel path. The row leaves the operation state. If the fragment's isAdd is set, the row
		// at this position is removed and the flag cleared, and the add button comes back once the
		// list is empty.
		if (isEdit) {
			mList.get(position).put(IS_OPERATION, false);
			/*
			 * 隐藏刚增加的控件
			 */
			if (mFragment.isAdd) {
				mList.remove(position);
				mFragment.isAdd = false;

				if (mList.size() == 0) {
					mFragment.mAddIv.setVisibility(View.VISIBLE);
				}
			}
		} else {
			mList.get(position).put(IS_EDIT, !isEdit);
		}

		notifyDataSetChanged();
	}

	/*
	 * 切换到编辑操作
	 */
	private void operationEdit(HolderView holderView, Map<String, Object> map, int position) {
		// Reached from the summary's edit icon. Every row's isEdit is cleared, then this row gets
		// its operation bar and its previous isEdit inverted, normally false to true, which opens
		// the form.
		boolean isEdit = (Boolean) map.get(IS_EDIT);

		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).put(IS_EDIT, false);
		}

		mList.get(position).put(IS_OPERATION, true);
		mList.get(position).put(IS_EDIT, !isEdit);

		notifyDataSetChanged();
	}

	/*
	 * 编辑题目名称
	 */
	private void setTopicTitle(final HolderView holderView, final Map<String, Object> map, int position) {
		String title = "题目名称";
		// The dialog is pre-filled with the current name and limited to 64 characters. Confirming
		// an empty name shows a toast and returns before dismiss, so the dialog stays open.
		String topicTitle = holderView.eTopicNameEt.getText().toString().trim();

		final InputDialog inputDialog = new InputDialog(mContext, title, null);
		if (!StringUtil.stringIsNull(topicTitle)) {
			inputDialog.getInputEt().setText(topicTitle);
		}
		inputDialog.getInputEt().setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });// 输入的范围为64个字
		inputDialog.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String topicName = inputDialog.getMsg();

				if (StringUtil.stringIsNull(topicName)) {
					MyToast.showLong(mContext, "请输入题目名称");
					return;
				}

				holderView.eTopicNameEt.setText(topicName);
				KeyBoardUtils.hideInputMethod(100, holderView.eTopicNameEt);
				dialog.dismiss();
			}
		});
		inputDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KeyBoardUtils.hideInputMethod(100, holderView.eTopicNameEt);
				dialog.dismiss();
			}
		});
		inputDialog.show();
	}

	/*
	 * 选择结束编号
	 */
	private void selectTopicEndNo(HolderView holderView, Map<String, Object> map, int position) {
		// Valid end numbers come from TopicUtil, using the current start (or -1 if it cannot be
		// parsed), this row's position and all rows.
		List<String> list = TopicUtil.getEndNosByMap(StringUtil.parseInt(holderView.eStartNoEt.getText().toString().trim(), -1),
				position, mList);

		String title = "结束题号";
		showItemsDialog(list, title, holderView, EditTextFlag.endNo, map, position);
	}

	/*
	 * 选择开始编号
	 */
	private void selectTopicStartNo(HolderView holderView, Map<String, Object> map, int position) {
		String startNo = holderView.eStartNoEt.getText().toString().trim();
		String endtNo = holderView.eEndNoEt.getText().toString().trim();

		// Valid start numbers depend on both the current start and end (each -1 if unparsable) and
		// on the other rows in mList.
		List<String> list = TopicUtil.getStartNosByMap(StringUtil.parseInt(startNo, -1), StringUtil.parseInt(endtNo, -1),
				position, mList);
		String title = "开始题号";
		showItemsDialog(list, title, holderView, EditTextFlag.startNo, map, position);
	}

	/*
	 * 选择题目类型
	 */
	private void selectTopicType(HolderView holderView, Map<String, Object> map, int position) {
		// Three fixed choices. Picking one in showItemsDialog updates the lack-score row and score
		// label, then opens the score picker.
		List<String> list = new ArrayList<>();
		list.add("单选题");
		list.add("多选题");
		list.add("主观题");

		String title = "题目类型";
		showItemsDialog(list, title, holderView, EditTextFlag.topicType, map, position);
	}

	/*
	 * 选择每题分值
	 */
	private void selectTopicScore(HolderView holderView, Map<String, Object> map, int position) {
		List<String> list = new ArrayList<>();
		float topicScore = 0.5f;

		// Builds 300 values from 0.5 upward in steps of 0.5: i = 0 gives "0.5" and i = 299 gives
		// 0.5 + 299 × 0.5 = "150.0". Steps of 0.5 are exact in binary floating point, so the
		// values do not drift.
		for (int i = 0; i < 300; i++) {
			list.add(topicScore + "");
			topicScore += 0.5;
		}
		if (holderView.eTopicTypeEt.getText().toString().equals("主观题")) {
			showKeyboardDialog(list, "总分值", holderView, EditTextFlag.score, map, position);
		} else {
			showKeyboardDialog(list, "每题分值", holderView, EditTextFlag.score, map, position);
		}
	}

	/*
	 * 选择缺选分值
	 */
	private void selectTopicLackScore(HolderView holderView, Map<String, Object> map, int position) {
		List<String> list = new ArrayList<>();
		String topicScore = holderView.eTopicScoreEt.getText().toString();
		float score = StringUtil.parseFloat(topicScore, 0.0f);

		// A missing or unparsable score is read as 0 and rejected with the same toast as zero or
		// negative.
		if (score <= 0.0f) {
			MyToast.showLong(mContext, "每题分值不能小于或等于0");
			return;
		} else {
			// Offers values from 0.0 up to, but not including, the score. Example: score 2.0 gives
			// "0.0", "0.5", "1.0", "1.5".
			for (float j = 0.0f; j < score; j += 0.5) {
				list.add(j + "");
			}
		}

		showKeyboardDialog(list, "缺选分值", holderView, EditTextFlag.lackScore, map, position);
	}

	/*
	 * 显示键盘
	 */
	private void showKeyboardDialog(List<String> list, String title, final HolderView holderView,
			final EditTextFlag flag, final Map<String, Object> map, final int position) {
		final KeyboardDialog dialog1;

		// The dialog opens on the current value of the target field, or 0 when that field cannot
		// be parsed.
		if (flag == EditTextFlag.score) {
			dialog1 = new KeyboardDialog(mContext, title,
					StringUtil.parseFloat(holderView.eTopicScoreEt.getText().toString(), Float.valueOf(0f)));
		} else {
			dialog1 = new KeyboardDialog(mContext, title,
					StringUtil.parseFloat(holderView.eTopicLackScoreEt.getText().toString(), Float.valueOf(0f)));
		}

		dialog1.setOnConfirmButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null score shows a toast and returns before dismiss, so the dialog stays open.
				// A new score reopens the lack-score picker when that row is visible
				// (multi-select), so the lack score can be set to fit the new score.
				if (flag == EditTextFlag.score) {
					if (dialog1.getScore() == null) {
						MyToast.showLong(mContext, "请输入分值");
						return;
					}
					holderView.eTopicScoreEt.setText(dialog1.getScore() + "");

					if (holderView.eTopicLackScoreLL.getVisibility() == View.VISIBLE) {
						selectTopicLackScore(holderView, map, position);
					}
				} else if (flag == EditTextFlag.lackScore) {
					if (dialog1.getScore() == null) {
						MyToast.showLong(mContext, "请输入分值");
						return;
					}
					holderView.eTopicLackScoreEt.setText(dialog1.getScore() + "");
				}
				dialog.dismiss();
			}
		});

		dialog1.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog1.show();
	}

	/*
	 * 选择对应操作对应的选项
	 */
	private void showItemsDialog(List<String> list, final String title, final HolderView holderView,
			final EditTextFlag flag, final Map<String, Object> map, final int position) {
		// The typed-score box is turned off for the type, start and end pickers, chosen by
		// comparing titles. A caller's title must match these strings exactly, or the box stays
		// on.
		boolean scoreIsPut = true;
		if (title.equals("题目类型") || title.equals("开始题号") || title.equals("结束题号")) {
			scoreIsPut = false;
		}
		final ItemsDialog itemsDialog = new ItemsDialog(mContext, title, false, scoreIsPut);
		itemsDialog.setOnConfirmButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String score = itemsDialog.getScore();
				float scorce = StringUtil.parseFloat(score, 0.0f);

				// Typed scores are accepted when they are 0 (which also covers empty or unparsable
				// text) or from 0.5 to 150. Example: "200" shows the out-of-range toast. An empty
				// string passes but writes nothing.
				if (scorce == 0 || (scorce <= 150.0f && scorce >= 0.5)) {
					if (!StringUtil.stringIsNull(score)) {
						// A typed score is shown with one decimal, so "3" becomes "3.0". The lack
						// score is written as typed.
						DecimalFormat df = new DecimalFormat("#0.0");
						if (flag == EditTextFlag.score) {
							holderView.eTopicScoreEt.setText(df.format(scorce));

							if (holderView.eTopicLackScoreLL.getVisibility() == View.VISIBLE) {
								selectTopicLackScore(holderView, map, position);
							}
						} else if (flag == EditTextFlag.lackScore) {
							holderView.eTopicLackScoreEt.setText(score);
						}
					}
				} else {
					MyToast.showLong(mContext, "设置的分值不在范围内，请重新输入");
					return;
				}
				KeyBoardUtils.hideInputMethod(100, holderView.eTopicScoreEt);
			}
		});
		KeyBoardUtils.hideInputMethod(100, holderView.eTopicScoreEt);
		itemsDialog.setItems(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ItemsDialog temDialog = ((ItemsDialog) dialog);
				String item = (String) temDialog.getListView().getAdapter().getItem(which);

				// A tapped item fills the field for this flag, then opens the next picker in the
				// chain: type leads to score, start leads to end, end leads to type, and score
				// leads to lack score when its row is visible.
				if (flag == EditTextFlag.topicType) {
					if (item.equals("多选题")) {
						holderView.eTopicLackScoreLL.setVisibility(View.VISIBLE);
					} else {
						holderView.eTopicLackScoreLL.setVisibility(View.INVISIBLE);
					}

					if (item.equals("主观题")) {
						holderView.eTopicScoreTv.setText("总分值");
					} else {
						holderView.eTopicScoreTv.setText("每题分值");
					}

					holderView.eTopicTypeEt.setText(item);
					selectTopicScore(holderView, map, position);
				} else if (flag == EditTextFlag.startNo) {
					holderView.eStartNoEt.setText(item);

					// When the current end is not a valid end for the new start, it is reset to
					// the start. Example: start 5 with end "3" not in the list gives end "5".
					String endNo = holderView.eEndNoEt.getText().toString().trim();
					List<String> list = TopicUtil.getEndNosByMap(StringUtil.parseInt(item, -1), position, mList);
					if (!list.contains(endNo)) {
						holderView.eEndNoEt.setText(item);
					}

					selectTopicEndNo(holderView, map, position);
				} else if (flag == EditTextFlag.endNo) {
					holderView.eEndNoEt.setText(item);

					selectTopicType(holderView, map, position);
				} else if (flag == EditTextFlag.score) {
					holderView.eTopicScoreEt.setText(item);

					if (holderView.eTopicLackScoreLL.getVisibility() == View.VISIBLE) {
						selectTopicLackScore(holderView, map, position);
					}
				} else if (flag == EditTextFlag.lackScore) {
					holderView.eTopicLackScoreEt.setText(item);
				}
			}
		});
		KeyBoardUtils.hideInputMethod(100, holderView.eTopicScoreEt);
		itemsDialog.show();
		KeyBoardUtils.hideInputMethod(100, holderView.eTopicScoreEt);
	}

	/**
	 * 获取数据的改动
	 */
	private void saveLastData(HolderView holderView) {
		// Attaches one watcher per edit field, only once per holder. From then on, every text
		// change on that view updates the adapter-level caches.
		if (holderView.hasTextWatchers) {
			return;
		}
		holderView.hasTextWatchers = true;
		holderView.eTopicNameEt.addTextChangedListener(new MyTextWatcher(SaveFlag.topicName));
		holderView.eTopicTypeEt.addTextChangedListener(new MyTextWatcher(SaveFlag.topicType));
		holderView.eStartNoEt.addTextChangedListener(new MyTextWatcher(SaveFlag.startNo));
		holderView.eEndNoEt.addTextChangedListener(new MyTextWatcher(SaveFlag.endNo));
		holderView.eTopicScoreEt.addTextChangedListener(new MyTextWatcher(SaveFlag.topicScore));
		holderView.eTopicLackScoreEt.addTextChangedListener(new MyTextWatcher(SaveFlag.topicLackScore));

	}

	class MyTextWatcher implements TextWatcher {

		private SaveFlag saveFlag;

		public MyTextWatcher(SaveFlag saveFlag) {
			this.saveFlag = saveFlag;
		}

		/**
		 * Copies the whole current text into the cache chosen by saveFlag. The caches belong to
		 * the adapter, so a change in any holder's field overwrites the value.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (saveFlag == SaveFlag.topicName) {
				mTopicName = s.toString();
			} else if (saveFlag == SaveFlag.topicType) {
				mTopicType = s.toString();
			} else if (saveFlag == SaveFlag.startNo) {
				mStartNo = s.toString();
			} else if (saveFlag == SaveFlag.endNo) {
				mEndNo = s.toString();
			} else if (saveFlag == SaveFlag.topicScore) {
				mTopicScore = s.toString();
			} else if (saveFlag == SaveFlag.topicLackScore) {
				mTopicLackScore = s.toString();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * 设置数据
	 */
	private void setLastData(HolderView holderView, Topic topic) {
		// For each field a non-null cache wins, otherwise the Topic's value is shown. Numbers are
		// turned into text by concatenation, so a point of 2.0f shows as "2.0".
		if (mTopicName != null) {
			holderView.eTopicNameEt.setText(mTopicName);
		} else {
			holderView.eTopicNameEt.setText(topic.getTopicName());
		}

		if (mTopicType != null) {
			holderView.eTopicTypeEt.setText(mTopicType);
		} else {
			holderView.eTopicTypeEt.setText(topic.getTopicTypeText());
		}

		if (mStartNo != null) {
			holderView.eStartNoEt.setText(mStartNo);
		} else {
			holderView.eStartNoEt.setText(topic.getTopicBegin() + "");
		}

		if (mEndNo != null) {
			holderView.eEndNoEt.setText(mEndNo);
		} else {
			holderView.eEndNoEt.setText(topic.getTopicEnd() + "");
		}

		if (mTopicScore != null) {
			holderView.eTopicScoreEt.setText(mTopicScore);
		} else {
			holderView.eTopicScoreEt.setText(topic.getTopicPoint() + "");
		}
		if (mTopicLackScore != null) {
			holderView.eTopicLackScoreEt.setText(mTopicLackScore);
		} else {
			holderView.eTopicLackScoreEt.setText(topic.getTopicPartPoint() + "");
		}
	}

	/**
	 * Resets every cache to null, so the next setLastData fills the form from the Topic.
	 */
	private void initLastData(HolderView holderView) {
		mTopicName = null;
		mTopicType = null;
		mStartNo = null;
		mEndNo = null;
		mTopicScore = null;
		mTopicLackScore = null;
	}

	/**
	 * Returns true as soon as one row has isEdit set, and false for an empty list.
	 */
	private boolean isHasEdit() {
		boolean isMap = false;
		for (Map<String, Object> map : mList) {
			boolean isEdit = (Boolean) map.get(IS_EDIT);

			if (isEdit) {
				isMap = true;
				break;
			}
		}
		return isMap;
	}
}
