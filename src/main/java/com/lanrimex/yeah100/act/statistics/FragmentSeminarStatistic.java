/*
 * Builds a teacher screen that lists the custom topic ranges defined for the current examination
 * and lets the teacher add or delete them. A pull-to-refresh on the list fetches the topics from
 * the server, and tapping one opens its statistics screen. A form of start number, end number and
 * topic type drives a chain of picker dialogs: picking a start opens the end picker, and picking
 * an end opens the type picker. The topic numbers the pickers offer are fetched on first use and
 * then cached. Each network call goes through the shared Volley queue, and its JSON handler maps
 * result codes to toast messages.
 */
package com.lanrimex.yeah100.act.statistics;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.SeminarStatisticAdapter;
import com.lanrimex.yeah100.db.MyDBUtil;
import com.lanrimex.yeah100.db.base.DBConstant;
import com.lanrimex.yeah100.db.entity.CustomizedTopicTypeEntity;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.TopicCustomizeds;
import com.lanrimex.yeah100.entity.TopicNumber;
import com.lanrimex.yeah100.ui.MyEditText;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FragmentSeminarStatistic extends BaseFragment implements View.OnClickListener, DBConstant {

    /**
     * Host activity; its mExamination supplies the examination id or object for every request.
     */
    private TeacherStatisticsActivity mActivity;
    private MyEditText mSeminarTypeEt;
    private MyEditText mSeminarStartEt;
    private MyEditText mSeminarEndEt;
    public XListView mXListView;
    private SeminarStatisticAdapter mAdapter;
    /**
     * Backing list of the adapter, refreshed in place by the list handler and changed by the
     * upload and delete handlers.
     */
    private List<TopicCustomizeds> mList;
    private Button mAddBt;
    private ExaminationRequest mRequest;
    /**
     * Set by the add button and read once by the upload success handler to scroll to the new row,
     * then cleared.
     */
    public boolean isAdd = false;
    private LoadDialog mLoadDialog;
    /**
     * Topic of the latest upload or delete; the success handler sets its id or removes it, so a
     * second operation started before the first answers replaces what the first handler acts on.
     */
    private TopicCustomizeds mOperatoinTopicCustomized = null;
    /**
     * Selectable topic numbers for the examination; null means not yet fetched, which makes the
     * start and end fields trigger a fetch instead of a picker.
     */
    private List<TopicNumber> mTopicNumberList;
    public MyDBUtil mDbUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seminar_statistic, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because initWidget builds the adapter on mList and its
        // listeners read mActivity.
        initData();
        initWidget();
    }

    private void initData() {
        mDbUtil = new MyDBUtil(mContext);
        mActivity = (TeacherStatisticsActivity) getActivity();
        mRequest = ExaminationRequest.getInstance();
        mList = new ArrayList<TopicCustomizeds>();
    }

    private void initWidget() {
        mAddBt = (Button) getView().findViewById(R.id.seminar_topioc_add);
        mAddBt.setOnClickListener(this);

        mXListView = (XListView) getView().findViewById(R.id.sminar_statistic_lv);
        // Only pull-to-refresh is used; onLoadMore below is left empty because there is no paging.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);

        mAdapter = new SeminarStatisticAdapter(mContext, mList, this);
        mXListView.setAdapter(mAdapter);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getSeminarStatisticListRequest(mActivity.mExamination);
            }

            @Override
            public void onLoadMore() {
            }
        });

        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows at positions below getHeaderViewsCount are list headers, so they are
                // skipped and the position is shifted to index mList (with one header, position 3
                // maps to mList index 2).
                if (position >= mXListView.getHeaderViewsCount()) {
                    int pos = position - mXListView.getHeaderViewsCount();
                    TopicCustomizeds topicCustomizeds = mList.get(pos);
                    Intent intent = new Intent(mContext, CustomizedTopicStatisticsActivity.class);
                    // The statistics screen gets both the ids and the whole topic object, plus its
                    // type name.
                    intent.putExtra("examinationId", mActivity.mExamination.getId());
                    intent.putExtra("customizedTopicId", topicCustomizeds.getId());
                    intent.putExtra("customizedTopic", topicCustomizeds);
                    intent.putExtra("topicTypeName", topicCustomizeds.getTopicTypeName());
                    startActivity(intent);
                    IntentUtil.startActivityTransition(mActivity, AnimEnum.TRANSLATE_HORIZONTAL);
                }
            }
        });

        addTopicLayout();

        // Sets the list into its refreshing state; onRefresh above is the path that requests the
        // topic list, and both list handlers end with stopRefresh.
        mXListView.startRefresh();
    }

    /**
     * Binds the three form fields to this fragment's onClick and resets them to an empty range
     * with the default type.
     */
    private void addTopicLayout() {
        mSeminarStartEt = (MyEditText) getView().findViewById(R.id.seminar_topic_start_et);
        mSeminarStartEt.setOnClickListener(this);

        mSeminarEndEt = (MyEditText) getView().findViewById(R.id.seminar_topic_end_et);
        mSeminarEndEt.setOnClickListener(this);

        mSeminarTypeEt = (MyEditText) getView().findViewById(R.id.seminar_topic_type_et);
        mSeminarTypeEt.setOnClickListener(this);

        mSeminarStartEt.setText("");
        mSeminarEndEt.setText("");
        mSeminarTypeEt.setText("单选题");
    }

    /**
     * Resets the form after a list load or a successful upload: the start gets the first cached
     * number, and the end gets the second one when the first is flagged "1" and a second exists,
     * otherwise the same number; with no cached numbers the range is emptied.
     */
    private void initAddSeminar() {
        if (mTopicNumberList != null && !mTopicNumberList.isEmpty()) {
            TopicNumber minNum = mTopicNumberList.get(0);
            mSeminarStartEt.setText(minNum.getTopicNo());
            if (minNum.getFlag() != null && minNum.getFlag().equals("1") && mTopicNumberList.size() > 1) {
                mSeminarEndEt.setText(mTopicNumberList.get(1).getTopicNo());
            } else {
                mSeminarEndEt.setText(minNum.getTopicNo());
            }
            mSeminarTypeEt.setText("单选题");
        } else {
            mSeminarStartEt.setText("");
            mSeminarEndEt.setText("");
            mSeminarTypeEt.setText("单选题");
        }
    }

    /**
     * 上传专题的网络请求
     */
    private void uploadSeminarStatisticRequest(String examinationId, TopicCustomizeds topicCustomized) {
        // The dialog is tied to mQueue; it is dismissed on error here and in the handler's finally
        // block on success.
        mLoadDialog = LoadDialog.show(mContext, null, "上传中...", mQueue);
        // Kept so the success handler can give this object the server id and append it to mList.
        mOperatoinTopicCustomized = topicCustomized;
        // Volley calls either listener on completion; the response listener delegates all
        // result-code handling to uploadSeminarStatisticListener.
        JsonObjectRequest request = mRequest.uploadSeminarStatisticRequest(examinationId, topicCustomized,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        uploadSeminarStatisticListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PromptDialog.showSimpleDialog(mContext, null, "上传专题失败");
                        LoadDialog.dismiss(mLoadDialog);
                    }
                });
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 获取专题列表的网络请求
     */
    private void getSeminarStatisticListRequest(Examination examination) {
        JsonObjectRequest request = mRequest.getSeminarStatisticListRequest(examination,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getSeminarStatisticListListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PromptDialog.showSimpleDialog(mContext, null, "获取专题失败");
                        mXListView.stopRefresh();
                    }
                });
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 删除专题网络请求
     */
    public void deleteSeminarStatisticRequest(TopicCustomizeds customizedTopic) {
        // Remembered before sending so the success handler knows which row to remove from mList.
        mOperatoinTopicCustomized = customizedTopic;
        mLoadDialog = LoadDialog.show(mContext, null, "删除中...", mQueue);
        JsonObjectRequest request = mRequest.deleteSeminarStatisticRequest(customizedTopic.getId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        deleteSeminarStatisticListener(response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure handling, including dismissing mLoadDialog, is left to
                        // disposeError.
                        mRequest.disposeError(mContext, mLoadDialog, error, "删除专题失败", true, false);
                    }
                });
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 获取考试的批改的题号
     */
    private void getSeminarTopicNumbersRequest(Examination examination) {
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false, false);
        JsonObjectRequest request = mRequest.getSeminarTopicNumbersRequest(examination,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getSeminarTopicNumbersListener(response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取题号失败", true, false);
                    }
                });
        mQueue.add(request);
        mQueue.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.seminar_topic_start_et:
            // The first tap on either number field only loads the numbers; later taps use the
            // cache, which is never cleared while the fragment lives.
            if (mTopicNumberList == null) {
                getSeminarTopicNumbersRequest(mActivity.mExamination);
            } else {
                selectTopicStartNo();
            }
            break;
        case R.id.seminar_topic_end_et:
            if (mTopicNumberList == null) {
                getSeminarTopicNumbersRequest(mActivity.mExamination);
            } else {
                selectTopicEndNo();
            }
            break;
        case R.id.seminar_topic_type_et:
            selectTopicType();
            break;
        case R.id.seminar_topioc_add:
            // Marks this upload as user-initiated so the success handler scrolls to the new row.
            isAdd = true;
            complete();
            break;
        }
    }

    /**
     * Validates the form and uploads a new topic; both numbers go through parseInt with default
     * -1, so a non-numeric field is sent as -1 rather than rejected.
     */
    private void complete() {
        String topicType = mSeminarTypeEt.getText().toString();
        String startNo = mSeminarStartEt.getText().toString();
        String endNo = mSeminarEndEt.getText().toString();
        if (StringUtil.stringIsNull(topicType)) {
            MyToast.showLong(mContext, "题目类型不能为空");
        } else if (StringUtil.stringIsNull(startNo) || StringUtil.stringIsNull(endNo)) {
            MyToast.showLong(mContext, "起止题号不能为空");
        } else {
            TopicCustomizeds topicCustomized = new TopicCustomizeds();
            topicCustomized.setBegin(StringUtil.parseInt(startNo, -1));
            topicCustomized.setEnd(StringUtil.parseInt(endNo, -1));
            topicCustomized.setTopicTypeName(topicType);
            uploadSeminarStatisticRequest(mActivity.mExamination.getId(), topicCustomized);
        }
    }

    /**
     * Offers every cached number except those flagged "2" as a start number, in list order.
     */
    private void selectTopicStartNo() {
        List<String> itemNumbers = new ArrayList<String>();
        for (TopicNumber tn : mTopicNumberList) {
            if (tn.getFlag() != null && tn.getFlag().equals("2")) {
                continue;
            }
            itemNumbers.add(tn.getTopicNo());
        }
        showItemsDialog(itemNumbers, "开始题号", EditTextFlag.startNo, mSeminarStartEt);
    }

    /**
     * Offers end numbers from the chosen start onward: with numbers 1 to 4 and start 3, the
     * sublist is 3 and 4, and any entry flagged "1" is dropped from it.
     */
    private void selectTopicEndNo() {
        String startNo = mSeminarStartEt.getText().toString().trim();
        if (StringUtil.stringIsNull(startNo)) {
            MyToast.showLong(mContext, "请选择开始题号！");
            return;
        }
        // Finds the start's position through the TopicNumber object matched by its text, since the
        // field only holds the number string.
        int currentMin = mTopicNumberList.indexOf(getTopicNumberByTopoicNo(startNo));
        List<TopicNumber> endNoList = mTopicNumberList.subList(currentMin, mTopicNumberList.size());
        List<String> itemNumbers = new ArrayList<String>();
        for (TopicNumber tn : endNoList) {
            if (tn.getFlag() != null && tn.getFlag().equals("1")) {
                continue;
            }
            itemNumbers.add(tn.getTopicNo());
        }
        showItemsDialog(itemNumbers, "结束题号", EditTextFlag.endNo, mSeminarEndEt);
    }

    /**
     * Linear search by number text; returns null when no entry matches.
     */
    private TopicNumber getTopicNumberByTopoicNo(String topicNO) {
        for (TopicNumber tn : mTopicNumberList) {
            if (tn.getTopicNo().equals(topicNO)) {
                return tn;
            }
        }
        return null;
    }

    /**
     * Returns the entry right after the matching one, or null if the match is last or absent; used
     * to widen the end when a start is picked.
     */
    private TopicNumber getTopicNumberNextByTopoicNo(String topicNO) {
        TopicNumber number = null;
        for (int i = 0; i < mTopicNumberList.size(); i++) {
            TopicNumber tn = mTopicNumberList.get(i);
            if (tn.getTopicNo().equals(topicNO)) {
                if (i + 1 < mTopicNumberList.size()) {
                    number = mTopicNumberList.get(i + 1);
                }
                break;
            }
        }
        return number;
    }

    private void selectTopicType() {
        // Built-in type names always come first, followed by this user's saved custom names.
        List<String> items = new ArrayList<String>();
        items.add("单选题");
        items.add("多选题");
        items.add("主观题");
        items.add("听力");
        items.add("完型填空");
        items.add("阅读理解");
        items.add("其他");
        try {
            List<CustomizedTopicTypeEntity> customizedNames = mDbUtil.getDBUtil().findAll(
                    Selector.from(CustomizedTopicTypeEntity.class).where("user_name", "=", Yeah100.loginInfo.userInfo.name));
            if (customizedNames != null) {
                // A set removes repeated saved names; HashSet iteration order decides the order
                // they are appended in.
                Set<String> custmoziedSet = new HashSet<String>();
                for (CustomizedTopicTypeEntity e : customizedNames) {
                    custmoziedSet.add(e.getTypeName());
                }
                for (String s : custmoziedSet) {
                    items.add(s);
                }
            }
        } catch (DbException e) {
            // A database error is only logged, and the dialog still opens with the built-in types.
            e.printStackTrace();
        }
        showItemsDialog(items, "题目类型", EditTextFlag.topicType, mSeminarTypeEt);
    }

    /**
     * Shows one picker for all three fields; flag tells the item-click handler which field to fill
     * and which picker to open next, and et is the field whose keyboard is hidden on confirm.
     */
    private void showItemsDialog(final List<String> items, String title, final EditTextFlag flag, final MyEditText et) {
        boolean scoreIsPut = false;
        // The title text must match exactly what selectTopicType passes, since it alone enables
        // the free-text entry and the clean button.
        if (title.equals("题目类型")) {
            scoreIsPut = true;
        }
        final ItemsDialog itemsDialog = new ItemsDialog(mContext, title, true, scoreIsPut);
        if (title.equals("题目类型")) {
            // Clean deletes all of this user's saved types and resets the same list the dialog
            // shows, so it is cleared and refilled in place before notifying the dialog.
            itemsDialog.setCleanOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mDbUtil.getDBUtil()
                                .delete(CustomizedTopicTypeEntity.class,
                                        WhereBuilder.b("user_name", "=", Yeah100.loginInfo.userInfo.name));
                        items.clear();
                        items.add("单选题");
                        items.add("多选题");
                        items.add("主观题");
                        items.add("听力");
                        items.add("完型填空");
                        items.add("阅读理解");
                        items.add("其他");
                        itemsDialog.notifyDataSetChanged();
                    } catch (DbException e) {
                        MyToast.showLong(mContext, "清空失败!");
                    }
                }
            });
        }
        itemsDialog.setOnConfirmButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm reads the typed value from the dialog; a non-empty value goes into the
                // type field and is saved as a custom type for the current user.
                String item = itemsDialog.getScore();
                if (!StringUtil.stringIsNull(item)) {
                    mSeminarTypeEt.setText(item);
                    if (!StringUtil.stringIsNull(item)) {
                        CustomizedTopicTypeEntity entity = new CustomizedTopicTypeEntity();
                        entity.setUserName(Yeah100.loginInfo.userInfo.name);
                        entity.setTypeName(item);
                        try {
                            mDbUtil.save(entity);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                    }
                }
                KeyBoardUtils.hideInputMethod(100L, et);
            }
        });
        itemsDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemsDialog tempDialog = (ItemsDialog) dialog;
                // The item is read back from the dialog's adapter at the clicked index rather than
                // from items directly.
                String item = (String) tempDialog.getListView().getAdapter().getItem(which);
                if (flag == EditTextFlag.startNo) {
                    mSeminarStartEt.setText(item);
                    String endNo = mSeminarEndEt.getText().toString().trim();
                    // If the new start is past the current end, the end is moved: an empty end
                    // parses to -1, so picking start 5 with no end sets the end to the next entry
                    // when that entry is flagged "2", otherwise to 5 itself.
                    if (StringUtil.parseInt(item, -1) > StringUtil.parseInt(endNo, -1)) {
                        TopicNumber topicNumber = getTopicNumberNextByTopoicNo(item);
                        if (topicNumber != null && topicNumber.getFlag() != null && topicNumber.getFlag().equals("2")) {
                            mSeminarEndEt.setText(topicNumber.getTopicNo());
                        } else {
                            mSeminarEndEt.setText(item);
                        }
                    }
                    // Each pick opens the next picker: start leads to end, and end leads to type.
                    selectTopicEndNo();
                } else if (flag == EditTextFlag.endNo) {
                    mSeminarEndEt.setText(item);
                    selectTopicType();
                } else if (flag == EditTextFlag.topicType) {
                    mSeminarTypeEt.setText(item);
                }
            }
        });
        itemsDialog.show();
    }

    /**
     * Tells showItemsDialog which field a picked item belongs to; none is not passed by any caller
     * here.
     */
    enum EditTextFlag {
        none, startNo, endNo, topicType;
    }

    /**
     * 上传专题的监听器
     */
    private void uploadSeminarStatisticListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showLong(mContext, "上传成功");
                String id = response.getString("id");
                mOperatoinTopicCustomized.setId(id);
                mList.add(mOperatoinTopicCustomized);
                mAdapter.notifyDataSetChanged();
                if (isAdd) {
                    // Passes mList.size() as the list position to scroll near the appended row
                    // when the upload came from the add button.
                    mXListView.smoothScrollToPositionFromTop(mList.size(), 0, 300);
                    isAdd = false;
                }
                // Resets the form so the next range starts again from the first number.
                initAddSeminar();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08282_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08281_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08283_300001E);
            } else if (resultCode.equals(ResultCode.result_300004E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08284_300004E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_082899_999999E);
            } else {
                MyToast.showLong(mContext, "上传专题失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "上传专题失败");
        } finally {
            // Runs whether the reply parsed or not, so the loading dialog never stays open after a
            // response.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 获取专题列表的监听器
     */
    private void getSeminarStatisticListListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                List<TopicCustomizeds> list = null;
                if (response != null && !response.isNull("customizedTopics")) {
                    JSONArray jsonArray = response.getJSONArray("customizedTopics");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic element type, so Gson
                    // builds TopicCustomizeds objects rather than maps.
                    Type type = new TypeToken<List<TopicCustomizeds>>() {
                    }.getType();
                    list = (List<TopicCustomizeds>) gson.fromJson(jsonArray.toString(), type);
                } else {
                    list = new ArrayList<TopicCustomizeds>();
                }
                // mList is the list the adapter was built on, so it is refilled in place instead
                // of being reassigned.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                initAddSeminar();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08292_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08291_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08293_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_082999_999999E);
            } else {
                MyToast.showLong(mContext, "获取专题失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "获取专题失败");
        } finally {
            // Stops the refresh indicator on every parsed or failed reply.
            mXListView.stopRefresh();
        }
    }

    /**
     * 删除专题网络监听器
     */
    private void deleteSeminarStatisticListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showLong(mContext, "删除成功");
                // Removes the object remembered when the delete was sent.
                mList.remove(mOperatoinTopicCustomized);
                mAdapter.notifyDataSetChanged();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08272_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08271_000012E);
            } else if (resultCode.equals(ResultCode.result_400001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08273_400001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_082799_999999E);
            } else {
                MyToast.showLong(mContext, "删除专题失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "删除专题失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 获取题号网络监听器
     */
    private void getSeminarTopicNumbersListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                mTopicNumberList = new ArrayList<TopicNumber>();
                JSONArray jsonArray = response.getJSONArray("topicNumbers");
                Gson gson = new Gson();
                Type type = new TypeToken<List<TopicNumber>>() {
                }.getType();
                // Gson's result replaces the ArrayList made just above.
                mTopicNumberList = gson.fromJson(jsonArray.toString(), type);
                selectTopicStartNo();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08302_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08301_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_08303_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.examination_083099_999999E);
            } else {
                MyToast.showLong(mContext, "获取题号失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "获取题号失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }
}
