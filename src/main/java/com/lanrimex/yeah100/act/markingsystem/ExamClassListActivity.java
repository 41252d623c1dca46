/*
 * Lets the user choose classes, together with their student lists, from the server's class list
 * and returns the resulting list to the calling screen. It starts from a CLASS_LIST extra; each
 * pull-to-refresh adds server classes not already present to the front, and a class's students are
 * fetched the first time it is checked. Both requests share one listener pair, and the
 * mRequestFlag value set just before sending decides which handler parses a reply, so a reply is
 * routed by whichever request was sent last. The back key, header back and header sure all hand
 * mList back with RESULT_OK and finish.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.EClassListAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.ClassManageRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamClassListActivity extends BaseActivity implements View.OnClickListener {
    // 请求标志，用于回调时判断
    enum RequestFlag {none, class_list, student_list}

    /**
     * Each row maps "class" to a ClassManage and "isChecked" to a Boolean; mBackupList is a deep
     * copy of the rows taken at start.
     */
    private ArrayList<Map<String, Object>> mList, mBackupList;
    private EClassListAdapter mAdapter;
    private ImageButton mHeadBackBt;
    private XListView mXListView;
    /**
     * Row whose student list is being fetched; the student-list reply attaches the students to
     * this row and checks it.
     */
    private Map<String, Object> mCurrentMap;

    private LoadDialog mLoadDialog;

    // 请求标志，用于判断请求情况，便于异常管理
    private RequestFlag mRequestFlag;
    private ClassManageRequest mRequest;
    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_class_list);
        initData();
        initWidget();
    }

    private void initData() {
        mQueue = Volley.newRequestQueue(mContext);
        mRequest = ClassManageRequest.getInstance();

        mList = new ArrayList<>();
        // A missing extra leaves mList empty and mBackupList null.
        ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) getIntent().getSerializableExtra(
                "CLASS_LIST");
        if (null != list) {
            mList.addAll(list);
            mBackupList = CommonUtil.deepCopy(mList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    private void initWidget() {
        findViewById(R.id.header_sure).setOnClickListener(this);
        mHeadBackBt = (ImageButton) findViewById(R.id.header_back);
        mHeadBackBt.setOnClickListener(this);

        mXListView = (XListView) findViewById(R.id.e_class_list);
        // Only pull-to-refresh is enabled, and its onRefresh callback is what issues class list
        // requests.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);

        mAdapter = new EClassListAdapter(this, mList);
        mXListView.setAdapter(mAdapter);
        mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第 0 项为下拉刷新头部
                if (position == 0) {
                    return;
                }

                // Row 0 of the XListView is the refresh header, so list position p maps to mList
                // index p - 1.
                Map<String, Object> map = mList.get(position - 1);
                ClassManage clazz = (ClassManage) map.get("class");
                boolean isChecked = (Boolean) map.get("isChecked");
                // Unchecked row: a checked row with the same class name blocks it with a prompt; a
                // class without loaded students is fetched first and only checked on success;
                // otherwise it is checked at once. Unchecking keeps any loaded students.
                if (!isChecked) {
                    if (isExist(clazz)) {
                        PromptDialog.showSimpleDialog(mContext, clazz.getName(), clazz.getName() + "已存在");
                    } else if (clazz.getStudents() == null) {
                        getStudentListRequest(map);
                    } else {
                        map.put("isChecked", !isChecked);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // 取消选中
                    map.put("isChecked", isChecked ? false : true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                classListRequest();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mXListView.startRefresh();
    }

    /**
     * 请求班级列表
     */
    private void classListRequest() {
        // Set before sending so the shared listener knows this reply holds classes.
        mRequestFlag = RequestFlag.class_list;

        JsonObjectRequest request = mRequest.classListRequest(listener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 请求班级学生列表
     */
    public void getStudentListRequest(Map<String, Object> map) {
        mCurrentMap = map;
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        // Set before sending so the shared listener parses this reply as students for mCurrentMap.
        mRequestFlag = RequestFlag.student_list;

        ClassManage clazz = (ClassManage) map.get("class");
        JsonObjectRequest request = mRequest.studentListRequest(clazz.getId(), listener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                setFinishData();
                break;
            case R.id.header_sure:
                setFinishData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is intercepted so the list is returned through setFinishData rather than by the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinishData();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 执行结束操作，数据回传
     */
    private void setFinishData() {
        // Reuses the incoming intent, so its other extras go back unchanged while CLASS_LIST is
        // replaced by the current rows, including check states and fetched students.
        Intent intent = getIntent();
        // 将列表回传到上一层
        intent.putExtra("CLASS_LIST", mList);
        setResult(Activity.RESULT_OK, intent);

        finish();
        IntentUtil.closeActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
    }

    /**
     * Classes already present are skipped and new ones are prepended in server order, e.g. rows
     * [X] and server list [Y, X] give [Y, X].
     */
    private void setClassList(List<ClassManage> classesList) {
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        for (ClassManage c : classesList) {
            if (!hasClass(c)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("class", c);
                map.put("isChecked", false);
                tempList.add(map);
            }
        }
        mList.addAll(0, tempList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 判断是否已经存在班级
     */
    private boolean hasClass(ClassManage clazz) {
        // Matches the server class id against each row's rosterClassId; a row lacking one gets its
        // own id copied in, a lasting change to that ClassManage, so rows loaded from the server
        // match by id.
        boolean hasClass = false;
        for (Map<String, Object> map : mList) {
            ClassManage tempClazz = (ClassManage) map.get("class");
            if (tempClazz.getRosterClassId() == null) {
                tempClazz.setRosterClassId(tempClazz.getId());
            }
            if (clazz.getId().equals(tempClazz.getRosterClassId())) {
                hasClass = true;
                break;
            }
        }
        return hasClass;
    }

    private boolean isExist(ClassManage clazz) {
        // Matches by name among checked rows only, so two classes with the same name cannot both
        // be checked, while unchecked duplicates are allowed.
        boolean isExist = false;
        for (Map<String, Object> map : mList) {
            ClassManage tempClazz = (ClassManage) map.get("class");
            boolean isChecked = (Boolean) map.get("isChecked");
            if (isChecked && clazz.getName().equals(tempClazz.getName())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Routes by the flag of the most recently sent request, not by anything inside the
            // response.
            if (mRequestFlag == RequestFlag.class_list) {
                getClassListListener(response);
            } else if (mRequestFlag == RequestFlag.student_list) {
                studentListListener(response);
            }
        }

        private void getClassListListener(JSONObject response) {
            // Starts as "" so a failure in getString leaves it non-ok and the finally block still
            // shows its toast.
            String resultCode = "";
            try {
                resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    JSONArray jsonArray = response.getJSONArray("classes");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<ClassManage>>() {
                    }.getType();
                    List<ClassManage> classesList = gson.fromJson(jsonArray.toString(), type);
                    setClassList(classesList);
                } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                    MyToast.showLong(mContext, R.string.class_06071_000012E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showLong(mContext, R.string.class_060799_999999E);
                } else {
                    MyToast.showLong(mContext, "获取班级列表失败");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                MyToast.showLong(mContext, "获取班级列表异常");
            } finally {
                // Every non-ok outcome, JSON failures included, shows this second toast after the
                // specific one.
                if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                    MyToast.showLong(mContext, "异常了，关闭当前页面");
                }
            }
            // Ends the refresh animation after every outcome of the class list reply.
            mXListView.stopRefresh();
        }

        private void studentListListener(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    // On success the parsed students are attached to the class in mCurrentMap and
                    // the row flips to checked; any failure leaves the row unchecked.
                    JSONArray jsonArray = response.getJSONArray("studentInfos");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Student>>() {
                    }.getType();
                    ArrayList<Student> studentList = gson.fromJson(jsonArray.toString(), type);

                    ClassManage clazz = (ClassManage) mCurrentMap.get("class");
                    boolean isChecked = (Boolean) mCurrentMap.get("isChecked");
                    clazz.setStudents(studentList);
                    mCurrentMap.put("isChecked", !isChecked);
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                    MyToast.showLong(mContext, R.string.class_06052_200001E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showLong(mContext, R.string.class_060599_999999E);
                } else {
                    MyToast.showLong(mContext, "获取学生列表失败");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                MyToast.showLong(mContext, "获取学生列表异常");
            } finally {
                // The loading dialog opened in getStudentListRequest is closed on every path of
                // the reply.
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Called for failures of either request, so the refresh is stopped regardless and the
            // loading dialog is closed only when the student request was the last one sent.
            mXListView.stopRefresh();
            if (mRequestFlag == RequestFlag.student_list) {
                LoadDialog.dismiss(mLoadDialog);
            }
            mRequest.disposeError(mContext, null, error, "获取班级失败", true, false);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful result the class object in the row at the returned position is replaced
        // and the list redrawn.
        if (requestCode == 771 && resultCode == Activity.RESULT_OK) {
            ClassManage clazz = (ClassManage) data.getSerializableExtra("ClassManageActivity.clazz");
            int position = data.getIntExtra("position", -1);
            mList.get(position).put("class", clazz);
            mAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
