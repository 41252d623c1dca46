/*
 * Shows a pull-to-refresh list of teachers the user can pick. The list starts from the
 * TEACHER_LIST passed in by the caller, grows with teachers from the share-records request, and
 * goes back to the caller as TEACHER_LIST with RESULT_OK. teacherModels is the one shared list:
 * the adapter draws it, item taps toggle its checked flags, the confirm button shows how many are
 * checked, and the fetch and search paths append to it. A name search opens
 * ExaminationSearchActivity with request code 768, and onActivityResult merges the users picked
 * there back in as checked teachers.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ETeacherListAdapter;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.collections.NewFriendCollections;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamTeacherListActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set by each call to searchRegister and dismissed when that search's response is handled or
     * passed to disposeError; the share-list error path passes whatever is held here, which is
     * null before any search.
     */
    private LoadDialog mLoadDialog;

    private XListView mXListView;

    private ETeacherListAdapter mAdapter;

    private MarkingSystemRequest mRequest;

    private SettingRequest mSettingRequest;

    private EditText mSearchEt;

    private TextView mSearchTv;

    /**
     * Its label shows the checked count as 确认(n), recomputed through getCheckedTeacherModels after
     * each tap and after each return from the search screen.
     */
    public Button mSureBt;

    /**
     * Read from the "isSelfCreate" extra in initData; true when the extra is absent.
     */
    public boolean isSelfCreate = true;

    // 教师模型列表
    private ArrayList<TeacherModel> teacherModels;

    // 引入的教师列表
    private ArrayList<TeacherModel> mHaveChecklist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_list);
        // initData must run first because initView builds the adapter over teacherModels and
        // counts its checked models for the button label.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mQueue comes from BaseActivity; stopping it halts its Volley dispatchers so requests
        // still queued are not processed after the screen is destroyed.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    private void initData() {
        mRequest = MarkingSystemRequest.getInstance();
        mSettingRequest = SettingRequest.getInstance();
        isSelfCreate = getIntent().getBooleanExtra("isSelfCreate", true);
        teacherModels = new ArrayList<>();
        // The caller's models become the starting content with their checked flags kept; without
        // the extra the list starts empty and fills only from the fetch or a search.
        mHaveChecklist = (ArrayList<TeacherModel>) getIntent().getSerializableExtra("TEACHER_LIST");
        if (mHaveChecklist != null) {
            teacherModels.addAll(mHaveChecklist);
        }
    }

    private void initView() {
        mSearchEt = (EditText) findViewById(R.id.search_user_name);
        mSearchEt.setOnClickListener(this);
        mSearchTv = (TextView) findViewById(R.id.search_go);
        mSearchTv.setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        mSureBt = (Button) findViewById(R.id.header_sure);
        mSureBt.setOnClickListener(this);
        // Counted from the caller's models before any fetch, so a caller passing two checked
        // teachers shows 确认(2) at once.
        mSureBt.setText("确认(" + getCheckedTeacherModels().size() + ")");
        mXListView = (XListView) findViewById(R.id.recently_teacher_lv);
        // Only pull-to-refresh is used; there is no paging, which is why onLoadMore is empty.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);
        mAdapter = new ETeacherListAdapter(mContext, this, teacherModels);
        mXListView.setAdapter(mAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the header row and ignored, so data rows are offset by
                // one: tapping position 3 reads teacherModels.get(2).
                if (position == 0) {
                    return;
                }
                TeacherModel model = teacherModels.get(position - 1);
                // Only models whose isDelete() is true can be toggled; any other row just shows
                // the string-resource toast.
                if (model.isDelete()) {
                    Teacher teacher = model.getTeacher();
                    boolean isChecked = model.isChecked();
                    if (isChecked == true) {
                        model.setChecked(isChecked == true ? false : true);
                    } else {
                        // Checking is refused when another checked model already has the same user
                        // name; the tapped model is still unchecked here, so isExist cannot match
                        // it. Unchecking skips this test.
                        if (isExist(teacher)) {
                            PromptDialog.showSimpleDialog(mContext, teacher.getUserName(), teacher.getUserName() + "已存在");
                            return;
                        }
                        model.setChecked(isChecked == true ? false : true);
                    }
                    mAdapter.notifyDataSetChanged();
                    mSureBt.setText("确认(" + getCheckedTeacherModels().size() + ")");
                } else {
                    MyToast.showLong(mContext, R.string.readcard_07017_300021E);
                }
            }
        });
        mXListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Each refresh re-fetches the share records; setTeacherList only appends unknown
                // user ids, so repeated refreshes neither duplicate rows nor reset checked flags.
                getTeacherShareListRequest();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mXListView.startRefresh();
    }

    private void getTeacherShareListRequest() {
        JsonObjectRequest request = mRequest.getShareTeacherRecordsRequest(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getTeacherShareListListener(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The success path stops the refresh in its finally block, so the error
                        // path has to stop it too or the indicator would keep spinning.
                        mXListView.stopRefresh();
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取老师列表失败", true, false);
                    }
                });
        // The request goes on the inherited queue, and start is called again for every request.
        mQueue.add(request);
        mQueue.start();
    }

    private void getTeacherShareListListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // Only result_ok parses the "shareTeacherRecords" array; the 999999E code and every
            // other code only show a toast.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("shareTeacherRecords");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Teacher>>() {
                }.getType();
                List<Teacher> teachersList = gson.fromJson(jsonArray.toString(), type);
                setTeacherList(teachersList);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.mistakenotebook_101399_999999E);
            } else {
                MyToast.showLong(mContext, "获取老师列表失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "获取老师列表失败");
        } finally {
            // The finally block stops the refresh indicator on every outcome, including a
            // JSONException.
            mXListView.stopRefresh();
        }
    }

    // 设置模型列表
    private void setTeacherList(List<Teacher> teachersList) {
        List<TeacherModel> tempTeacherModels = new ArrayList<>();
        for (Teacher t : teachersList) {
            // Duplicates are found by user id against the current list, which holds the caller's
            // models, earlier fetches and search additions. Example: the list holds ids 5 and 7
            // and the response has 7 and 9, so only 9 is appended, unchecked, and 7 keeps its
            // flag.
            if (!hasTeacher(t)) {
                TeacherModel teacherModel = new TeacherModel();
                teacherModel.setTeacher(t);
                teacherModel.setChecked(false);
                teacherModels.add(teacherModel);
            }
        }
        tempTeacherModels.addAll(teacherModels);
        mAdapter.notifyDataSetChanged();
    }

    private boolean hasTeacher(Teacher t) {
        // Linear scan comparing user ids with equals; it stops at the first match.
        boolean hasTeacher = false;
        for (TeacherModel model : teacherModels) {
            Teacher teacher = model.getTeacher();
            if (t.getUserId().equals(teacher.getUserId())) {
                hasTeacher = true;
                break;
            }
        }
        return hasTeacher;
    }

    // 判断教师是否已经存在于列表
    private boolean isExist(Teacher teacher) {
        // Unlike hasTeacher, this compares user names, and only among checked models, so an
        // unchecked row with the same name does not block checking.
        boolean isExist = false;
        for (TeacherModel model : teacherModels) {
            Teacher tempTeacher = model.getTeacher();
            boolean isChecked = model.isChecked();
            if (!isChecked) {
                continue;
            }
            if (teacher.getUserName().equals(tempTeacher.getUserName())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Header back goes straight to IntentUtil.finishActivity without calling
            // setFinishData, while the sure button and the back key in onKeyUp both go through
            // setFinishData.
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.header_sure:
                setFinishData();
                break;
            case R.id.search_go:
                String searchName = mSearchEt.getText().toString().trim();
                // Input is trimmed first, so whitespace-only text gets the prompt toast and sends
                // no request.
                if (StringUtil.stringIsNull(searchName)) {
                    MyToast.showLong(mContext, "请输入邮箱/用户名");
                } else {
                    // The search always asks with start index 0 and selected count 0, passed
                    // unchanged to searchRequest.
                    searchRegister(searchName, 0, 0);
                }
                break;
        }
    }

    /**
     * 搜索相同用户名/邮箱的用户
     *
     * @param condition
     * @param startIndex
     * @param selectedCount
     */
    private void searchRegister(String condition, Integer startIndex, Integer selectedCount) {
        // The dialog is given mQueue and is held in mLoadDialog so both the response handler and
        // disposeError can close it.
        mLoadDialog = LoadDialog.show(mContext, null, "正在搜索用户中...", mQueue);
        JsonObjectRequest userLoginRequest = mSettingRequest.searchRequest(condition, startIndex, selectedCount,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        searchRegisterListener(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "搜索用户失败", true, false);
                    }
                });
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * 搜索相同用户名/邮箱回调数据处理
     *
     * @param response
     */
    private void searchRegisterListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("userInfos");
                Gson gson = new Gson();
                Type type = new TypeToken<List<NewFriend>>() {
                }.getType();
                ArrayList<NewFriend> friendList = gson.fromJson(jsonArray.toString(), type);
                // A null or empty result shows "没有找到" and does not open the search screen.
                if (friendList != null && friendList.size() != 0) {
                    for (NewFriend f : friendList) {
                        // The logged-in user is removed so they cannot pick themselves, and only
                        // the first match is removed. The break right after remove is needed
                        // because continuing the for-each over a modified ArrayList can throw
                        // ConcurrentModificationException. If the user was the only match, the
                        // search screen still opens with no rows.
                        if (f.getName().equals(Yeah100.loginInfo.userInfo.name)) {
                            friendList.remove(f);
                            break;
                        }
                    }
                    // The search screen sorts this list again with NewFriendCollections(true) and
                    // then by role.
                    Collections.sort(friendList, new NewFriendCollections(false));
                    Intent intent = new Intent(this, ExaminationSearchActivity.class);
                    intent.putExtra("friends", friendList);
                    // The whole teacherModels list is sent, unchecked rows included; the search
                    // screen uses it to mark rows already present and to copy their checked flags.
                    intent.putExtra("checkedTeachers", teacherModels);
                    intent.putExtra("flag", 768);
                    // The request code matches the "flag" extra, but onActivityResult does not
                    // check either.
                    startActivityForResult(intent, 768);
                    IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
                } else {
                    MyToast.showLong(mContext, "没有找到");
                }
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.friend_040299_999999E);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.friend_04021_000001E);
            } else {
                MyToast.showLong(mContext, "获取老师列表失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "获取老师列表失败");
        } finally {
            // Runs on every outcome, so the search dialog closes even after a JSONException.
            LoadDialog.dismiss(mLoadDialog);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key returns the list just like the sure button, instead of leaving
        // without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinishData();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    // 设置结束标志及处理好的数据
    private void setFinishData() {
        // The launching intent is reused, so its other extras go back with the result;
        // TEACHER_LIST holds every model, unchecked ones included, with their flags.
        Intent intent = getIntent();
        intent.putExtra("TEACHER_LIST", teacherModels);
        setResult(RESULT_OK, intent);
        finish();
        IntentUtil.closeActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen is the only activity started here, and its back paths return an empty
        // list, which transformList leaves as no change.
        ArrayList<NewFriend> list = (ArrayList<NewFriend>) data.getSerializableExtra("friends");
        transformList(list);
        mAdapter.notifyDataSetChanged();
        mSureBt.setText("确认(" + getCheckedTeacherModels().size() + ")");

    }

    /**
     * Each returned user is matched by user id, and a match is checked whether or not it was
     * checked before; no user-name test is made here. Example: the list has A and B and C is
     * returned. At i = 1 there is no match and i equals size - 1, so C is appended. The loop then
     * reaches i = 2 with size 3, matches C, checks it again and breaks.
     */
    private void transformList(List<NewFriend> list) {
        if (list != null) {
            for (NewFriend f : list) {
                // With an empty list the inner loop would never run and nothing would be appended,
                // so this case builds the checked model directly.
                if (teacherModels.size() == 0) {
                    Teacher teacher = new Teacher();
                    teacher.setUserId(f.getId());
                    teacher.setUserName(f.getName());
                    teacher.setNickName(f.getNickName());
                    teacher.setImageId(f.getImageId());
                    TeacherModel teacherModel = new TeacherModel();
                    teacherModel.setTeacher(teacher);
                    teacherModel.setChecked(true);
                    teacherModels.add(teacherModel);
                } else {
                    for (int i = 0; i < teacherModels.size(); i++) {
                        Teacher t = teacherModels.get(i).getTeacher();
                        if (t.getUserId().equals(f.getId())) {
                            teacherModels.get(i).setChecked(true);
                            break;
                        }
                        // A model is appended only after the last existing one failed to match;
                        // the loop then visits the new model, matches it and breaks, so each user
                        // is added at most once.
                        if (i == teacherModels.size() - 1) {
                            Teacher teacher = new Teacher();
                            teacher.setUserId(f.getId());
                            teacher.setUserName(f.getName());
                            teacher.setNickName(f.getNickName());
                            teacher.setImageId(f.getImageId());
                            TeacherModel teacherModel = new TeacherModel();
                            teacherModel.setTeacher(teacher);
                            teacherModel.setChecked(true);
                            teacherModels.add(teacherModel);
                        }
                    }
                }
            }
        }
    }

    // 获取已选择的教师列表
    public ArrayList<TeacherModel> getCheckedTeacherModels() {
        // Builds a new list on each call with the checked models in list order; the button label
        // uses its size.
        ArrayList<TeacherModel> checkedTeacherList = new ArrayList<>();
        for (TeacherModel t : teacherModels) {
            if (t.isChecked()) {
                checkedTeacherList.add(t);
            }
        }
        return checkedTeacherList;
    }
}
