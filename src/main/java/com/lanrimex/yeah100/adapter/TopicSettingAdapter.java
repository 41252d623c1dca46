/*
 * Shows an exam's topic groups as a RecyclerView list, where each row is a read-only summary or an
 * edit form, depending on its TopicModel's add and edit flags. onBindViewHolder fills both layouts
 * and attaches one MyOnclickListener per clickable view, and that listener dispatches on the view
 * id. Tapping a summary opens its form. The type popup and the number-picker dialog fill the
 * form's fields. Save validates the inputs, writes them into the row's Topic and hands the model
 * to the fragment's upload request, while delete hands it to the fragment's delete request.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.FragmentTopicSetting;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.entity.marking.TopicModel;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试里边设置tiles的adapter
 */
public class TopicSettingAdapter extends RecyclerView.Adapter<TopicSettingAdapter.TopicViewholder> {
    public static final String TOPIC = "topic";
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so removing a cancelled new row here also removes it
     * from the list the fragment passed in.
     */
    private List<TopicModel> mList;
    private Context mContext;
    private FragmentTopicSetting mFragment;
    /**
     * Rebuilt on each type-field click; kept as a field so the item listener can dismiss the popup
     * it belongs to.
     */
    private ListPopupWindow mSubjectPopupWindow;

    /**
     * The fragment supplies the activity for the popup, the RecyclerView for scrolling, the topic
     * list for range checks and the upload and delete requests.
     */
    public TopicSettingAdapter(Context context, List<TopicModel> list, FragmentTopicSetting fragment) {
        mInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
        mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    @Override
    public TopicViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        /**
         * 填充每个item的View
         */
        View view = mInflater.inflate(R.layout.item_topic_setting, parent, false);
        TopicViewholder viewHolder = new TopicViewholder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TopicViewholder holder, int position) {
        // Binding fills both the summary text views and, for rows being added or edited, the form
        // inputs, then picks which of the two layouts is visible.
        TopicModel model = mList.get(position);
        Topic topic = model.getTopic();
        holder.mTopicNameTv.setText(topic.getTopicName());
        holder.mTopicNumberTv.setText(topic.getTopicBegin() + "-" + topic.getTopicEnd());
        holder.mTopicScoreTv.setText(topic.getTopicPoint() + "");
        holder.mTopicTypeTv.setText(topic.getTopicTypeText());
        holder.mTopicScoreLackTv.setText(topic.getTopicPartPoint() + "");
        // Holders are recycled, so every row is first reset to summary mode; only add or edit rows
        // are then switched to the form.
        setVisibility(holder, true, false);
        if (model.isAdd() || model.isEdit()) {
            setLastData(holder, model);
            setVisibility(holder, false, true);
        }
        // Follows the form's type text rather than the saved Topic, so the missing-choice input
        // stays visible whenever the type field reads multiple-choice.
        if (holder.mTopicTypeEt.getText().toString().equals("多选题")) {
            holder.mTopicScoreLackTil.setVisibility(View.VISIBLE);
        } else {
            holder.mTopicScoreLackTil.setVisibility(View.GONE);
        }
        // The summary's missing-choice line appears only for a saved multiple-choice topic, and
        // its value is also copied into the form's input.
        if (topic.getTopicTypeText() != null && topic.getTopicTypeText().equals("多选题")) {
            holder.mTopicScoreLackLl.setVisibility(View.VISIBLE);
            holder.mTopicScoreLackEt.setText(topic.getTopicPartPoint() + "");
        } else {
            holder.mTopicScoreLackLl.setVisibility(View.GONE);
        }
        // The score label reads "total score" when the shown type text is the subjective label or
        // the stored type code equals 3, and "score per question" otherwise.
        if (holder.mTopicTypeTv.getText().toString().equals("主观题") || topic.getTopicType() == 3) {
            holder.mTopicScoreTitleTv.setText("总分值");
            holder.mTopicScoreTil.setHint("总分值");
        } else {
            holder.mTopicScoreTitleTv.setText("每题分值");
            holder.mTopicScoreTil.setHint("每题分值");
        }
        // Each of the six views gets its own listener holding this bind's holder, position and
        // model; onClick then decides what to do from the clicked view's id.
        holder.mTopicNormalLl.setOnClickListener(new MyOnclickListener(holder, position, model));
        holder.mTopicCompleteBt.setOnClickListener(new MyOnclickListener(holder, position, model));
        holder.mTopicCancleteBt.setOnClickListener(new MyOnclickListener(holder, position, model));
        holder.mTopicTypeEt.setOnClickListener(new MyOnclickListener(holder, position, model));
        holder.mTopicNumberEt.setOnClickListener(new MyOnclickListener(holder, position, model));
        holder.mTopicDeleteLl.setOnClickListener(new MyOnclickListener(holder, position, model));
    }

    /**
     * 显示编辑之前题组的信息
     *
     * @param holder
     * @param model
     */
    private void setLastData(TopicViewholder holder, TopicModel model) {
        // Writes the topic number as "begin-end", the same form the number click and save later
        // split on '-'. The missing-choice input is filled in onBindViewHolder instead, and only
        // for multiple-choice topics.
        Topic topic = model.getTopic();
        holder.mTopicNameEt.setText(topic.getTopicName());
        holder.mTopicNumberEt.setText(topic.getTopicBegin() + "-" + topic.getTopicEnd());
        holder.mTopicTypeEt.setText(topic.getTopicTypeText());
        holder.mTopicScoreEt.setText(topic.getTopicPoint() + "");
    }

    /**
     * 列出题目类型
     */
    private void showDialogItems(final TopicViewholder holder) {
        // The order matters: the item listener treats index 1 as multiple-choice and index 2 as
        // subjective.
        String[] type = {"单选题", "多选题", "主观题"};
        final List<String> items = new ArrayList<String>();
        for (String subject : type) {
            items.add(subject);
        }
        // Built on the fragment's activity and anchored under the type field; being modal, it
        // takes touches until an item is chosen or it is dismissed.
        mSubjectPopupWindow = new ListPopupWindow(mFragment.mMarkingMenuActivity);
        mSubjectPopupWindow.setAdapter(new ArrayAdapter<String>(mFragment.mMarkingMenuActivity, R.layout.item_subject_popup, items));
        mSubjectPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSubjectPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mSubjectPopupWindow.setAnchorView(holder.mTopicTypeEt);
        mSubjectPopupWindow.setModal(true);
        mSubjectPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking index 1 (multiple-choice) shows the missing-choice input, and picking
                // index 2 (subjective) switches the score hint to total score. Only the form
                // fields change; the Topic is updated on save.
                if (position == 1) {
                    holder.mTopicScoreLackTil.setVisibility(View.VISIBLE);
                } else {
                    holder.mTopicScoreLackTil.setVisibility(View.GONE);
                }
                if (position == 2) {
                    holder.mTopicScoreTil.setHint("总分值");
                } else {
                    holder.mTopicScoreTil.setHint("每题分值");
                }
                holder.mTopicTypeEt.setText(items.get(position));
                mSubjectPopupWindow.dismiss();
            }
        });
        mSubjectPopupWindow.show();
    }

    /**
     * 显示隐藏大小布局
     *
     * @param holder
     * @param isNormalVisible
     * @param isAddVisible
     */
    private void setVisibility(TopicViewholder holder, boolean isNormalVisible, boolean isAddVisible) {
        // The two layouts are always set together, so a row shows either its summary or its form;
        // onBindViewHolder passes (true, false) and then (false, true) for edit rows.
        if (isNormalVisible) {
            holder.mTopicNormalLl.setVisibility(View.VISIBLE);
        } else {
            holder.mTopicNormalLl.setVisibility(View.GONE);
        }
        if (isAddVisible) {
            holder.mTopicAddLl.setVisibility(View.VISIBLE);
        } else {
            holder.mTopicAddLl.setVisibility(View.GONE);
        }
    }


    /**
     * Created fresh per bind, so position and model are those of the bind that attached it.
     */
    class MyOnclickListener implements View.OnClickListener {
        private TopicViewholder viewHolder;
        private int position;
        private TopicModel topicModel;

        public MyOnclickListener(TopicViewholder viewHolder, int position, TopicModel model) {
            super();
            this.viewHolder = viewHolder;
            this.position = position;
            this.topicModel = model;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                /**
                 * 删除
                 */
                case R.id.topic_delete_ll:
                    mFragment.deleteTopicsRequest(topicModel);
                    break;
                /**
                 * 点击界面收缩最新展开界面
                 */
                case R.id.fragment_topic_normal:
                    // Keeps at most one row in edit mode: every model is cleared, this one is set,
                    // and a full refresh rebinds all rows before scrolling to this row's bind
                    // position.
                    for (TopicModel model : mList) {
                        model.setIsEdit(false);
                    }
                    topicModel.setIsEdit(true);
                    notifyDataSetChanged();
                    mFragment.mTopicRecyclerView.smoothScrollToPosition(position);
                    break;
                /**
                 * 选择题目类型
                 */
                case R.id.topic_type_et:
                    showDialogItems(viewHolder);
                    break;
                /**
                 * 起止题号
                 */
                case R.id.topic_number_et:
                    // The field holds "begin-end"; for "3-10" the picker opens with 3 and 10, and
                    // a part that does not parse becomes -1.
                    String[] topicArray = viewHolder.mTopicNumberEt.getText().toString().split("-");
                    onTileWidthHeightClicked(viewHolder, StringUtil.parseInt(topicArray[0], -1), StringUtil.parseInt(topicArray[1], -1));
                    break;
                /**
                 * 取消编辑
                 */
                case R.id.topic_cancel_bt:
                    // An existing row being edited goes back to its summary. A new row that was
                    // never saved is dropped from the list. Edit is checked first, so a row with
                    // both flags only leaves edit mode.
                    if (topicModel.isEdit()) {
                        topicModel.setIsEdit(false);
                    } else if (topicModel.isAdd()) {
                        mList.remove(topicModel);
                    }
                    notifyDataSetChanged();
                    break;
                /**
                 * 保存编辑
                 */
                case R.id.topic_complete_bt:
                    // The checks run in order, and each failure puts an error on its input and
                    // breaks out of the switch without saving; each check that passes clears that
                    // input's earlier error.
                    String topicName = viewHolder.mTopicNameEt.getText().toString();
                    String topicNumber = viewHolder.mTopicNumberEt.getText().toString().trim();
                    String topicScore = viewHolder.mTopicScoreEt.getText().toString().trim();
                    String topicType = viewHolder.mTopicTypeEt.getText().toString().trim();
                    // Only a multiple-choice row shows its missing-choice score; the others send 0.
                    String topicScoreLack = topicType.equals("多选题")
                            ? viewHolder.mTopicScoreLackEt.getText().toString().trim() : "0";
                    if (!StringUtil.isExamName(topicName.trim())) {
                        viewHolder.mTopicNameTil.setError("请输入2-16个字符");
                        break;
                    }
                    if (TextUtils.isEmpty(topicName)) {
                        viewHolder.mTopicNameTil.setError("请输入题目名称");
                        break;
                    } else {
                        viewHolder.mTopicNameTil.setErrorEnabled(false);
                        viewHolder.mTopicNameTil.setError(null);
                    }
                    if (TextUtils.isEmpty(topicNumber)) {
                        viewHolder.mTopicNumberTil.setError("请选择起止题号");
                        break;
                    }
                    // The picker dialog always writes "begin-end", so "3-10" gives begin 3 and end
                    // 10; 12-10 is rejected below.
                    String topicNumberStr[] = topicNumber.split("-");
                    int beginNum = Integer.valueOf(topicNumberStr[0]);
                    int endNum = Integer.valueOf(topicNumberStr[1]);
                    if (beginNum > endNum) {
                        viewHolder.mTopicNumberTil.setError("开始题号需小于等于终止题号");
                        break;
                    } else {
                        viewHolder.mTopicNumberTil.setErrorEnabled(false);
                        viewHolder.mTopicNumberTil.setError(null);
                    }
                    // Hands the range, this row's bind position and the fragment's topic list to
                    // TopicUtil; a false result keeps the form open with an error on the number
                    // input.
                    if (!TopicUtil.judgeIsAvailableTopic(beginNum, endNum, position, mFragment.mTopics)) {
                        viewHolder.mTopicNumberTil.setError("起始题号和终止题号范围不能包含已设题号结束题号");
                        break;
                    } else {
                        viewHolder.mTopicNumberTil.setErrorEnabled(false);
                        viewHolder.mTopicNumberTil.setError(null);
                    }

                    if (TextUtils.isEmpty(topicType)) {
                        viewHolder.mTopicTypeTil.setError("请选择题目类型");
                        break;
                    } else {
                        viewHolder.mTopicTypeTil.setErrorEnabled(false);
                        viewHolder.mTopicTypeTil.setError(null);
                    }
                    if (TextUtils.isEmpty(topicScore)) {
                        viewHolder.mTopicScoreTil.setError("请输入每题分值");
                        break;
                    } else {
                        viewHolder.mTopicScoreTil.setErrorEnabled(false);
                        viewHolder.mTopicScoreTil.setError(null);
                    }
                    if (TextUtils.isEmpty(topicScoreLack)) {
                        viewHolder.mTopicScoreLackTil.setError("请输入缺选分值");
                        break;
                    } else {
                        viewHolder.mTopicScoreLackTil.setErrorEnabled(false);
                        viewHolder.mTopicScoreLackTil.setError(null);
                    }
                    // Both scores fall back to -1 when they don't parse. For example, score 5 with
                    // missing-choice 2 passes; missing-choice 5 or more fails. A
                    // non-multiple-choice row compares against the 0 set above.
                    float topicScoreInt = StringUtil.parseFloat(topicScore, -1f);
                    float topicScoreLackInt = StringUtil.parseFloat(topicScoreLack, -1f);
                    if (topicScoreLackInt >= topicScoreInt) {
                        viewHolder.mTopicScoreLackTil.setError("缺选分值不能大于或等于每题分值");
                        break;
                    } else {
                        viewHolder.mTopicScoreLackTil.setErrorEnabled(false);
                        viewHolder.mTopicScoreLackTil.setError(null);
                    }
                    // The row's Topic is changed in place before the upload, and the type text is
                    // turned into its code by Topic.getTopicType(String). The row's edit flag is
                    // not changed here.
                    Topic topic = topicModel.getTopic();
                    topic.setTopicName(topicName);
                    topic.setTopicType(topic.getTopicType(topicType));
                    topic.setTopicBegin(beginNum);
                    topic.setTopicEnd(endNum);
                    topic.setTopicPoint(StringUtil.parseFloat(topicScore, -1f));
                    topic.setTopicPartPoint(StringUtil.parseFloat(topicScoreLack, -1f));
                    mFragment.uploadTopicsRequest(topicModel);
                    break;
            }
        }
    }

    /**
     * 对TopicEt分别设置不同动态数据
     */
    enum EditTextFlag {
        none, startNo, endNo, score, lackScore, topicType
    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets text,
     * listeners and visibility.
     */
    public class TopicViewholder extends RecyclerView.ViewHolder {

        public TextView mTopicNameTv;
        public TextView mTopicNumberTv;
        public TextView mTopicScoreTv;

        public TextView mTopicTypeTv;
        public TextView mTopicScoreLackTv;
        public TextView mTopicScoreTitleTv;
        public LinearLayout mTopicScoreLackLl;
        public LinearLayout mTopicAddLl;
        public LinearLayout mTopicNormalLl;
        public ImageView mTopicDeleteIv;
        public LinearLayout mTopicDeleteLl;
        public EditText mTopicNameEt;
        public EditText mTopicNumberEt;
        public EditText mTopicScoreEt;
        public EditText mTopicTypeEt;
        public EditText mTopicScoreLackEt;
        public Button mTopicCompleteBt;
        public Button mTopicCancleteBt;
        public TextInputLayout mTopicNameTil;
        public TextInputLayout mTopicNumberTil;
        public TextInputLayout mTopicScoreTil;
        public TextInputLayout mTopicTypeTil;
        public TextInputLayout mTopicScoreLackTil;


        public TopicViewholder(View view) {
            super(view);
            mTopicNameTv = (TextView) view.findViewById(R.id.topic_name_tv);
            mTopicNumberTv = (TextView) view.findViewById(R.id.topic_number_tv);
            mTopicScoreTv = (TextView) view.findViewById(R.id.topic_score_tv);
            mTopicTypeTv = (TextView) view.findViewById(R.id.topic_type_tv);
            mTopicScoreLackTv = (TextView) view.findViewById(R.id.topic_lack_score_tv);
            mTopicScoreTitleTv = (TextView) view.findViewById(R.id.topic_score_title);
            mTopicScoreLackLl = (LinearLayout) view.findViewById(R.id.topic_lack_score_ll);
            mTopicAddLl = (LinearLayout) view.findViewById(R.id.fragment_topic_edit);
            mTopicNormalLl = (LinearLayout) view.findViewById(R.id.fragment_topic_normal);
            mTopicDeleteIv = (ImageView) view.findViewById(R.id.topic_delete_bt);
            mTopicDeleteLl = (LinearLayout) view.findViewById(R.id.topic_delete_ll);
            mTopicNameEt = (EditText) view.findViewById(R.id.topic_name_et);
            mTopicNumberEt = (EditText) view.findViewById(R.id.topic_number_et);
            mTopicScoreEt = (EditText) view.findViewById(R.id.topic_score_et);
            mTopicTypeEt = (EditText) view.findViewById(R.id.topic_type_et);
            mTopicScoreLackEt = (EditText) view.findViewById(R.id.topic_lack_score_et);
            mTopicCompleteBt = (Button) view.findViewById(R.id.topic_complete_bt);
            mTopicCancleteBt = (Button) view.findViewById(R.id.topic_cancel_bt);
            mTopicNameTil = (TextInputLayout) view.findViewById(R.id.topic_name_til);
            mTopicNumberTil = (TextInputLayout) view.findViewById(R.id.topic_number_til);
            mTopicScoreTil = (TextInputLayout) view.findViewById(R.id.topic_score_til);
            mTopicTypeTil = (TextInputLayout) view.findViewById(R.id.topic_type_til);
            mTopicScoreLackTil = (TextInputLayout) view.findViewById(R.id.topic_lack_score_til);
        }

    }

    /*
    *Tiles的起止题号
    */
    private void onTileWidthHeightClicked(final TopicViewholder holder, int currentMinNo, int currentMaxNo) {
        // Two pickers of equal weight sit side by side, the left for the first question number and
        // the right for the last, each limited to 1 through 200.
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker pickerWidth = new NumberPicker(mContext);
        pickerWidth.setMinValue(1);
        pickerWidth.setMaxValue(200);
        // Without wrapping, scrolling stops at 1 and 200 instead of cycling between them.
        pickerWidth.setWrapSelectorWheel(false);
        pickerWidth.setValue(currentMinNo);
        final NumberPicker pickerHeight = new NumberPicker(mContext);
        pickerHeight.setMinValue(1);
        pickerHeight.setMaxValue(200);
        pickerHeight.setWrapSelectorWheel(false);
        pickerHeight.setValue(currentMaxNo);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(pickerWidth, params);
        layout.addView(pickerHeight, params);
        // The dialog has only an OK button; closing it any other way leaves the number field
        // unchanged. The pickers do not stop the start from exceeding the end; save rejects that
        // case.
        new AlertDialog.Builder(mContext)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        // Writes the pair in the "begin-end" form that the number click and save
                        // both split on '-'.
                        holder.mTopicNumberEt.setText(pickerWidth.getValue() + "-" + pickerHeight.getValue());
                    }
                })
                .show();
    }
}
