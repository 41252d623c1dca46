/*
 * Screen that lists classes with checkboxes for choosing the classes that take part in an exam. It
 * receives already chosen classes under "CLASS_LIST", fetches the full class list from the server,
 * and puts every fetched class that is not already present at the top. Back or the toolbar's up
 * button returns the combined list under "CLASS_LIST" with RESULT_OK. The adapter and the result
 * share mBackupList, so checkbox changes made in the adapter are what gets returned. initData must
 * run before configView, which attaches the adapter and starts the request.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.clazz.ClassManagerModel;
import com.lanrimex.yeah100.http.ClassManageRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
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

public class ClassExamActivity extends BaseActivity {
    private SearchView mSearchView;
    private Toolbar mToolBar;
    private RecyclerView mClazzList;
    private ClassExamAdapter mAdapter;
    private LoadDialog mLoadDialog;
    private ClassManageRequest mRequest;
    private ArrayList<ClassManagerModel> mList;
    private ArrayList<ClassManagerModel> mHaveChecklist;
    private ArrayList<ClassManagerModel> mBackupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_share);
        initData();
        initView();
        configView();
    }

    private void initData() {
        mRequest = ClassManageRequest.getInstance();
        mList = new ArrayList<>();
        // If the extra is absent, mHaveChecklist stays null and mBackupList starts empty. mBackupList,
        // not mList, is what the adapter shows and what is returned.
        mHaveChecklist = (ArrayList<ClassManagerModel>) getIntent().getSerializableExtra("CLASS_LIST");
        if (mHaveChecklist != null) {
            mList.addAll(mHaveChecklist);
            mBackupList = CommonUtil.deepCopy(mList);
        } else {
            mBackupList = new ArrayList<>();
        }
        mAdapter = new ClassExamAdapter(mContext, this, mBackupList);
    }

    private void initView() {
        mToolBar = (Toolbar) findViewById(R.id.teacher_toolbar);
        mClazzList = (RecyclerView) findViewById(R.id.teacher_share_list);
        mSearchView = (com.lapism.searchview.SearchView) findViewById(R.id.teacher_share_searchView);
        // The shared layout's search view is hidden because this screen does not filter.
        mSearchView.setVisibility(View.GONE);
    }

    private void configView() {
        mToolBar.setTitle("参考班级");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Up navigation goes through finishMenuActivity, the same as the back key, so the list is
        // returned either way.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMenuActivity();
            }
        });
        mClazzList.setLayoutManager(new LinearLayoutManager(mContext));
        mClazzList.setAdapter(mAdapter);
        classListRequest();
    }

    private void classListRequest() {
        // The dialog is shown before the request. It is dismissed in getClassListListener's
        // finally block on a response, or passed to disposeError on a network error.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        JsonObjectRequest request = mRequest.classListRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                getClassListListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest.disposeError(mContext, mLoadDialog, error, "获取班级列表失败");
            }
        });
        mQueue.add(request);
    }

    private void getClassListListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("classes");
                Gson gson = new Gson();
                // The TypeToken keeps the List<ClassManage> element type that Gson needs to build
                // ClassManage objects.
                Type type = new TypeToken<List<ClassManage>>() {
                }.getType();
                List<ClassManage> classesList = gson.fromJson(jsonArray.toString(), type);
                setClassList(classesList);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.class_06071_000012E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.class_060799_999999E);
            } else {
                MyToast.showShort(mContext, "获取班级列表失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取班级列表失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    private void setClassList(List<ClassManage> classesList) {
        // New entries are collected first and then inserted at index 0 in one addAll, so fetched
        // classes appear above the preselected ones, in server order. Example: preselected [A],
        // server returns [A, B, C] where A matches, so the list becomes [B, C, A]. Because
        // mBackupList only grows after the loop, a class repeated in the response is added once
        // for each time it appears.
        List<ClassManagerModel> classManagerModels = new ArrayList<>();
        for (ClassManage c : classesList) {
            if (!hasClass(c)) {
                ClassManagerModel classManagerModel = new ClassManagerModel();
                classManagerModel.setClassManage(c);
                classManagerModel.setIsCheck(false);
                classManagerModels.add(classManagerModel);
            }
        }
        mBackupList.addAll(0, classManagerModels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Matches the fetched class's id against each existing entry's rosterClassId. An entry with no
     * rosterClassId first gets its own id copied into it, which changes that entry in place.
     */
    private boolean hasClass(ClassManage clazz) {
        boolean hasClass = false;
        for (ClassManagerModel model : mBackupList) {
            ClassManage tempClazz = model.getClassManage();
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

    //销毁Activity，并且传递数据给
    private void finishMenuActivity() {
        // Reuses the launching intent, so any other extras it carried go back with the result.
        Intent intent = getIntent();
        intent.putExtra("CLASS_LIST", mBackupList);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMenuActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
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
        mQueue.stop();
    }
}
