/*
 * Lists the users found by a name search, marks those already in the caller's teacher list, and
 * lets the user pick one teacher-role user. The picked users go back to the caller in the
 * "friends" extra. initData wraps each NewFriend in a UserInfoModel, copies checked state from the
 * "checkedTeachers" extra by matching user id, and sorts teacher-role users first. The adapter and
 * the click handler work on that models list. A tap on an unchecked teacher checks it and returns
 * at once; the back paths return an empty list.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ExaminationSearchAdapter;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.entity.model.UserInfoModel;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.collections.NewFriendCollections;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExaminationSearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBackBtn;
    private Button mSureBtn;
    private XListView mAddFriendLv;
    private ExaminationSearchAdapter mAdapter;
    private ArrayList<UserInfoModel> models;
    private ArrayList<TeacherModel> mCheckedTeacherModels;
    //是否更新了好友
    private boolean mFriendIsUpdate = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lanrimex.yeah100.R.layout.activity_add_friend);
        initData();
        initView();
    }

    private void initData() {
        ArrayList<NewFriend> list = (ArrayList<NewFriend>) getIntent().getSerializableExtra("friends");
        if (list != null) {
            // The raw list is sorted before wrapping; because Collections.sort is stable, this
            // order survives inside each role group after the role sort below.
            Collections.sort(list, new NewFriendCollections(true));
        }
        mCheckedTeacherModels = (ArrayList<TeacherModel>) getIntent().getSerializableExtra("checkedTeachers");
        // A missing extra becomes an empty list so the matching loop below can run without a null
        // check.
        if (mCheckedTeacherModels == null) {
            mCheckedTeacherModels = new ArrayList<>();
        }
        models = new ArrayList<UserInfoModel>();
        for (NewFriend newFriend : list != null ? list : new ArrayList<NewFriend>()) {
            UserInfoModel model = new UserInfoModel();
            model.setNewFriend(newFriend);
            models.add(model);
        }
        for (TeacherModel teacherModel : mCheckedTeacherModels) {
            for (UserInfoModel model : models) {
                NewFriend newFriend = model.getNewFriend();
                // A row matches when the NewFriend id equals the teacher's user id. The matched
                // row takes that teacher's checked flag and is marked as existing; unmatched rows
                // keep the UserInfoModel defaults. Example: an unchecked caller row for id 12
                // gives row 12 exist true and checked false, so it can still be tapped.
                if (teacherModel.getTeacher() != null && newFriend.getId().equals(teacherModel.getTeacher().getUserId())) {
                    Teacher t = teacherModel.getTeacher();
                    if (t == null) {
                        model.setExist(false);
                        model.setChecked(false);
                    } else {
                        model.setChecked(teacherModel.isChecked());
                        model.setExist(true);
                    }
                }
            }
        }

        // Teacher-role rows sort before all others and rows inside each group keep their order:
        // roles [student, teacher, student, teacher] become [teacher, teacher, student, student].
        Collections.sort(models, new Comparator<UserInfoModel>() {
            @Override
            public int compare(UserInfoModel lhs, UserInfoModel rhs) {
                String str = lhs.getNewFriend().getRole();
                int i = 0;
                if (str.equals(RoleEnum.TEACHER.name)) {
                    i = rhs.getNewFriend().getRole().equals(RoleEnum.TEACHER.name) ? 0 : -1;
                } else {
                    str = rhs.getNewFriend().getRole();
                    if (str.equals(RoleEnum.TEACHER.name)) {
                        i = 1;
                    }
                }
                return i;
            }
        });
    }


    private void initView() {
        mBackBtn = (ImageButton) findViewById(com.lanrimex.yeah100.R.id.header_back);
        mBackBtn.setOnClickListener(this);
        mSureBtn = (Button) findViewById(com.lanrimex.yeah100.R.id.header_sure);
        // The sure button is hidden, so results come only from a row tap or the back paths, though
        // its label is still set.
        mSureBtn.setVisibility(View.GONE);
        mSureBtn.setOnClickListener(this);
        mSureBtn.setText("确定(" + getCheckedNewFriends().size() + ")");
        mAddFriendLv = (XListView) findViewById(com.lanrimex.yeah100.R.id.data_view);
        mAddFriendLv.setPullLoadEnable(false);
        mAddFriendLv.setPullRefreshEnable(false);
        mAdapter = new ExaminationSearchAdapter(this, models);
        mAddFriendLv.setAdapter(mAdapter);

        mAddFriendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views are subtracted so positions index models; taps on a header give a
                // negative value and are ignored.
                position = position - mAddFriendLv.getHeaderViewsCount();
                if (position >= 0) {
                    UserInfoModel userInfoModel = models.get(position);
                    if (userInfoModel.getNewFriend().getRole().equals(RoleEnum.TEACHER.name)) {
                        // Rows checked from the caller's list count as already selected, so
                        // tapping them only shows the toast.
                        if (userInfoModel.isChecked()) {
                            MyToast.showLong(mContext, "已选上！");
                        } else {
                            userInfoModel.setChecked(true);
                            // All checked rows are returned, not only the tapped one; the caller's
                            // transformList re-checks the earlier ones by id and appends the new
                            // one.
                            returnResult(getCheckedNewFriends());
                        }
                    } else {
                        MyToast.showLong(mContext, "该用户还未激活为老师身份!");
                    }

                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.lanrimex.yeah100.R.id.header_back:
                // Returning an empty list tells the caller to change nothing.
                returnResult(new ArrayList<NewFriend>());
                break;
            case com.lanrimex.yeah100.R.id.header_sure:
                returnResult(getCheckedNewFriends());
                break;
        }
    }


    private void returnResult(ArrayList<NewFriend> checkedNewFriends) {
        Intent resultIntent = getIntent();
        // Reusing the launching intent means "friends" now replaces the search results it carried
        // with the picked users.
        resultIntent.putExtra("friends", checkedNewFriends);
        resultIntent.putExtra("friendIsUpdate", mFriendIsUpdate);
        setResult(RESULT_OK, resultIntent);
        IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult(new ArrayList<NewFriend>());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    private ArrayList<NewFriend> getCheckedNewFriends() {
        ArrayList<NewFriend> checkedNewFriends = new ArrayList<NewFriend>();
        // Follows the sorted models order, so returned users come teacher-role first.
        for (UserInfoModel m : models) {
            if (m.isChecked()) {
                checkedNewFriends.add(m.getNewFriend());
            }
        }
        return checkedNewFriends;
    }
}
