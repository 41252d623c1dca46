/*
 * Shows the teachers a record can be shared with, starting from the list passed in as
 * "TEACHER_LIST" and then adding the server's shared-teacher records whose userId is not already
 * there. A search query opens TeacherSearchActivity with the current list. The teachers picked
 * there come back through onActivityResult: any already present are marked checked, and only new
 * ones are appended. mList is the one list the adapter shows, the search intent carries and the
 * result returns. Leaving by the toolbar arrow or the back key hands it back as "TEACHER_LIST"
 * with RESULT_OK. onCreate must run initData before configView, because configView attaches
 * mAdapter and starts the request.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.TeacherShareAdapter;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lapism.searchview.SearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 共享老师
 */
public class TeacherShareActivity extends BaseActivity {
    private Toolbar mToolBar;
    private RecyclerView mTeacherList;
    private ArrayList<TeacherModel> mHaveChecklist; //传入的已选定的老师列表
    /**
     * The same instance is given to the adapter, so every add followed by notifyDataSetChanged
     * shows up on screen without handing the adapter a new list.
     */
    private ArrayList<TeacherModel> mList; //列表
    private TeacherShareAdapter mAdapter;
    private MarkingSystemRequest mRequest;
    private LoadDialog mLoadDialog;
    private SearchView mSearchView;
    /**
     * Read from the intent with a default of true, and copied into the isDelete flag of every
     * teacher that comes back from the search screen.
     */
    public boolean isSelfCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_share);

        // initData must come first because it creates mList and mAdapter, which configView
        // attaches. setSearchView needs mSearchView, which initView looks up.
        initData();
        initView();
        configView();
        setSearchView();
    }


    private void initData() {
        mRequest = MarkingSystemRequest.getInstance();
        mList = new ArrayList<>();

        // Null when the caller passed no list; the null check below then leaves mList empty.
        mHaveChecklist = (ArrayList<TeacherModel>) getIntent().getSerializableExtra("TEACHER_LIST");
        isSelfCreate = getIntent().getBooleanExtra("isSelfCreate", true);

        // The adapter is built before mList is filled, but it holds the same list object, so the
        // entries added next are still shown.
        mAdapter = new TeacherShareAdapter(mContext, TeacherShareActivity.this, mList, mQueue);

        //把之前选好的老师放入到" list "列表中
        if (mHaveChecklist != null) {
            // Preselected entries go in before the server data arrives, so hasTeacher later drops
            // server records with the same userId and these entries keep their checked state.
            mList.addAll(mHaveChecklist);
        }
    }


    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.teacher_toolbar);
        mTeacherList = (RecyclerView) findViewById(R.id.teacher_share_list);
        mSearchView = (SearchView) findViewById(R.id.teacher_share_searchView);
    }


    private void configView() {
        mToolBar.setTitle("共享老师");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the screen through finishMenuActivity rather than plain finish, so the
                // caller still receives the edited list.
                finishMenuActivity(); //回退
            }
        });

        //刷新老师列表
        mTeacherList.setLayoutManager(new LinearLayoutManager(mContext));
        mTeacherList.setAdapter(mAdapter);
        // Fired only after the adapter is attached, so the notifyDataSetChanged in the response
        // refreshes a bound list.
        getTeacherShareListRequest();
    }


    private void setSearchView() {
        mSearchView.setVersion(1002);
        mSearchView.setVersionMargins(2002);
        mSearchView.setTextSize(16);
        mSearchView.setHint("搜索老师");
        mSearchView.setDivider(false);
        mSearchView.setVoice(false);
        mSearchView.setVoiceText("Set permission on Android 6+ !");
        mSearchView.setAnimationDuration(300);

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.close(true);
                Intent intent = new Intent(TeacherShareActivity.this, TeacherSearchActivity.class);
                // The whole current list, checked and unchecked, is sent so the search screen
                // knows who is already chosen.
                intent.putExtra("checkedTeachers", mList);//传入已选好的老师
                intent.putExtra("condition", query.trim());

                intent.putExtra("flag", 0x300);
                // 0x300 is both the "flag" extra and the request code; onActivityResult only
                // accepts results whose requestCode is 0x300.
                startActivityForResult(intent, 0x300);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the view itself; nothing filters per keystroke,
                // and the search only runs on submit.
                return false;
            }
        });
    }


    //获取共享老师数据请求
    private void getTeacherShareListRequest() {
        // On success this dialog is dismissed in the finally block of getTeacherShareListListener;
        // on failure it is passed to disposeError.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false);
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
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取老师列表失败");
                    }
                });
        mQueue.add(request);
    }

    //获取共享老师列表响应事件
    private void getTeacherShareListListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // Any result code other than success only shows a toast, so the list keeps just the
            // preselected teachers.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("shareTeacherRecords");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Teacher>>() {
                }.getType();
                // The TypeToken keeps the generic element type, so Gson builds Teacher objects
                // instead of untyped maps.
                List<Teacher> teachersList = gson.fromJson(jsonArray.toString(), type);

                //转换为" TeacherModel "格式 并增加到" list"集合中
                setTeacherList(teachersList);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.mistakenotebook_101399_999999E);
            } else {
                MyToast.showShort(mContext, "获取老师列表失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取老师列表失败");
        } finally {
            // Runs after success, error codes and JSONException alike, so the loading dialog never
            // stays up after a response.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    //把从服务器里的" Teacher "集合转换为MOdel!然后增加到" list"中
    private void setTeacherList(List<Teacher> teachersList) {
        for (Teacher t : teachersList) {
            // Duplicates are detected by userId. For example, if mList already holds userId 7 from
            // the intent and the server returns 7 and 9, only 9 is added, unchecked.
            if (!hasTeacher(t)) {
                TeacherModel teacherModel = new TeacherModel();
                teacherModel.setTeacher(t);
                teacherModel.setIsCheck(false);
                mList.add(teacherModel);
            }
        }
        // One refresh after the whole batch instead of one per added item.
        mAdapter.notifyDataSetChanged();
    }


    //判断上述集合中是否与" Teacher "中相同的id
    private boolean hasTeacher(Teacher t) {
        boolean hasTeacher = false;
        for (TeacherModel model : mList) {
            Teacher teacher = model.getTeacher();
            if (t.getUserId().equals(teacher.getUserId())) {
                hasTeacher = true;
                break;
            }
        }
        return hasTeacher;
    }


    //返回监控,将修改结果返回给前一个activity!
    private void finishMenuActivity() {
        // Reusing the launching intent sends its other extras back with the result as well.
        Intent intent = getIntent();
        // Uses the same key the list came in under, so the caller reads input and output the same
        // way.
        intent.putExtra("TEACHER_LIST", mList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        // Back is handled on key up, so it returns the list with RESULT_OK instead of the default
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMenuActivity();
            handled = true;
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_teacher, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.teacher_action_search:
                //开启搜索
                mSearchView.open(true, item);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x300 && resultCode == Activity.RESULT_OK) {
            ArrayList<TeacherModel> mTeacherNewChecks = (ArrayList<TeacherModel>) data.getSerializableExtra("friends");
            // The loop walks this copy while matched entries are removed from mTeacherNewChecks,
            // which avoids changing the list being iterated.
            ArrayList<TeacherModel> mTempTeacherModelList = new ArrayList<>();

            mTempTeacherModelList.addAll(mTeacherNewChecks);

            //已选老师的数据集合
            if (mTeacherNewChecks != null) {

                for (TeacherModel teacherModel : mTempTeacherModelList) {
                    if (isSelfCreate) {
                        // Set on every returned teacher, including those later dropped as
                        // duplicates.
                        teacherModel.setIsDelete(true);
                    } else {
                        teacherModel.setIsDelete(false);
                    }

                    //遍历lsit 里的是否是选择了重复老师
                    for (TeacherModel t : mList) {
                        // A returned teacher whose userId is already listed is removed from the
                        // incoming list, and the existing entry is marked checked. If mList holds
                        // 7 and the search returns 7 and 12, then 7 becomes checked and only 12 is
                        // appended.
                        if (t.getTeacher().getUserId().equals(teacherModel.getTeacher().getUserId())) {
                            mTeacherNewChecks.remove(teacherModel);
                            t.setIsCheck(true);
                        }
                    }
                }
                // After the loop, only teachers not already in mList remain here.
                mList.addAll(mTeacherNewChecks);
            }
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops mQueue's dispatchers when the screen is destroyed, so queued requests are no
        // longer processed.
        mQueue.stop();
    }
}
