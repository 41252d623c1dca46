/*
 * Loads the software version history from the server once, when the screen opens, and shows it in
 * an expandable list. initData creates the lists and adapter, initView binds them and calls
 * getVersionList, and a loading dialog covers the request. On success, the "softwareVersions"
 * array is parsed with Gson and copied into mList in place. Failure results show a toast, and the
 * dialog is dismissed on both the success and the error path.
 */
package com.lanrimex.yeah100.act.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ExpandableListViewAdapter;
import com.lanrimex.yeah100.entity.SoftwareVersion;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.http.FunctionIntroductionRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionManagerActivity extends BaseActivity implements View.OnClickListener {
    private FunctionIntroductionRequest mRequest;
    /**
     * Held in a field so that both the finally block and the error listener can dismiss the same
     * dialog.
     */
    private LoadDialog mLoadDialog;
    private ExpandableListView eListView;
    private ExpandableListViewAdapter mAdapter;
    private List<List<SoftwareVersion>> mChildrenList;
    /**
     * Group list handed to the adapter; it is refilled in place so the adapter's reference stays
     * valid.
     */
    private List<SoftwareVersion> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_manager);
        initData();
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            break;

        default:
            break;
        }
    }

    private void initData() {
        mRequest = FunctionIntroductionRequest.getInstance();
        mChildrenList = new ArrayList<List<SoftwareVersion>>();
        mList = new ArrayList<SoftwareVersion>();
        mAdapter = new ExpandableListViewAdapter(this,mContext, mList, mChildrenList);
    }

    private void initView() {
        findViewById(R.id.header_back).setOnClickListener(this);
        eListView = (ExpandableListView) findViewById(R.id.eListView);
        // Passing null removes the default expand/collapse arrow from group rows.
        eListView.setGroupIndicator(null);
        eListView.setAdapter(mAdapter);
        // The only request this screen makes; there is no pull-to-refresh or retry.
        getVersionList();
    }

    private void getVersionList() {
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        JsonObjectRequest request = mRequest.getSoftwareVersion(new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                getVersionListListener(response);
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is closed before the error is handled, because the success path's
                // finally block never runs on a network failure.
                LoadDialog.dismiss(mLoadDialog);
                mRequest.disposeError(mContext, null, error, "获取版本更新内容失败", true, false);
            }
        });
        mQueue.add(request);
        mQueue.start();
        
    }

    private void getVersionListListener(JSONObject response) {
        try {
            // A missing resultCode throws JSONException, which the catch turns into a log entry
            // plus a failure toast.
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("softwareVersions");
                Gson gson = new Gson();
                // The TypeToken keeps the generic element type so Gson builds SoftwareVersion
                // objects instead of maps.
                Type type = new TypeToken<List<SoftwareVersion>>() {}.getType();
                List<SoftwareVersion> list = gson.fromJson(jsonArray.toString(), type);
                // Clearing before addAll replaces any earlier contents rather than appending to
                // them.
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                
                if(mList==null){
                    MyToast.showLong(mContext, "获取版本更新内容失败");
                }
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.settting_110199_999999E);
            } else {
                MyToast.showLong(mContext, "获取版本更新内容失败");
            }
        } catch (JSONException e) {
            LogUtil.e("Json异常", e);
            MyToast.showLong(mContext, "获取版本更新内容失败");
        } finally{
            LoadDialog.dismiss(mLoadDialog);
            
        }
       
    }
}
