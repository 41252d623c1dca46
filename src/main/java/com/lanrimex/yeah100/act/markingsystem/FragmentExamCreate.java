/*
 * Provides the form for an exam's name, subject, date, classes and teachers inside
 * MarkingMenuActivity, used both to create a new exam and to edit an existing one. Setup runs
 * lazily through lazyLoad, and when the host activity already holds an Examination its basic info
 * is fetched with Volley, parsed by Gson into mExaminationBase, backed up, and written into the
 * fields. The class and teacher fields open picker activities whose results replace the selected
 * lists. The confirm button validates the fields, copies them back into mExaminationBase through
 * setExaminationBase, and sends either an update or a create request; every success ends with a
 * silent reload of the basic info. setIsChange compares the current form against the backup copy
 * taken at the last load.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.clazz.ClassManagerModel;
import com.lanrimex.yeah100.entity.marking.ExaminationBase;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.DateFormatUtil;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and date-set listener, so onClick dispatches on view id and
 * onDateSet receives the picker result directly.
 */
public class FragmentExamCreate extends BaseFragment implements View.OnClickListener, View.OnTouchListener,DatePickerDialog.OnDateSetListener {

    //标志位，标志Fragment已经初始化完成。
    private boolean isPrepared;

    /**
     * Refresh label; clicking it either loads the existing exam or calls the create-info request,
     * depending on whether the activity holds an exam.
     */
    private TextView mRefreshTv;

    private EditText mExamNameEt;
    private EditText mExamSubjectEt;
    private EditText mExamTimeEt;
    private EditText mExamClassEt;
    private EditText mExamTeacherEt;

    private LinearLayout mExaminationContentLl;

    private TextInputLayout mExamNameTil;
    private TextInputLayout mExamSubTil;
    private TextInputLayout mExamDateTil;

    private TextView mExamCreateSureBt;

    private Context mContext;
    private MarkingSystemRequest mRequest;

    /**
     * Classes currently chosen for the exam; filled from the loaded exam or from the class picker
     * result, then deep-copied for upload.
     */
    private ArrayList<ClassManage> classManages;
    /**
     * Wrapper models handed to ClassExamActivity; after a picker result this holds the returned
     * list, unchecked entries included.
     */
    private ArrayList<ClassManagerModel> mClazzList;

    /**
     * Stays null until setTeacherList first runs, and is replaced with a new list on each call; it
     * is what the teacher picker receives.
     */
    private ArrayList<TeacherModel> mTeacherModelList;
    /**
     * Teachers currently chosen; setIsChange compares this live list, not the upload copy, against
     * the backup.
     */
    private ArrayList<Teacher> teacherList;

    /**
     * setExaminationBase overwrites its fields with form values before every upload and in every
     * setIsChange call.
     */
    public ExaminationBase mExaminationBase;//当前从后台获取 要显示的 考试基本信息
    /**
     * Only replaced when a load succeeds, so it keeps the server's state as the baseline for
     * setIsChange.
     */
    public ExaminationBase mBakupExaminationBase;//当前从后台获取 要显示的 考试基本信息的备份

    /**
     * Built once in showDialogItems and anchored to the subject field on each click.
     */
    private ListPopupWindow mSubjectPopupWindow;


    /**
     * Same object as mContext, cast so the fragment can read and set the activity's shared exam
     * state.
     */
    private MarkingMenuActivity mMarkingMenuActivity;

    private FrameLayout mFrameLayout;

    private ProgressWheel mProgress;
    /**
     * Taken from the server on load, create and update, and written back into the upload body by
     * setExaminationBase.
     */
    private long lastModifiedTime;
    /**
     * Id returned by the server after creation; used to fill the activity's Examination and to
     * reload.
     */
    private String mExaminationId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_exam, container, false);
        // Marks the view as ready; lazyLoad still waits for isVisible before doing anything.
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First chance to run the setup; it returns at once if the fragment is not yet visible.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // isVisible is an inherited field; both conditions must hold or nothing is built.
        if (!isPrepared || !isVisible)
            return;

        // Order matters: initData sets mContext and mMarkingMenuActivity that initView and
        // showDialogItems read, and views must exist before initViewData's callbacks touch them.
        initData();
        initView();
        configView();
        initViewData();

        // Cleared after success so a later visibility change does not rebuild views or reload
        // data.
        isPrepared = false;
    }

    private void initData() {
        // The host must be a MarkingMenuActivity; any other host makes this cast throw
        // ClassCastException.
        mContext = mMarkingMenuActivity = (MarkingMenuActivity) getActivity();
        mRequest = MarkingSystemRequest.getInstance();

        classManages = new ArrayList<>();
        mClazzList = new ArrayList<>();
        teacherList = new ArrayList<>();
        // An empty object so the confirm path has something to fill even when no exam was loaded.
        mExaminationBase = new ExaminationBase();
    }

    private void initView() {

        // getView is non-null here because lazyLoad only runs after onCreateView has set
        // isPrepared.
        mFrameLayout = (FrameLayout) getView().findViewById(R.id.exam_create_fl);
        mExaminationContentLl = (LinearLayout) getView().findViewById(R.id.exam_content_ll);
        mRefreshTv = (TextView) getView().findViewById(R.id.include_refresh_tv);
        mRefreshTv.setTextColor(mContext.getResources().getColor(R.color.marking_appbar_primaryDark));
        mRefreshTv.setOnClickListener(this);

        mProgress = (ProgressWheel) getView().findViewById(R.id.exam_progress);


        mExamNameEt = (EditText) getView().findViewById(R.id.exam_name_et);//考试名称
        mExamSubjectEt = (EditText) getView().findViewById(R.id.exam_subject_et);//考试科目
        mExamTimeEt = (EditText) getView().findViewById(R.id.exam_time_et);//考试时间
        mExamClassEt = (EditText) getView().findViewById(R.id.exam_classes_et);//参与班级
        mExamTeacherEt = (EditText) getView().findViewById(R.id.exam_teacher_et);//参与老师


        mExamNameTil = (TextInputLayout) getView().findViewById(R.id.exam_name_til);
        mExamSubTil = (TextInputLayout) getView().findViewById(R.id.exam_subject_til);
        mExamDateTil = (TextInputLayout) getView().findViewById(R.id.exam_date_til);

        mExamCreateSureBt = (TextView) getView().findViewById(R.id.exam_create_sure);//创建按钮

        mExamTimeEt.setOnClickListener(this);
        mExamTeacherEt.setOnClickListener(this);
        mExamClassEt.setOnClickListener(this);
        mExamCreateSureBt.setOnClickListener(this);

        mExamSubjectEt.setOnClickListener(this);
        mExamClassEt.setOnClickListener(this);


        // Touches on the background frame go to onTouch, which pulls focus off the text fields.
        mFrameLayout.setOnTouchListener(this);

        // Needs mContext, mMarkingMenuActivity and mExamSubjectEt, which are all set by this
        // point.
        showDialogItems();
    }

    private void initViewData() {
        //获取考试信息
        if (mMarkingMenuActivity.mExamination != null) {
            getBiascInfoRequest(mMarkingMenuActivity.mExamination.getId(), false);
        }
    }

    private void configView() {

    }

    /**
     * 获取考试基本信息
     */
    private void getBiascInfoRequest(final String examinationId, boolean isUpload) {

        // isUpload true marks a silent reload after create or update; no new dialog is shown, so
        // the caller's dialog stays in mLoadDialog.
        if (!isUpload) {
            mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false);
        }

        // The success path is handled in getBasicInfoExaminationListener, which also hides the
        // dialog and progress wheel.
        final JsonObjectRequest request = mRequest.getBasicInfoRequest(examinationId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                getBasicInfoExaminationListener(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadDialog.dismiss(mLoadDialog);
                // On a network error the form content is hidden along with the wheel, leaving only
                // the refresh option.
                mExaminationContentLl.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mRequest.disposeError(mContext, mLoadDialog, error, "获取考试信息失败");
            }
        });
        // mQueue is the inherited Volley queue; it is stopped in onDestroy.
        mQueue.add(request);
    }

    /**
     * 创建考试基本信息
     */
    private void createExaminationInfoRequest() {
        // Uses the LoadDialog.show overload that takes the request queue instead of a boolean.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        final JsonObjectRequest request = mRequest.createBasicInfoRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The response is handled in createExaminationListener, which reads the new id and
                // lastModifiedTime.
                createExaminationListener(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadDialog.dismiss(mLoadDialog);
                mExaminationContentLl.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mRequest.disposeError(mContext, mLoadDialog, error, "创建考试失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * Sends the filled ExaminationBase as a new exam; a success turns the activity's state into an
     * existing exam, so the next confirm takes the update path.
     */
    private void createNewExamination(ExaminationBase examinationBase) {

        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false);

        final JsonObjectRequest request = mRequest.createExamtation(examinationBase, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only the result_ok code counts as success; anything else shows the server's
                    // errorMessage, or a generic text when that is empty.
                    if (response.getString("resultCode").equals(ResultCode.result_ok.resultCode)) {

                        mExaminationId = response.getString("examinationId");

                        // The activity may have no Examination yet when creating, so one is made
                        // before its id is set.
                        if (mMarkingMenuActivity.mExamination == null) {
                            mMarkingMenuActivity.mExamination = new Examination();
                        }
                        mMarkingMenuActivity.mExamination.setId(mExaminationId);
                        mMarkingMenuActivity.mExamination.setStatisticTiggered("N");
                        // Flags the activity that the exam was changed and gives it statistic flag
                        // "N".
                        mMarkingMenuActivity.isUpdateExamination = true;

                        // Silent reload so the form, the backup copy and lastModifiedTime reflect
                        // what the server stored.
                        getBiascInfoRequest(mExaminationId, true);

                        MyToast.showShort(getContext(), "创建成功");
                    } else {
                        if (!TextUtils.isEmpty(response.getString("errorMessage"))) {
                            MyToast.showShort(getContext(), response.getString("errorMessage"));
                        } else {
                            MyToast.showShort(getContext(), "创建考试失败");
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Dismissed in finally so the dialog closes on success, on an error code and
                    // on a JSON exception alike.
                    LoadDialog.dismiss(mLoadDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LoadDialog.dismiss(mLoadDialog);
                mExaminationContentLl.setVisibility(View.GONE);
                mRequest.disposeError(mContext, mLoadDialog, error, "创建考试失败");
            }
        });
        mQueue.add(request);
    }


    // 修改考试信息
    private void updateBasicInfoRequest(ExaminationBase examinationBase) {
        // Sends the edited exam, including the lastModifiedTime read at the last load or update;
        // the outcome is mapped in updateBasicInfoExaminationListener.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false);
        final JsonObjectRequest request = mRequest.updateBasicInfoRequest(examinationBase, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                updateBasicInfoExaminationListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This error path only hands the error to disposeError together with the dialog,
                // and leaves the form content visible.
                mRequest.disposeError(mContext, mLoadDialog, error, "上传考试信息失败");
            }
        });
        mQueue.add(request);
    }


    /**
     * Parses the exam with Gson, snapshots a deep copy as the baseline, refreshes the
     * standard-answer and read-paper fragments if they exist, and fills the views.
     */
    private void getBasicInfoExaminationListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {

                JSONObject eJsonObject = response.getJSONObject("examination");

                Gson gson = new Gson();
                mExaminationBase = gson.fromJson(eJsonObject.toString(), ExaminationBase.class);

                mBakupExaminationBase = null;
                // The backup is taken right after parsing, before any user edits, so it is the
                // reference for setIsChange.
                mBakupExaminationBase = (ExaminationBase) mExaminationBase.deepCopy();

                if (mExaminationBase == null) {
                    MyToast.showShort(mContext, "获取考试信息失败");
                    return;
                }
                //考试发生变化，重刷数据后，刷新标准答案
                if (mMarkingMenuActivity.mFragmentStandardAnswer != null) {
                    mMarkingMenuActivity.mFragmentStandardAnswer.refreshData();
                }

                if (mMarkingMenuActivity.mFragmentReadPaper != null) {
                    mMarkingMenuActivity.mFragmentReadPaper.refreshData();
                }

                // May throw ParseException from the date conversion; that case is caught below and
                // only printed.
                setViewData();

                setViewVisible();

                LoadDialog.dismiss(mLoadDialog);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07021_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07022_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07023_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070299_999999E);
            } else {
                MyToast.showShort(mContext, "获取考试信息失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取考试信息失败");
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            // Runs on every outcome, so the content becomes visible and the wheel hides even when
            // the code is an error.
            LoadDialog.dismiss(mLoadDialog);
            mExaminationContentLl.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Reached through the refresh path when the activity has no exam; on success it records the
     * new id and lastModifiedTime, then reloads silently.
     */
    private void createExaminationListener(JSONObject response) {
        try {

            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                mExaminationId = response.getString("examinationId");
                lastModifiedTime = response.getLong("lastModifiedTime");

                if (mMarkingMenuActivity.mExamination == null) {
                    mMarkingMenuActivity.mExamination = new Examination();
                }

                mMarkingMenuActivity.mExamination.setId(mExaminationId);
                mMarkingMenuActivity.mExamination.setStatisticTiggered("N");
                mMarkingMenuActivity.isUpdateExamination = true;

                getBiascInfoRequest(mExaminationId, true);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_07151_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_07152_000012E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_071599_999999E);
            } else {
                MyToast.showLong(mContext, "创建考试失败");
            }

        } catch (Exception e) {
            MyToast.showLong(mContext, "创建考试失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
            // Hides the wheel that the refresh click made visible.
            mProgress.setVisibility(View.GONE);
        }
    }


    /**
     * On success stores the new lastModifiedTime, flags the activity and reloads with the current
     * exam id; each known error code has its own message.
     */
    private void updateBasicInfoExaminationListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");

            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Kept immediately so a further update sends the newest value even before the
                // reload returns.
                lastModifiedTime = response.getLong("lastModifiedTime");

                mMarkingMenuActivity.isUpdateExamination = true;

                MyToast.showShort(mContext, "修改成功");
                getBiascInfoRequest(mMarkingMenuActivity.mExamination.getId(), true);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07011_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07012_000012E);
            } else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07013_200001E);
            } else if (resultCode.equals(ResultCode.result_200004E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07014_200004E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07015_300001E);
            } else if (resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07018_777777E);
            } else if (resultCode.equals(ResultCode.result_300021E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07017_300021E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070199_999999E);
            } else {
                MyToast.showShort(mContext, "修改考试失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "修改考试失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Writes mExaminationBase into the fields; the date is converted from the server pattern
     * "yyyy-MM-dd HH:mm:ss" to the display pattern "yyyy-MM-dd E" that onDateSet also uses.
     */
    private void setViewData() throws ParseException {

        mExamNameEt.setText(mExaminationBase.getName());

        mExamSubjectEt.setText(mExaminationBase.getSubject());

        mExamTimeEt.setText(DateFormatUtil.convertStrToStr(mExaminationBase.getDate(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd E"));

        // When the exam has no class list, the previous classManages is kept and still drives the
        // models and the text below.
        if (mExaminationBase.getClasses() != null) {
            classManages.clear();
            classManages.addAll(mExaminationBase.getClasses());
            // Clears classNo, imagePath and sharingNo on the freshly loaded classes;
            // setExaminationBase clears them again before upload.
            initClasses();
        }
        setClassList(classManages);
        mExamClassEt.setText(setClassNameList(classManages));

        if (mExaminationBase.getTeacherUsers() != null) {
            teacherList.clear();
            teacherList.addAll(mExaminationBase.getTeacherUsers());
        }
        // Rebuilds the teacher models even when teacherList was not replaced, so the picker always
        // gets a current list.
        setTeacherList(teacherList);
        mExamTeacherEt.setText(setTeacherNameList(teacherList));

        lastModifiedTime = mExaminationBase.getLastModifiedTime();
    }

    /**
     * Reuses mClazzList and marks every entry checked, so the picker opens with exactly the
     * current classes selected.
     */
    private void setClassList(List<ClassManage> classManages) {

        mClazzList.clear();
        for (ClassManage c : classManages) {
            ClassManagerModel  classManagerModel = new ClassManagerModel();
            classManagerModel.setClassManage(c);
            classManagerModel.setIsCheck(true);
            mClazzList.add(classManagerModel);
        }

    }

    /**
     * Joins class names with a full-width comma and none after the last, e.g. names A, B, C give
     * "A，B，C"; an empty list gives "".
     */
    private String setClassNameList(List<ClassManage> classManages) {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < classManages.size(); i++) {
            stringBuffer.append(classManages.get(i).getName().toString());
            if (i != classManages.size() - 1) {
                stringBuffer.append("，");
            }
        }
        return stringBuffer.toString();
    }

    // 清空班级的 classNo、imagePath、sharingNo
    private void initClasses() {
        // Changes the ClassManage objects in place, so both classManages and any list sharing
        // those objects see the nulls.
        for (int i = 0; i < classManages.size(); i++) {
            ClassManage classManage = classManages.get(i);
            classManage.setClassNo(null);
            classManage.setImagePath(null);
            classManage.setSharingNo(null);
        }
    }

    /**
     * Assigns a new list on each call rather than reusing the old one, and marks every teacher
     * checked and not deleted.
     */
    private void setTeacherList(List<Teacher> teacherList) {

        mTeacherModelList = new ArrayList<TeacherModel>();
        mTeacherModelList.clear();
        for (Teacher t : teacherList) {
            TeacherModel teacherModel = new TeacherModel();
            teacherModel.setTeacher(t);
            teacherModel.setIsDelete(false);
            teacherModel.setIsCheck(true);
            mTeacherModelList.add(teacherModel);
        }
    }

    /**
     * Same joining rule as setClassNameList, using each teacher's user name.
     */
    private String setTeacherNameList(List<Teacher> teachers) {

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < teachers.size(); i++) {
            stringBuffer.append(teachers.get(i).getUserName());
            if (i != teachers.size() - 1) {
                stringBuffer.append("，");
            }
        }
        return stringBuffer.toString();
    }


    private void setViewVisible() {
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
        // Stops the shared Volley queue so no further queued requests are dispatched.
        mQueue.stop();
    }

    @Override
    public void onClick(View v) {
        // Every click first hides the keyboard and moves focus to the frame, so no field keeps
        // focus while a popup or picker opens.
        KeyBoardUtils.closeKeybord(mExamNameEt, mContext);

        mFrameLayout.setFocusable(true);
        mFrameLayout.setFocusableInTouchMode(true);
        mFrameLayout.requestFocus();

        switch (v.getId()) {
            case R.id.exam_subject_et:
                // The popup is anchored to the clicked field and reports its choice through the
                // listener set in showDialogItems.
                mSubjectPopupWindow.setAnchorView(v);
                mSubjectPopupWindow.show();
                break;
            case R.id.exam_time_et:
                // The picker always opens on today's date, whatever the field shows; the result
                // arrives in onDateSet.
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(mMarkingMenuActivity.getFragmentManager(), "Datepickerdialog");
                break;
            case R.id.exam_classes_et:
                // Request code 770 is matched in onActivityResult to read the class list back.
                Intent classIntent = new Intent(mMarkingMenuActivity, ClassExamActivity.class);
                classIntent.putExtra("CLASS_LIST", mClazzList);
                startActivityForResult(classIntent, 770);

                break;
            case R.id.exam_teacher_et:
                Intent intent = new Intent(mContext, TeacherShareActivity.class);
                // May send a null extra if no exam has been loaded yet, since mTeacherModelList is
                // only set by setTeacherList.
                intent.putExtra("TEACHER_LIST", mTeacherModelList);

                // With no exam the user is creating one, so isSelfCreate is true; otherwise the
                // exam's own flag is passed.
                if (mMarkingMenuActivity.mExamination == null) {
                    intent.putExtra("isSelfCreate", true);
                } else {
                    intent.putExtra("isSelfCreate", mMarkingMenuActivity.mExamination.isSelfCreate());
                }

                // Request code 773 is matched in onActivityResult to read the teacher list back.
                startActivityForResult(intent, 773);
                break;
            case R.id.exam_create_sure:

                // Fields are checked in order name, subject, date; the first failure shows its
                // error on the matching TextInputLayout and stops the upload.
                if (!StringUtil.isExamName(mExamNameEt.getText().toString().trim())) {
                    mExamNameTil.setError("考试名称在2~16字之间");
                    return;
                }

                mExamNameTil.setErrorEnabled(false);
                mExamNameTil.setError(null);

                // "请选择" is the placeholder text and counts the same as an empty subject.
                if (TextUtils.isEmpty(mExamSubjectEt.getText().toString()) || "请选择".equals(mExamSubjectEt.getText().toString())) {
                    mExamSubTil.setError("请选择考试科目");
                    return;
                }

                mExamSubTil.setErrorEnabled(false);
                mExamSubTil.setError(null);

                // The date field uses the same placeholder rule as the subject.
                if (TextUtils.isEmpty(mExamTimeEt.getText()) || "请选择".equals(mExamTimeEt.getText().toString())) {
                    mExamDateTil.setError("请选择考试时间");
                    return;
                }

                mExamDateTil.setErrorEnabled(false);
                mExamDateTil.setError(null);

                // Must run before either request so mExaminationBase carries the form values, ids
                // and lastModifiedTime.
                setExaminationBase();

                // An existing exam in the activity decides between update and create; create also
                // logs an analytics event.
                if (mMarkingMenuActivity.mExamination != null) {
                    updateBasicInfoRequest(mExaminationBase);
                } else {
                    UMengUtil.onEvent(mContext, "create_new_examination");

                    createNewExamination(mExaminationBase);
                }

                break;
            case R.id.include_refresh_tv:
                // The wheel is hidden when the examination load, the creation or an update finishes.
                mProgress.setVisibility(View.VISIBLE);

                // Without an exam the refresh calls the create-info request; otherwise it reloads
                // the existing exam with a dialog.
                if (mMarkingMenuActivity.mExamination == null) {
                    createExaminationInfoRequest();
                } else {
                    getBiascInfoRequest(mMarkingMenuActivity.mExamination.getId(), false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Copies the form into mExaminationBase in the shape the server receives; it is called both
     * before uploads and from setIsChange.
     */
    private void setExaminationBase() {

        KeyBoardUtils.closeKeybord(mExamNameEt, mContext);

        mExaminationBase.setName(mExamNameEt.getText().toString().trim());
        mExaminationBase.setSubject(mExamSubjectEt.getText().toString());
        // The display string is set first and then replaced by the converted value; if parsing
        // fails the date becomes an empty string.
        mExaminationBase.setDate(mExamTimeEt.getText().toString());

        String tempStr = "";
        try {
            // Converts the display pattern "yyyy-MM-dd E" back to milliseconds and then to the
            // server pattern "yyyy-MM-dd HH:mm:ss".
            long time = DateFormatUtil.convertStrToMilliseconds(mExamTimeEt.getText().toString(), "yyyy-MM-dd E");
            tempStr = DateFormatUtil.convertMillisecondsToStr(time, "yyyy-MM-dd HH:mm:ss");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        mExaminationBase.setDate(tempStr);

        // Clears the per-class fields on the live list, then deep-copies it so the trimming below
        // leaves the displayed classes and their names intact.
        initClasses();
        ArrayList<ClassManage> mUploadClassManages = CommonUtil.deepCopy(classManages);
        for (final ClassManage c : mUploadClassManages) {
            // A class without a rosterClassId has its id moved into rosterClassId and its own id
            // cleared in the copy.
            if (c.getRosterClassId() == null) {
                c.setRosterClassId(c.getId());
                c.setId(null);
            }

            // Display-only fields are nulled in the upload copy; the live list keeps them for the
            // class text.
            c.setCreateTime(null);
            c.setStudents(null);
            c.setName(null);
            c.setSize(null);
        }
        mExaminationBase.setClasses(mUploadClassManages);

        // Teachers are sent only as a list of user ids, and the full teacher objects are removed
        // from the body.
        List<Teacher> mUploadTeacherList = CommonUtil.deepCopy(teacherList);
        final ArrayList<String> userIds = new ArrayList<>();

        if (mUploadTeacherList != null) {
            for (Teacher t : mUploadTeacherList) {
                userIds.add(t.getUserId());
            }
        }
        mExaminationBase.setUserIds(userIds);
        mExaminationBase.setTeacherUsers(null);

        mExaminationBase.setLastModifiedTime(lastModifiedTime);
    }

    /*
    * 判断老师端的考试信息是否 发生了变化
    * */
    public boolean setIsChange() {
        boolean mIsChange = false;

        if (mContext == null) return false;

        setExaminationBase();

        if (mExaminationBase == null || mBakupExaminationBase == null) return false;


        // The form name has already been trimmed by setExaminationBase and is compared against the
        // backup name as stored.
        if (!mExaminationBase.getName().trim().equals(mBakupExaminationBase.getName())) {
            mIsChange = true;
            return mIsChange;
        } else if (!mExaminationBase.getSubject().trim().equals(mBakupExaminationBase.getSubject())) {
            mIsChange = true;
            return mIsChange;
        } else if (!mExaminationBase.getDate().equals(mBakupExaminationBase.getDate())) {
            try {
                long mExaminationBaseDate = DateFormatUtil.convertStrToMilliseconds(mBakupExaminationBase.getDate(), "yyyy-mm-dd");
                long mBakExaminationBaseDate = DateFormatUtil.convertStrToMilliseconds(mExaminationBase.getDate(), "yyyy-mm-dd");
                mIsChange = (mExaminationBaseDate != mBakExaminationBaseDate);

                if (mIsChange) return mIsChange;

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //判断班级是否发生了变化
        List<ClassManage> updateClazzs = mExaminationBase.getClasses();
        List<ClassManage> oldClazzs = mBakupExaminationBase.getClasses();

        // Unequal sizes mean a change. Otherwise each current class must find an old class with
        // the same id; the inner loop stops on a match, and reaching the last old index without
        // one marks a change. E.g. ids [1,2] against [1,3]: 1 matches at i=0, 2 reaches i=1
        // unmatched, so the result is true.
        if (updateClazzs != null && oldClazzs != null) {
            outer1:
            {
                if (updateClazzs.size() != oldClazzs.size()) {
                    mIsChange = true;
                    break outer1;
                }

                for (ClassManage u : updateClazzs) {
                    for (int i = 0; i < oldClazzs.size(); i++) {
                        ClassManage o = oldClazzs.get(i);

                        // A current class with a null id matches no old class.
                        if (u.getId() != null && u.getId().equals(o.getId())) {
                            break;
                        }

                        if (i == oldClazzs.size() - 1) {
                            mIsChange = true;
                            break outer1;
                        }
                    }
                }
            }
        }

        // Teachers are compared only when the classes showed no change, using the same
        // size-then-membership rule keyed on userId.
        if (mIsChange != true) {
            List<Teacher> updateTeachers = teacherList;
            List<Teacher> oldTeachers = mBakupExaminationBase.getTeacherUsers();

            // If either teacher list is null, the result found so far is returned.
            if (updateTeachers == null || oldTeachers == null) return mIsChange;

            outer2:
            {
                if (updateTeachers.size() != oldTeachers.size()) {
                    mIsChange = true;
                    break outer2;
                }
                for (Teacher u : updateTeachers) {
                    for (int i = 0; i < oldTeachers.size(); i++) {
                        Teacher o = oldTeachers.get(i);

                        if (u.getUserId().equals(o.getUserId())) {
                            break;
                        }

                        if (i == oldTeachers.size() - 1) {
                            mIsChange = true;
                            break outer2;
                        }
                    }
                }
            }
        }

        return mIsChange;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A class picker result replaces mClazzList with the returned models, unchecked ones
        // included, and rebuilds the chosen classes from it.
        if (requestCode == 770) {
            if (resultCode == Activity.RESULT_OK) {

                mClazzList = (ArrayList<ClassManagerModel>) data.getSerializableExtra("CLASS_LIST");

                if (mClazzList != null) {
                    setEClass(mClazzList);
                }

            }

        } else if (requestCode == 773) {
            // A teacher picker result is applied only when a list came back; a cancel leaves the
            // current teachers unchanged.
            if (resultCode == Activity.RESULT_OK) {

                ArrayList<TeacherModel> mTempTeacherModelList = (ArrayList<TeacherModel>) data.getSerializableExtra("TEACHER_LIST");

                if (mTempTeacherModelList != null) {
                    setETeacher(mTempTeacherModelList);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps only checked models in classManages and updates the field text; mClazzList still holds
     * the unchecked ones for the next picker visit.
     */
    private void setEClass(List<ClassManagerModel> list) {

        classManages.clear();

        for (ClassManagerModel model : list) {
            boolean isChecked = model.isCheck();

            if (isChecked) {
                ClassManage clazz = model.getClassManage();
                classManages.add(clazz);
            }
        }

        mExamClassEt.setText(setClassNameList(classManages));
    }

    /**
     * Keeps only checked teachers and then rebuilds mTeacherModelList from them, so unchecked
     * teachers are not offered back to the picker.
     */
    private void setETeacher(List<TeacherModel> list) {
        teacherList.clear();
        for (TeacherModel teacherModel : list) {
            boolean isChecked = teacherModel.isCheck();

            if (isChecked) {
                Teacher t = teacherModel.getTeacher();
                teacherList.add(t);
            }
        }
        setTeacherList(teacherList);
        mExamTeacherEt.setText(setTeacherNameList(teacherList));
    }

    /**
     * Fills the subject popup from the subjects string array; it is modal with a fixed height of
     * 600 pixels, and a tap writes the chosen subject into the field.
     */
    private void showDialogItems() {

        String[] subjects = mContext.getResources().getStringArray(R.array.subjects);
        final List<String> items = new ArrayList<>();

        for (String s : subjects) {
            items.add(s);
        }

        mSubjectPopupWindow = new ListPopupWindow(mMarkingMenuActivity);
        mSubjectPopupWindow.setAdapter(new ArrayAdapter(mMarkingMenuActivity, R.layout.item_subject_popup, items));

        mSubjectPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        mSubjectPopupWindow.setHeight(600);

        mSubjectPopupWindow.setModal(true);
        mSubjectPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                mExamSubjectEt.setText(items.get(position));
                mSubjectPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        try {
            mExamTimeEt.setText(DateFormatUtil.convertMillisecondsToStr(DateFormatUtil.getTime(year, monthOfYear, dayOfMonth), "yyyy-MM-dd E"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mFrameLayout.setFocusable(true);
        mFrameLayout.setFocusableInTouchMode(true);
        mFrameLayout.requestFocus();
        return super.getActivity().onTouchEvent(event);
    }
}
