/*
 * Fetches a list of guide entries from the server and shows it in a pull-to-refresh list. initData
 * builds the empty list and adapter, and then initView binds them and starts a refresh whose
 * onRefresh queues one Volley request. The success listener parses the "guidelines" array with
 * Gson and refills the shared list in place, while other result codes only show a toast. Both
 * listeners end the refresh indicator.
 */
package com.lanrimex.yeah100.act.about;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.FunctionIntroductionAdapter;
import com.lanrimex.yeah100.entity.IntroductionInfo;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.http.FunctionIntroductionRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能介绍界面
 * 
 */
public class FunctionIntroductionActivity extends BaseActivity implements View.OnClickListener {
    private FunctionIntroductionRequest mRequest;
    private XListView mXListView;
    private FunctionIntroductionAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; it is cleared and refilled but never reassigned, so the
     * adapter always sees the same instance.
     */
    private List<IntroductionInfo> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function);
        // initData must run first, because initView binds mAdapter and starts a refresh that uses
        // mRequest.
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

    /**
     * 初始化数据
     */
    private void initData() {
        Yeah100.isRefreshClass = false;
        mRequest = FunctionIntroductionRequest.getInstance();
        mList = new ArrayList<IntroductionInfo>();
        mAdapter = new FunctionIntroductionAdapter(mContext, mList);
    }

    /**
     * 初始化view
     */
    private void initView() {
        findViewById(R.id.header_back).setOnClickListener(this);
        mXListView = (XListView) findViewById(R.id.function_lv);
        // Only pull-to-refresh is enabled, which is why onLoadMore below has no body.
        mXListView.setPullLoadEnable(false);
        mXListView.setPullRefreshEnable(true);
        mXListView.setAdapter(mAdapter);
        mXListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Success goes to the listener field and failure to errorListener; both null
                // arguments are passed to guideListRequest as they are.
                JsonObjectRequest messageRequest = mRequest.guideListRequest(null, null,
                        listener, errorListener);
                mQueue.add(messageRequest);
                mQueue.start();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Puts the list into its refreshing state as soon as the screen opens; stopRefresh in
        // either listener ends it.
        mXListView.startRefresh();
    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            try {
                // If resultCode is absent, getString throws JSONException and the catch only logs
                // it, so the list keeps its previous entries.
                String resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    JSONArray jsonArray = response.getJSONArray("guidelines");
                    Gson gson = new Gson();
                    // The TypeToken keeps the List<IntroductionInfo> generic type that erasure
                    // would lose, so Gson builds IntroductionInfo elements rather than maps.
                    Type type = new TypeToken<List<IntroductionInfo>>(){}.getType();
                    List<IntroductionInfo> introductionList = gson.fromJson(jsonArray.toString(), type);
                    // Clearing before addAll makes each successful refresh replace the entries
                    // instead of appending duplicates.
                    mList.clear();
                    mList.addAll(introductionList);
                    mAdapter.notifyDataSetChanged();
                    
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showLong(mContext, R.string.user_info_030799_999999E);
                    
                } else {
                    MyToast.showLong(mContext, "使用指南获取失败");
                    
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
            }
            // The refresh indicator is stopped here for every response outcome, including a JSON
            // exception; errorListener stops it when the request fails.
            mXListView.stopRefresh();
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Error display is delegated to the shared request helper, which is passed this
            // screen's message and the flags true and false.
            mRequest.disposeError(mContext, null, error, "使用指南获取异常", true, false);
            mXListView.stopRefresh();
        }
    };
}
