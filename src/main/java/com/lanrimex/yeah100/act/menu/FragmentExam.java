/*
 * Lists the user's examinations in pages of 10: swipe-to-refresh reloads the first page, and
 * AutoLoadRecylerView's load-more callback fetches the next one. searchExaminationInfo picks the
 * start index, getExamList sends the request, and examListener either replaces or appends the rows
 * wrapped as ExaminationModel. examListener then clears the loading state and turns load-more on
 * or off by comparing the list size with the server's totalCount. isRefreshOrLoadMore blocks
 * overlapping requests. Three seconds after setup it checks for a newer version and offers a
 * dialog that starts VersionUpdateService once storage permission is held.
 */
package com.lanrimex.yeah100.act.menu;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ab.view.slidingmenu.SlidingMenu;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.ExaminationAdapter;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.ExaminationModel;
import com.lanrimex.yeah100.entity.VersionInfo;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.lanrimex.yeah100.service.VersionUpdateService;
import com.lanrimex.yeah100.ui.AutoLoadRecylerView;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.VersionUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的考试Fragment
 */
public class FragmentExam extends BaseFragment implements AutoLoadRecylerView.LoadMoreListener {

    /**
     * Set in initData to the host activity; it is used to check permission and to start the update
     * service.
     */
    public FragmentActivity mActivity;
    /** FragmentTabActivity's back key closes it when shown; this list has no side menu, so it stays closed. */
    public SlidingMenu mSlidingMenu;
    private AutoLoadRecylerView mExaminationList;
    private ExaminationAdapter mAdapter;
    /**
     * Shared with the adapter; it is cleared on a refresh and appended to on load-more.
     */
    private List<ExaminationModel> mList;
    /**
     * True only while a load-more request is running. It decides whether the start index advances
     * and whether results are appended or replace the list.
     */
    private boolean isLoadMore = false;
    /**
     * Set when a request is sent and cleared in both the response and the error path; onLoadMore
     * ignores calls while it is true.
     */
    private boolean isRefreshOrLoadMore = false; //是否已经刷新或则则加载数据
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    /**
     * Name filter for the query; every refresh resets it to "".
     */
    public String mExaminationName = "";
    /**
     * Page size; it is also the step added to or removed from mStartIndex.
     */
    private int mSelectCount = 10;
    /**
     * Offset of the page most recently requested.
     */
    private int mStartIndex = 0;
    private Boolean mIncludeDeletedRecord = false;
    public TextView mEmptyTv;
    public ExaminationRequest mRequest;
    public SettingRequest mSettingRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the widgets are found later in initWidget through getView.
        return inflater.inflate(R.layout.fragment_exam, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: initData creates mAdapter, and initWidget finds the views, before
        // configView wires them together.
        initData();
        initWidget();
        configView();
    }


    private void initData() {
        // The host is HomeActivity or the older FragmentTabActivity.
        mContext = mActivity = getActivity();
        mSlidingMenu = new SlidingMenu(mContext);
        mRequest = ExaminationRequest.getInstance();
        mSettingRequest = SettingRequest.getInstance();
        mList = new ArrayList<>();
        // The adapter holds mList itself, so later changes to the list only need
        // notifyDataSetChanged.
        mAdapter = new ExaminationAdapter(mContext, mList, FragmentExam.this);
    }

    /** 回到顶部（FragmentTabActivity再次选中该Tab时调用） */
    public void move2Top() {
        // Jumps straight to the first row without a smooth scroll.
        mExaminationList.scrollToPosition(0);
    }

    private void initWidget() {
        // getView is only non-null after onCreateView, which is why this runs from
        // onActivityCreated.
        mExaminationList = (AutoLoadRecylerView) getView().findViewById(R.id.exam_list);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe);
        mEmptyTv = (TextView) getView().findViewById(R.id.exam_empty_tv);
    }


    private void configView() {
        mExaminationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mExaminationList.setAdapter(mAdapter);

        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always clears the name filter and drops to page one, since isLoadMore
                // false resets mStartIndex to 0.
                mExaminationName = "";
                isLoadMore = false;
                searchExaminationInfo();
            }
        };

        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        // The spinner is switched on through post so it runs on the view's queue. The listener is
        // then called directly below, because setRefreshing alone does not trigger onRefresh.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        //加载数据
        mRefreshListener.onRefresh();

        // 延迟3秒检测版本更新
        new Handler().postDelayed(new Runnable() {
            // Runs on the main thread 3000 ms after setup, so the update check does not compete
            // with the first list load.
            public void run() {
                versionDetectRequest();
            }
        }, 3000);
    }


    /**
     * 分页加载监听
     */
    @Override
    public void onLoadMore() {
        // Calls that arrive while a refresh or page load is in flight are dropped, so scrolling
        // cannot request the same page twice.
        if (!isRefreshOrLoadMore) {
            isLoadMore = true;
            searchExaminationInfo();
        }
    }


    //检测版本更新请求
    private void versionDetectRequest() {
        // The installed version name is sent so the server can compare it with the latest release.
        String versionName = VersionUtil.getVersionName(mContext);
        String appName = "易100";
        JsonObjectRequest request = mSettingRequest
                .softwareVersionRequest(appName, versionName, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        versionListener(response);
                    }
                }, new Response.ErrorListener() {
                    // Failures of the update check are ignored without any message.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        mQueue.add(request);
    }

    //从服务器中搜索考试信息
    public void searchExaminationInfo() {
        // Worked steps with a page size of 10: the first load uses 0, and load-more calls move it
        // to 10 and then 20. A refresh resets it to 0, and a failed load-more rolls back one step.
        if (isLoadMore) {
            mStartIndex += mSelectCount;
        } else {
            mStartIndex = 0;
        }
        // The role comes from Yeah100.mRoleEnum. Subject, dates and friend id are passed as null,
        // and deleted records are excluded.
        getExamList(Yeah100.mRoleEnum, mStartIndex, mSelectCount, mExaminationName, null, null, null, mIncludeDeletedRecord, null);
    }

    //获取考试列表结果方法
    private void getExamList(RoleEnum roleEnum, Integer startIndex, Integer selectedCount, String examinationName, String subject
            , String DateFrom, String dateTo, Boolean includeDeletedRecord, String friendId) {
        // Set before queueing so onLoadMore is blocked for the whole round trip.
        isRefreshOrLoadMore = true; //是否已经刷新或则则加载数据
        // The empty-state label is hidden while loading; examListener shows it again if the first
        // page comes back empty.
        mEmptyTv.setVisibility(View.GONE);

        JsonObjectRequest request = mRequest.examinationListRequest(roleEnum, startIndex, selectedCount, examinationName, subject,
                DateFrom, dateTo, includeDeletedRecord, friendId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        examListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isRefreshOrLoadMore = false;
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取考试列表失败");
                        if (isLoadMore) {
                            // Undoes the advance made in searchExaminationInfo. If the load-more
                            // at 20 fails the index returns to 10, so the next load-more asks for
                            // 20 again.
                            mStartIndex -= mSelectCount;
                        }
                        isLoadMore = false;
                        mSwipeRefreshLayout.post(new Runnable() {
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                        // Releases the list's own loading state so a later scroll can trigger
                        // load-more again.
                        mExaminationList.setLoading(false);
                    }
                });
        mQueue.add(request);
    }

    //找到考试列表
    private void examListener(JSONObject response) {
        // Starting at 0 means that if parsing fails before totalCount is read, the finally check
        // becomes size >= 0, which is true, so load-more is turned off.
        int totalCount = 0;
        try {
            String resultCode = response.getString("resultCode");
            // Read before the result code is checked; a missing totalCount throws and ends in the
            // catch below.
            totalCount = response.getInt("totalCount");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("examinations");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Examination>>() {
                }.getType();
                List<Examination> examList = gson.fromJson(jsonArray.toString(), type);

                //如果没有考试
                if (!isLoadMore && (examList == null || examList.size() == 0)) {
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mList.clear();
                }

                //不加载更多的情况下
                if (!isLoadMore) {
                    // On a refresh the new page replaces the old rows; on load-more it is
                    // appended.
                    mList.clear();
                }
                //添加到mList里面
                setExaminationModelList(examList);
                mAdapter.notifyDataSetChanged();

            } else if (Yeah100.mRoleEnum == RoleEnum.STUDENT) {
                if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showShort(mContext, R.string.examination_081499_999999E);
                } else {
                    MyToast.showShort(mContext, "获取考试信息失败");
                }
            } else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {

                if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                    MyToast.showShort(mContext, R.string.examination_08151_000012E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    MyToast.showShort(mContext, R.string.examination_081599_999999E);
                } else {
                    MyToast.showShort(mContext, "获取考试信息失败");
                }
            }

        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "获取考试信息失败");
        } finally {
            // Runs on success, on error codes and on exceptions, so the spinner, the loading flags
            // and the load-more hook are always reset.
            mAdapter.notifyDataSetChanged();
            isLoadMore = false;
            mExaminationList.setLoading(false);
            isRefreshOrLoadMore = false;
            mSwipeRefreshLayout.post(new Runnable() {
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // configView never sets the load-more listener, so paging only starts after the first
            // response. With a totalCount of 25, pages of 10, 20 and 25 rows end with 25 >= 25,
            // and the listener is removed until a later response shows that more rows exist.
            if (mList.size() >= totalCount) {
                mExaminationList.setLoadMoreListener(null);
            } else {
                mExaminationList.setLoadMoreListener(this);
            }
        }
    }

    /**
     * 版本更新监听器
     */
    private void versionListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");

            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                Integer latestVersion = response.getInt("latestVersion");
                //如果不是最新版本的话
                if (latestVersion != null && latestVersion != 1) {
                    JSONObject jsonObject = response.getJSONObject("latestVersionInfo");
                    Gson gson = new Gson();
                    // The parsed info is kept in Yeah100.versionInfo, and the dialog title and
                    // message are read from it.
                    Yeah100.versionInfo = gson.fromJson(jsonObject.toString(), VersionInfo.class);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("发现新版本" + Yeah100.versionInfo.getLatestVersion());
                    builder.setMessage(Yeah100.versionInfo.getChanges());
                    builder.setPositiveButton("立即更新",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    // 动态申请存储权限
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        // The request goes through the fragment, so its result
                                        // arrives at this fragment's onRequestPermissionsResult
                                        // with request code 210.
                                        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            // the download starts once it is granted (onRequestPermissionsResult)
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 210);
                                            return;
                                        }
                                    }

                                    // Reached on devices below Lollipop, or when the permission is
                                    // already held.
                                    Intent service = new Intent(mContext, VersionUpdateService.class);
                                    mActivity.startService(service);
                                }
                            });
                    builder.setNegativeButton("稍后再说",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        } catch (JSONException e) {
            // A parse failure only prints the stack trace, and no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The download only starts if the first result is a grant; a denial does nothing, and the
        // dialog is not shown again.
        if (requestCode == 210 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mActivity.startService(new Intent(mContext, VersionUpdateService.class));
        }
    }

    /**
     * 返回一个分装的对象，ExaminationModel
     * 里面有三个属性：isOperation，isChecked，examination
     * 用来保存是否是操作模式，是否选中这个考试，和本条考试记录
     *
     * @param list 考试列表
     */
    private void setExaminationModelList(List<Examination> list) {
        // Each examination is wrapped as unchecked and not in operation mode, and added after
        // whatever mList already holds.
        for (Examination examination : list) {
            ExaminationModel examinationModel = new ExaminationModel();
            examinationModel.setExamination(examination);
            examinationModel.setIsOperation(false);
            examinationModel.setIsChecked(false);
            mList.add(examinationModel);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 0x100 can trigger a reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x100)
        {
            if (data.getBooleanExtra("isUpdate", false)) {
                // Reuses the refresh path, which clears the name filter and reloads from index 0.
                mRefreshListener.onRefresh();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
