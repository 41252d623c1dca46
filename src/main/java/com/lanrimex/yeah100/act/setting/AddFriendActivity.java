/*
 * Shows and manages the user's friend list, and lets the user search for users, send friend
 * requests and accept invitations. The list comes either from the "friends" intent extra or from
 * the server on pull-to-refresh. A QR scan result is turned into a user search. Every server call
 * goes through SettingRequest on mQueue. Each response reaches the shared listener or
 * errorListener, which dispatch on mRequestFlag. The routedListener and routedErrorListener
 * wrappers set that flag back to the request's own value just before delegating. Leaving by the
 * header button or the back key hands mList and mFriendIsUpdate back to the caller with RESULT_OK.
 */
package com.lanrimex.yeah100.act.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.FriendAdapter;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.collections.NewFriendCollections;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.SettingRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 	 好友列表
 * </pre>
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Wraps mList itself, so the handlers change mList in place (clear and addAll) and then call
     * notifyDataSetChanged instead of replacing the list.
     */
    private FriendAdapter mAdapter;

    private ImageButton mBackBtn;

    private XListView mAddFriendLv;

    /**
     * Becomes true only after a successful add, so the caller can tell whether it needs to refresh
     * its own list.
     */
    private boolean mFriendIsUpdate = false;

    private ArrayList<NewFriend> mList;

    /**
     * The friend passed to the latest acceptFriendRequest or addFriendRequest; the response
     * handlers update its status, so a later call replaces the target of an earlier pending one.
     */
    private NewFriend mNewFriend;

    private LoadDialog mLoadDialog;

    /**
     * Read from the "flag" intent extra, -1 when absent; it decides which list controls are shown.
     */
    private int flag;// 标识

    /**
     * Filled by acceptFriendListener with the friends whose status is "3".
     */
    private List<NewFriend> mUnAcceptList;

    /**
     * Set true when a search is sent.
     */
    public boolean isAddFriend = false;

    private SettingRequest mRequest;
    
    /**
     * One listener and one error listener serve every request. mRequestFlag must be set before a
     * request is queued. Each request is queued with wrappers that restore its own flag when its
     * response arrives, so the response is routed to the right handler.
     */
    enum RequestFlag{search, list, accept, add}

    /**
     * Starts as list because the first load is a list request.
     */
    private RequestFlag mRequestFlag = RequestFlag.list;

    /**
     * The wrapper captures the request's flag and writes it back to mRequestFlag just before
     * delegating. This way a response still reaches its own handler when a later request has
     * changed the field meanwhile.
     */
    private Response.Listener<JSONObject> routedListener(final RequestFlag requestFlag) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mRequestFlag = requestFlag;
                listener.onResponse(response);
            }
        };
    }

    /**
     * Does the same for failures, so errorListener chooses the message that matches the request
     * that failed.
     */
    private Response.ErrorListener routedErrorListener(final RequestFlag requestFlag) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequestFlag = requestFlag;
                errorListener.onErrorResponse(error);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initData();
        initView();
    }

    private void initData() {
        mRequest = SettingRequest.getInstance();
        // 好友列表
        mList = (ArrayList<NewFriend>) getIntent().getSerializableExtra("friends");
        if (mList != null) {
            // Sorted with the same comparator that friendListListener uses, so both sources give
            // the same order.
            Collections.sort(mList, new NewFriendCollections(true));
        }
        mUnAcceptList = new ArrayList<NewFriend>();
    }

    private void initView() {

        mBackBtn = (ImageButton) findViewById(R.id.header_back);
        mBackBtn.setOnClickListener(this);

        mAddFriendLv = (XListView) findViewById(R.id.data_view);
        // Only refresh is offered: the load-more callback below is empty.
        mAddFriendLv.setPullLoadEnable(false);// 没有更多功能
        mAddFriendLv.setPullRefreshEnable(true);

        // A flag of 769 hides the search area; 768 also hides it and turns off pull-refresh and
        // pull-more; any other value keeps the search area and pull-refresh.
        flag = getIntent().getIntExtra("flag", -1);
        // 0x0301
        if (flag == 769) {
            findViewById(R.id.search_friend_ll).setVisibility(View.GONE);
        } else if (flag == 768) {
            findViewById(R.id.search_friend_ll).setVisibility(View.GONE);
            mAddFriendLv.setPullRefreshEnable(false);
            mAddFriendLv.setPullMore(false);
        }

        mAddFriendLv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A null from and size ask for the whole list.
                friendListRequest(null, null);
            }

            @Override
            public void onLoadMore() {
            }
        });
        // With no list passed in, an empty list is created so the adapter never gets null, and the
        // view's refresh is started.
        if (mList == null) {
            mList = new ArrayList<NewFriend>();
            mAddFriendLv.startRefresh();
        }

        mAdapter = new FriendAdapter(this, mList);
        mAddFriendLv.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
        case R.id.header_back:
            // Writes the current list and update flag back into the launching intent, the same as
            // the back key does.
            Intent intent = getIntent();
            intent.putExtra("friends", mList);
            intent.putExtra("friendIsUpdate", mFriendIsUpdate);
            setResult(Activity.RESULT_OK, intent);
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            break;

        // 添加好友
        case R.id.scan:
            Intent intent2 = new Intent(mContext, CaptureActivity.class);
            // Request code 1 leads to the scan branch of onActivityResult.
            startActivityForResult(intent2, 1);
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returns the same result as the header back button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = getIntent();
            intent.putExtra("friends", mList);
            intent.putExtra("friendIsUpdate", mFriendIsUpdate);
            setResult(Activity.RESULT_OK, intent);
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 获取好友列表请求
     */
    private void friendListRequest(Integer from, Integer size) {
        // The field is also set here, although the routed wrappers restore the flag on delivery
        // anyway.
        mRequestFlag  =RequestFlag.list;
        JsonObjectRequest request = mRequest.friendListRequest(from, size, routedListener(RequestFlag.list),
                routedErrorListener(RequestFlag.list));
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 监听
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Dispatches on the flag the routed wrapper has just restored; the four branches cover
            // every RequestFlag value.
            if (mRequestFlag == RequestFlag.list) {
                friendListListener(response);
            } else if (mRequestFlag == RequestFlag.accept) {
                acceptFriendListener(response);
            } else if (mRequestFlag == RequestFlag.add) {
                addFriendListener(response);
            } else if (mRequestFlag == RequestFlag.search) {
                searchListener(response);
            }

        }

        /**
         * 搜索监听：找到的用户（除了自己）显示在列表里，可以添加
         */
        private void searchListener(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    // When searchResult returns null, the early return still runs the finally
                    // block, so the dialog is dismissed and the list is left unchanged.
                    List<NewFriend> list = FriendListActivity.searchResult(mContext, response);
                    if (list == null) {
                        return;
                    }
                    // Search results replace the shown list in place; they are not sorted.
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showLong(mContext, R.string.friend_040299_999999E);
                } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                    MyToast.showLong(mContext, R.string.friend_04021_000001E);
                } else {
                    MyToast.showLong(mContext, "搜索好友失败");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                MyToast.showLong(mContext, "搜索好友发生异常");
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }

        /**
         * 好友列表监听
         */
        private void friendListListener(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    // A missing "friendInfos" array throws JSONException, which leads to the error
                    // toast below; Gson needs the TypeToken to build a List of NewFriend from the
                    // array.
                    JSONArray jsonArray = response.getJSONArray("friendInfos");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<NewFriend>>() {
                    }.getType();
                    List<NewFriend> list = gson.fromJson(jsonArray.toString(), type);
                    mList.clear();
                    mList.addAll(list);
                    Collections.sort(mList, new NewFriendCollections(true));
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    // 系统异常
                    MyToast.showLong(mContext, R.string.friend_040199_999999E);
                } else {
                    MyToast.showLong(mContext, "获取好友列表失败");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                MyToast.showLong(mContext, "获取好友列表发生异常");
            } finally {
                LoadDialog.dismiss(mLoadDialog);
                // Stops the pull-to-refresh indicator on every outcome, including JSON errors.
                mAddFriendLv.stopRefresh();
            }
        }

        /**
         * 接受好友监听
         */
        private void acceptFriendListener(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    // Marks the accepted friend with status "0", then scans the whole list and
                    // appends each friend with status "3" to mUnAcceptList.
                    mNewFriend.setStatus("0");
                    for (int i = 0; i < mList.size(); i++) {
                        NewFriend friend = mList.get(i);
                        if (friend.getStatus() != null) {
                            if (friend.getStatus().equals("3")) {
                                mUnAcceptList.add(friend);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_04051_000001E);
                } else if (resultCode.equals(ResultCode.result_100015E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_04052_100015E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    // 系统异常
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_040599_999999E);
                } else {
                    PromptDialog.showSimpleDialog(mContext, null, "接受好友发生失败");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                PromptDialog.showSimpleDialog(mContext, null, "接受好友发生异常");
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }

        /**
         * 添加好友监听
         */
        private void addFriendListener(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    MyToast.showLong(mContext, "已添加，等待对方确认");
                    // The friend shown gets status "1", and mFriendIsUpdate tells the caller the
                    // list has changed.
                    mNewFriend.setStatus("1");
                    mAdapter.notifyDataSetChanged();
                    mFriendIsUpdate = true;
                } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_04041_000001E);
                } else if (resultCode.equals(ResultCode.result_100015E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_04042_100015E);
                } else if (resultCode.equals(ResultCode.result_100016E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_04043_100016E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    // 系统异常
                    PromptDialog.showSimpleDialog(mContext, null, R.string.friend_040499_999999E);
                } else {
                    PromptDialog.showSimpleDialog(mContext, null, "接受好友发生异常");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                PromptDialog.showSimpleDialog(mContext, null, "接受好友发生异常");
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };

    /**
     * 错误监听
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed list request also has to stop the refresh indicator; the other branches
            // only differ in their message.
            if (mRequestFlag == RequestFlag.list) {
                mAddFriendLv.stopRefresh();
                mRequest.disposeError(mContext, mLoadDialog, error, "获取朋友列表发生异常", true, false);
            } else if (mRequestFlag == RequestFlag.accept) {
                mRequest.disposeError(mContext, mLoadDialog, error, "接受邀请发生异常", true, false);
            } else if (mRequestFlag == RequestFlag.search) {
                mRequest.disposeError(mContext, mLoadDialog, error, "搜索好友发生异常", true, false);
            } else if(mRequestFlag == RequestFlag.add){
                mRequest.disposeError(mContext, mLoadDialog, error, "添加好友发生异常", true, false);
            } 
        }
    };

    /**
     * 刷新请求
     */
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            friendListRequest(null, null);
        }
    };

    /**
     * 搜索注册用户
     * 
     * @param searchContext 搜索内容
     */
    private void searchRegister(String searchContext, Integer from, Integer size) {
        // Here the dialog is shown before the request is built and queued.
        mLoadDialog = LoadDialog.show(mContext, null, "正在搜索好友中...", mQueue);
        isAddFriend = true;
        mRequestFlag = RequestFlag.search;
        JsonObjectRequest userLoginRequest = mRequest.searchRequest(searchContext, from, size,
                routedListener(RequestFlag.search), routedErrorListener(RequestFlag.search));
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * 接受好友请求
     */
    public void acceptFriendRequest(NewFriend newFriend) {
        // The flag and mNewFriend are set before the request is queued, because the response
        // handler reads both.
        mRequestFlag  = RequestFlag.accept;
        mNewFriend = newFriend;
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        JsonObjectRequest request = mRequest.acceptFriendRequest(newFriend.getId(), routedListener(RequestFlag.accept),
                routedErrorListener(RequestFlag.accept));
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * 请求添加好友
     */
    public void addFriendRequest(NewFriend newFriend) {
        mNewFriend = newFriend;
        mRequestFlag = RequestFlag.add;
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        JsonObjectRequest request = mRequest.addFriendRequest(newFriend.getId(), routedListener(RequestFlag.add),
                routedErrorListener(RequestFlag.add));
        mQueue.add(request);
        mQueue.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 好友列表界面结果
        if (requestCode == 768) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("friendIsUpdate", false)) {
                    mAddFriendLv.startRefresh();
                }
            }
        } else {
            // 扫码结果
            if (resultCode == Activity.RESULT_OK) {
                // The scan result is a JSON string under "result"; only a qrcode_type equal to
                // QR_USER leads to a search by the "username" in its "info" object, and a
                // malformed result is only logged.
                Bundle extras = data.getExtras();
                String result = extras.getString("result");
                try {
                    JSONObject json = new JSONObject(result);
                    // 2维码类型
                    int code = json.getInt("qrcode_type");
                    // 用户二维码
                    if (code == QRCodeType.QR_USER.type) {
                        JSONObject info = json.getJSONObject("info");
                        searchRegister(info.getString("username"), null, null);
                    }
                } catch (JSONException e) {
                    LogUtil.e("JSON异常", e);
                }

            }
        }
    }
}
